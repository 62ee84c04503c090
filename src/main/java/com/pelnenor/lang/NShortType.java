package com.pelnenor.lang;

/**
 * Implemented by the Java value types that are stored natively as one short. Such a type also has a
 * public constructor taking the short, through which values are read back.
 */
public interface NShortType {

	short getValue();
}
