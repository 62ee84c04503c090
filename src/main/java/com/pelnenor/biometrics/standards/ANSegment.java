/*
 * Pairs a segment position with an internal file pointer string and registers the class with
 * NTypeMap alongside ANSegmentData. The static initializer binds the native type-of function
 * first. nativeTypeOf relies on it to obtain and wrap the NType handle.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANSegmentData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANSegment {

	static {
		Native.register(ANSegment.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSegmentTypeOf(rhValue);
			}
		}, ANSegment.class, ANSegmentData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSegmentTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On any failure while wrapping, the catch block releases hValue and rethrows.
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * A Java byte is signed, ranging from -128 to 127, so a position of 200 cast to byte is stored
	 * as -56.
	 */
	public byte segmentPosition;
	public String internalFilePointer;

	public ANSegment() {
		// The cast is needed because the literal 0 is an int; defaults are position 0 and a null
		// pointer.
		this((byte) 0, null);
	}

	public ANSegment(byte segmentPosition, String internalFilePointer) {
		this.segmentPosition = segmentPosition;
		this.internalFilePointer = internalFilePointer;
	}

	private static native int ANSegmentTypeOf(HNObjectByReference rhValue);
}
