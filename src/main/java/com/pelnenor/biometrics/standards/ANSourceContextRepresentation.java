/*
 * Links a reference number to a segment position as two public int fields. It registers the class
 * with NTypeMap alongside ANSourceContextRepresentationData, so the native side can identify the
 * structure. nativeTypeOf uses the function bound in the static initializer to fetch the type
 * handle and wrap it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANSourceContextRepresentationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANSourceContextRepresentation {

	static {
		Native.register(ANSourceContextRepresentation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSourceContextRepresentationTypeOf(rhValue);
			}
		}, ANSourceContextRepresentation.class, ANSourceContextRepresentationData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status code is checked before the handle is read.
		NResult.check(ANSourceContextRepresentationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On failure, the handle is unreferenced and the exception rethrown.
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public int referenceNumber;
	/**
	 * Unlike ANSegment, this segmentPosition is an int, so it is not limited to the byte range.
	 */
	public int segmentPosition;

	public ANSourceContextRepresentation() {
		// Both values default to zero.
		this(0, 0);
	}

	public ANSourceContextRepresentation(int referenceNumber, int segmentPosition) {
		this.referenceNumber = referenceNumber;
		this.segmentPosition = segmentPosition;
	}

	private static native int ANSourceContextRepresentationTypeOf(HNObjectByReference rhValue);
}
