package com.pelnenor.lang;

import java.lang.reflect.Constructor;

/**
 * Registration of a value class stored natively as one long: its public constructor taking that value.
 */
final class NLongTypeReg extends NTypeReg {

	private final Constructor<? extends NLongType> constructor;

	<E extends NLongType> NLongTypeReg(NCore.NativeTypeOf typeOf, Class<E> cls) {
		super(typeOf, cls);
		this.constructor = NTypeMap.getLongTypeConstructor(cls);
	}

	/**
	 * Raw so that callers can build typed arrays from it.
	 */
	@SuppressWarnings("rawtypes")
	public Constructor getConstructor() {
		return constructor;
	}
}
