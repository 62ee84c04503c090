package com.pelnenor.lang;

/**
 * Implemented by the Java value types that are stored natively as one long. Such a type also has a
 * public constructor taking the long, through which values are read back.
 */
public interface NLongType {

	long getValue();
}
