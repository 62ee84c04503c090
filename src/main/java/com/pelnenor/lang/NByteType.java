package com.pelnenor.lang;

/**
 * Implemented by the Java value types that are stored natively as one byte. Such a type also has a
 * public constructor taking the byte, through which values are read back.
 */
public interface NByteType {

	byte getValue();
}
