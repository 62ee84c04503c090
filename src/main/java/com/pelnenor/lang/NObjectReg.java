/*
 * Registration entry that adds a handle-wrapping factory to the type query and Java class kept by
 * NTypeReg; a null factory is rejected.
 */
package com.pelnenor.lang;

class NObjectReg extends NTypeReg {

	private NObject.FromHandle fromHandle;

	public NObjectReg(NCore.NativeTypeOf typeOf, Class<?> javaType, NObject.FromHandle fromHandle) {
		super(typeOf, javaType);
		if (fromHandle == null) {
			throw new NullPointerException("fromHandle");
		}
		this.fromHandle = fromHandle;
	}

	public NObject.FromHandle getFromHandle() {
		return fromHandle;
	}

}
