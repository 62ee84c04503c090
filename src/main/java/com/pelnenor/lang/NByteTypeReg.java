package com.pelnenor.lang;

import java.lang.reflect.Constructor;

/**
 * Registration of a value class stored natively as one byte: its public constructor taking that value.
 */
final class NByteTypeReg extends NTypeReg {

	private final Constructor<? extends NByteType> constructor;

	<E extends NByteType> NByteTypeReg(NCore.NativeTypeOf typeOf, Class<E> cls) {
		super(typeOf, cls);
		this.constructor = NTypeMap.getByteTypeConstructor(cls);
	}

	/**
	 * Raw so that callers can build typed arrays from it.
	 */
	@SuppressWarnings("rawtypes")
	public Constructor getConstructor() {
		return constructor;
	}
}
