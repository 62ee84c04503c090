package com.pelnenor.lang;

/**
 * Implemented by the Java value types that are stored natively as one int. Such a type also has a
 * public constructor taking the int, through which values are read back.
 */
public interface NIntType {

	int getValue();
}
