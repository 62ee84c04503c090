/*
 * Holds one fingerprint minutia as public mutable fields and connects it to the native biometrics
 * library. Loading the class binds its native methods and registers NFMinutia with NFMinutiaData
 * as a structure pair, so the type map can convert between them. The angle setters and the radian
 * constructors go through checkAngle, but direct writes to the angle field do not. toString copies
 * the fields into an NFMinutiaData, lets native code format them, and releases every native
 * resource before returning.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFMinutiaData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

/**
 * Two-dimensional point-like feature of a fingerprint, where a ridge
 * ends (NFMinutiaType.END) or bifurcates (NFMinutiaType.BIFURCATION).
 */
public final class NFMinutia {

	public short x;
	public short y;
	public NFMinutiaType type;
	public byte angle;
	public byte quality;
	public short curvature;
	public short g;

	static {
		// Must run before the anonymous callback or nativeTypeOf call the private native methods,
		// which have no Java body.
		Native.register(NFMinutia.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaTypeOf(rhValue);
			}
		}, NFMinutia.class, NFMinutiaData.class);
	}

	/**
	 * Asks the native library for its type descriptor and wraps the returned handle. A failing
	 * result code makes NResult.check throw before any handle is read.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle is released here only if wrapping it failed.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Only negative results are rejected. The cast keeps the low eight bits, so 200 is stored as
	 * -56.
	 */
	private static byte checkAngle(int a) {
		if (a < 0) throw new IllegalArgumentException("Invalid angle");
		return (byte) a;
	}

	public NFMinutia() {
		this((short) 0, (short) 0, NFMinutiaType.UNKNOWN, (byte) 0);
	}

	public NFMinutia(short x, short y, NFMinutiaType type, byte angle) {
		// Quality defaults to 0, and curvature and g default to 255, in every constructor that
		// omits them.
		this(x, y, type, angle, (byte) 0, (short) 255, (short) 255);
	}

	public NFMinutia(short x, short y, NFMinutiaType type, double angleRad) {
		this(x, y, type, checkAngle(NBiometricTypes.angleFromRadians(angleRad)), (byte) 0, (short) 255, (short) 255);
	}

	public NFMinutia(short x, short y, NFMinutiaType type, double angleRad, byte quality, short curvature, short g) {
		this(x, y, type, checkAngle(NBiometricTypes.angleFromRadians(angleRad)), quality, curvature, g);
	}

	public NFMinutia(short x, short y, NFMinutiaType type, byte angle, byte quality, short curvature, short g) {
		super();
		this.x = x;
		this.y = y;
		this.type = type;
		this.angle = angle;
		this.quality = quality;
		this.curvature = curvature;
		this.g = g;
	}

	public float getAngleDeg() {
		return NBiometricTypes.angleToDegrees(angle);
	}

	public void setAngleDeg(float value) {
		angle = checkAngle(NBiometricTypes.angleFromDegrees(value));
	}

	public double getAngle() {
		return NBiometricTypes.angleToRadians(angle);
	}

	public void setAngle(double value) {
		angle = checkAngle(NBiometricTypes.angleFromRadians(value));
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * Resources are released in reverse order of creation: the native string, then the data copy,
	 * then the format wrapper. Each release sits in a finally block, so a failed result check
	 * still frees them. A null format is handed to the wrapper unchanged.
	 */
	public final String toString(String format) {
		NStringWrapper nativeFormat = new NStringWrapper(format);
		try {
			NFMinutiaData data = new NFMinutiaData();
			try {
				data.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NFMinutiaToStringN(data, nativeFormat.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				data.dispose();
			}
		} finally {
			nativeFormat.dispose();
		}
	}

	private static native int NFMinutiaTypeOf(HNObjectByReference rhValue);
	private static native int NFMinutiaToStringN(NFMinutiaData data, HNString format, HNStringByReference rhString);
}
