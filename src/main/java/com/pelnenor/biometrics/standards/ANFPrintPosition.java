/*
 * Describes a print position as two ANFMajorCase values, finger view and segment, plus four int
 * bounds, and binds the class to its native type. The static initializer runs first: it registers
 * the native method with JNA and adds the class, ANFPrintPositionData and a type callback to
 * NTypeMap. After that, nativeTypeOf can fetch the type handle and wrap it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFPrintPositionData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFPrintPosition {

	public ANFMajorCase fingerView;
	public ANFMajorCase segment;
	public int left;
	public int right;
	public int top;
	public int bottom;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFPrintPositionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		Native.register(ANFPrintPosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPrintPositionTypeOf(rhValue);
			}
		}, ANFPrintPosition.class, ANFPrintPositionData.class);
	}

	public ANFPrintPosition() {
		// The default is NA for both cases and zero for every bound.
		this(ANFMajorCase.NA, ANFMajorCase.NA, 0, 0, 0, 0);
	}

	/**
	 * The bounds are stored as given; nothing checks that left is at most right or that top is at
	 * most bottom.
	 */
	public ANFPrintPosition(ANFMajorCase fingerView, ANFMajorCase segment, int left, int right, int top, int bottom) {
		this.fingerView = fingerView;
		this.segment = segment;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	private static native int ANFPrintPositionTypeOf(HNObjectByReference rhValue);

}
