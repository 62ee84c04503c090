/*
 * Records a segment as a BDIFFPPosition and four int bounds, and connects the class to its native
 * type. Class loading binds ANFSegmentTypeOf through JNA and registers the class with
 * ANFSegmentData and a callback in NTypeMap. nativeTypeOf fetches the type handle from the same
 * native function and returns it as an NType, releasing the handle if wrapping fails.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFSegmentData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFSegment {

	public BDIFFPPosition position;
	public int left;
	public int right;
	public int top;
	public int bottom;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFSegmentTypeOf(rhValue));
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
		Native.register(ANFSegment.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFSegmentTypeOf(rhValue);
			}
		}, ANFSegment.class, ANFSegmentData.class);
	}

	public ANFSegment() {
		// The default is an UNKNOWN position with all four bounds at zero.
		this(BDIFFPPosition.UNKNOWN, 0, 0, 0, 0);
	}

	public ANFSegment(BDIFFPPosition position, int left, int right, int top, int bottom) {
		this.position = position;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	private static native int ANFSegmentTypeOf(HNObjectByReference rhValue);

}
