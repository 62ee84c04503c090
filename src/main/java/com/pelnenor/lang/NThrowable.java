package com.pelnenor.lang;

/**
 * Implemented by the exceptions made from native errors: gives the native error code.
 */
public interface NThrowable {

	int getCode();
}
