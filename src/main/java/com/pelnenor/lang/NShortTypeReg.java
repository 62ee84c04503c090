package com.pelnenor.lang;

import java.lang.reflect.Constructor;

/**
 * Registration of a value class stored natively as one short: its public constructor taking that value.
 */
final class NShortTypeReg extends NTypeReg {

	private final Constructor<? extends NShortType> constructor;

	<E extends NShortType> NShortTypeReg(NCore.NativeTypeOf typeOf, Class<E> cls) {
		super(typeOf, cls);
		this.constructor = NTypeMap.getShortTypeConstructor(cls);
	}

	/**
	 * Raw so that callers can build typed arrays from it.
	 */
	@SuppressWarnings("rawtypes")
	public Constructor getConstructor() {
		return constructor;
	}
}
