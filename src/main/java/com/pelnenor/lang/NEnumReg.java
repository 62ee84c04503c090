package com.pelnenor.lang;

import java.lang.reflect.Method;

/**
 * Registration of an enum: its static get(int) method, and getSet(int) for a flags enum.
 */
final class NEnumReg extends NTypeReg {

	private final Method getMethod;
	private final Method getSetMethod;

	<E extends Enum<E> & NEnum> NEnumReg(NCore.NativeTypeOf typeOf, Class<E> cls) {
		super(typeOf, cls);
		this.getMethod = NTypeMap.getEnumGetMethod(cls);
		this.getSetMethod = NTypeMap.getEnumGetSetMethod(cls);
	}

	public Method getGetMethod() {
		return getMethod;
	}

	/**
	 * Null when the enum has no getSet method.
	 */
	public Method getGetSetMethod() {
		return getSetMethod;
	}
}
