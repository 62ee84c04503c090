package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;

/**
 * A Java class registered for a native type. The native type handle is obtained once, when the
 * registration is made, and is held (referenced) by it.
 */
class NTypeReg {

	private final HNObject typeHandle;
	private final Class<?> cls;

	NTypeReg(NCore.NativeTypeOf typeOf, Class<?> cls) {
		if (typeOf == null) {
			throw new NullPointerException("typeOf");
		}
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(typeOf.typeOf(rhType));
		this.typeHandle = rhType.getValue();
		this.cls = cls;
	}

	public final HNObject getTypeHandle() {
		return typeHandle;
	}

	/**
	 * The registered class, raw so that callers can build typed wrappers from it.
	 */
	@SuppressWarnings("rawtypes")
	public final Class getCls() {
		return cls;
	}
}
