/*
 * Holds a yaw, pitch and roll, each paired with an uncertainty, as plain int fields. The class is
 * registered with the type map alongside its JNA structure class and a callback that reports its
 * native type. nativeTypeOf asks the native library for that type, checks the result status, and
 * hands the handle to a new NType, so the caller owns the returned object.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANPoseAnglesData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANPoseAngles {

	static {
		Native.register(ANPoseAngles.class, NBiometrics.NATIVE_LIBRARY);
		// Links this class to ANPoseAnglesData, so the type map can convert values to and from the
		// native layout.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANPoseAnglesTypeOf(rhValue);
			}
		}, ANPoseAngles.class, ANPoseAnglesData.class);
	}

	private static native int ANPoseAnglesTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		// A failing status becomes an exception here, before any handle is wrapped.
		NResult.check(ANPoseAnglesTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			NType value = NObject.fromHandle(hType, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hType = null;
			return value;
		} finally {
			// Frees the handle only when fromHandle failed, because success cleared hType.
			NObject.unref(hType);
		}
	}

	public int yaw;
	public int pitch;
	public int roll;
	public int yawUncertainty;
	public int pitchUncertainty;
	public int rollUncertainty;

	public ANPoseAngles() {
		// All six values default to zero.
		this(0, 0, 0, 0, 0, 0);
	}

	public ANPoseAngles(int yaw, int pitch, int roll, int yawUncertainty, int pitchUncertainty, int rollUncertainty) {
		this.yaw = yaw;
		this.pitch = pitch;
		this.roll = roll;
		this.yawUncertainty = yawUncertainty;
		this.pitchUncertainty = pitchUncertainty;
		this.rollUncertainty = rollUncertainty;
	}

}
