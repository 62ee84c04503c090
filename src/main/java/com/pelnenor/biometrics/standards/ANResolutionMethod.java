/*
 * Holds a resolution-method record as plain public fields and ties the class to a native type
 * descriptor. The static initializer binds the class's native method to the biometrics library
 * through JNA. It also registers a type-of callback that pairs this class with
 * ANResolutionMethodData. nativeTypeOf calls the same native function and wraps the returned
 * handle as an NType. Class initialization always runs before any call to nativeTypeOf, so the
 * native method is bound first.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANResolutionMethodData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANResolutionMethod {

	static {
		// JNA direct mapping: without it the private native method below has no body, and calling
		// it throws UnsatisfiedLinkError.
		Native.register(ANResolutionMethod.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANResolutionMethodTypeOf(rhValue);
			}
		}, ANResolutionMethod.class, ANResolutionMethodData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANResolutionMethodTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// If wrapping the handle throws, the handle is unreferenced before the exception is
		// rethrown, so the reference obtained from the native call is not left held.
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public ANResolutionDetermination resolutionDetermination;
	public int scaleLength;
	public ANMeasurementUnits scaleUnits;
	public int pointAX;
	public int pointAY;
	public int pointBX;
	public int pointBY;
	public String comment;

	public ANResolutionMethod() {
		// Defaults are standard-form determination, unspecified units, zero scale length and
		// coordinates, and a null comment.
		this(ANResolutionDetermination.STANDARD_FORM, 0, ANMeasurementUnits.UNSPECIFIED, 0, 0, 0, 0, null);
	}

	public ANResolutionMethod(ANResolutionDetermination resolutionDetermination, int scaleLength, ANMeasurementUnits scaleUnits, int pointAX, int pointAY, int pointBX, int pointBY, String comment) {
		this.resolutionDetermination = resolutionDetermination;
		this.scaleLength = scaleLength;
		this.scaleUnits = scaleUnits;
		this.pointAX = pointAX;
		this.pointAY = pointAY;
		this.pointBX = pointBX;
		this.pointBY = pointBY;
		this.comment = comment;
	}

	private static native int ANResolutionMethodTypeOf(HNObjectByReference rhValue);
}
