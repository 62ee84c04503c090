package com.pelnenor.lang;

import com.pelnenor.jna.NStructure;

import java.lang.reflect.Method;

/**
 * Registration of a value class carried natively as a structure: the structure class, and its
 * static dispose(Pointer) method when its content needs releasing.
 */
final class NStructureReg extends NTypeReg {

	private final Class<?> dataClass;
	private final Method disposeMethod;

	<E> NStructureReg(NCore.NativeTypeOf typeOf, Class<E> cls, Class<? extends NStructure<? extends E>> dataClass) {
		super(typeOf, cls);
		if (dataClass == null) {
			throw new NullPointerException("dataClass");
		}
		this.dataClass = dataClass;
		this.disposeMethod = NTypeMap.getStructureDisposeMethod(dataClass);
	}

	/**
	 * The structure class, raw so that callers can build typed arrays from it.
	 */
	@SuppressWarnings("rawtypes")
	public Class getDataClass() {
		return dataClass;
	}

	/**
	 * Null when the structure has no dispose method.
	 */
	public Method getDisposeMethod() {
		return disposeMethod;
	}
}
