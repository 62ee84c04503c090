package com.pelnenor.lang;

import java.lang.reflect.Constructor;

/**
 * Registration of a value class stored natively as one int: its public constructor taking that value.
 */
final class NIntTypeReg extends NTypeReg {

	private final Constructor<? extends NIntType> constructor;

	<E extends NIntType> NIntTypeReg(NCore.NativeTypeOf typeOf, Class<E> cls) {
		super(typeOf, cls);
		this.constructor = NTypeMap.getIntTypeConstructor(cls);
	}

	/**
	 * Raw so that callers can build typed arrays from it.
	 */
	@SuppressWarnings("rawtypes")
	public Constructor getConstructor() {
		return constructor;
	}
}
