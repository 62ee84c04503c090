package com.pelnenor.lang;

/**
 * Implemented by the enums that mirror native enumerations: gives the native value of a constant.
 */
public interface NEnum {

	int getValue();
}
