/*
 * Pairs a BDIFFPPosition with an ANFMajorCase portion and links the class to its native type.
 * Loading the class binds ANFPositionDescriptorTypeOf and registers the class with
 * ANFPositionDescriptorData and a callback in NTypeMap. nativeTypeOf calls the same native
 * function and wraps the handle it returns as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFPositionDescriptorData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFPositionDescriptor {

	public BDIFFPPosition position;
	public ANFMajorCase portion;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFPositionDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			// hValue still holds the handle here only when fromHandle threw, so the handle is
			// released rather than lost; after a successful wrap hValue is null.
			NObject.unref(hValue);
		}
	}

	static {
		Native.register(ANFPositionDescriptor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPositionDescriptorTypeOf(rhValue);
			}
		}, ANFPositionDescriptor.class, ANFPositionDescriptorData.class);
	}

	/**
	 * The defaults are an UNKNOWN position and an NA portion rather than nulls.
	 */
	public ANFPositionDescriptor() {
		this(BDIFFPPosition.UNKNOWN, ANFMajorCase.NA);
	}

	public ANFPositionDescriptor(BDIFFPPosition position, ANFMajorCase portion) {
		this.position = position;
		this.portion = portion;
	}

	private static native int ANFPositionDescriptorTypeOf(HNObjectByReference rhValue);

}
