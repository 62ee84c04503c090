package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFCoreData;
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
 * Represents coordinate and angle of a core.
 */
@SuppressWarnings("unused")
public final class NFCore {

	static {
		// Binds the private native methods below to the biometrics library, so the type callback
		// and nativeTypeOf can call NFCoreTypeOf.
		Native.register(NFCore.class, NBiometrics.NATIVE_LIBRARY);
		// Links NFCore and its native structure NFCoreData to the type that NFCoreTypeOf reports.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NFCoreTypeOf(rhValue);
			}
		}, NFCore.class, NFCoreData.class);
	}

	// ===========================================================
	// Public static methods
	// ===========================================================

	/**
	 * Returns type of this native type.
	 * <p>
	 * @return Type of this native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference ptr = new HNObjectByReference();
		// check runs before ptr is read, so the handle is only used after a successful native
		// call.
		NResult.check(NFCoreTypeOf(ptr));
		HNObject hResult = ptr.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hResult, true, true, NType.class);
		} catch (Throwable e) {
			// If wrapping the handle fails, it is released before rethrowing so it is not left
			// referenced.
			NObject.unref(hResult);
			throw e;
		}
		hResult = null;
		NObject.unref(hResult);
		return value;
	}

	// ===========================================================
	// Public fields
	// ===========================================================

	/**
	 * The x-coordinate of the core.
	 */
	public short x;

	/**
	 * The y-coordinate of the core.
	 */
	public short y;

	/**
	 * The angle of the core.
	 */
	public int angle;

	// ===========================================================
	// Public constructors
	// ===========================================================

	/**
	 * Creates a core with zero coordinates and angle set to -1.
	 */
	public NFCore() {
		// The casts are required because int literals do not narrow to short in a constructor
		// call.
		this((short)0, (short)0);
	}

	/**
	 * Creates a core with the specified coordinates and angle set to -1.
	 * @param x the x-coordinate of the core.
	 * @param y the y-coordinate of the core.
	 */
	public NFCore(short x, short y) {
		// The literal -1 selects the int overload, so it is stored as the raw angle rather than
		// converted from radians.
		this(x, y, -1);
	}

	/**
	 * Creates a core with the specified coordinates and angle.
	 * @param x the x-coordinate of the core.
	 * @param y the y-coordinate of the core.
	 * @param angle the angle of the core in radians.
	 */
	public NFCore(short x, short y, double angle) {
		// Radians are turned into the raw int form kept in angle, and the getters convert back
		// from it.
		this(x, y, NBiometricTypes.angleFromRadians(angle));
	}

	/**
	 * Creates a core with the specified coordinates and raw angle value.
	 * @param x the x-coordinate of the core.
	 * @param y the y-coordinate of the core.
	 * @param angle the angle of the core.
	 */
	public NFCore(short x, short y, int angle) {
		this.x = x;
		this.y = y;
		this.angle = angle;
	}

	// ===========================================================
	// Public properties
	// ===========================================================

	/**
	 * Gets the angle of the core in degrees.
	 * @return the angle of the core in degrees.
	 */
	public float getAngleDeg() {
		return NBiometricTypes.angleToDegrees(angle);
	}

	/**
	 * Sets the angle of the core in degrees.
	 * @param value the angle of the core in degrees.
	 */
	public void setAngleDeg(float value) {
		this.angle = NBiometricTypes.angleFromDegrees(value);
	}

	/**
	 * Gets the angle of the core in radians.
	 * @return the angle of the core in radians.
	 */
	public double getAngle() {
		return NBiometricTypes.angleToRadians(angle);
	}

	/**
	 * Sets the angle of the core in radians.
	 * @param value the angle of the core in radians.
	 */
	public void setAngle(double value) {
		this.angle = NBiometricTypes.angleFromRadians(value);
	}

	// ===========================================================
	// Public override methods
	// ===========================================================

	@Override
	public String toString() {
		// Passes a null format through to the native formatter.
		return toString(null);
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public final String toString(String format) {
		// The nested finally blocks free the native string, then the structure, then the format,
		// even when a call throws.
		NStringWrapper nativeFormat = new NStringWrapper(format);
		try {
			NFCoreData nativeData = new NFCoreData();
			try {
				// Attaches this core to the native structure that is passed to the call.
				nativeData.setObject(this);
				HNStringByReference ptr = new HNStringByReference();
				NResult.check(NFCoreToStringN(nativeData, nativeFormat.getHandle(), ptr));
				HNString hResult = ptr.getValue();
				try {
					return NTypes.toString(hResult);
				} finally {
					// Runs after conversion and also when conversion throws, so the native string
					// is always freed.
					NTypes.free(hResult);
				}
			} finally {
				nativeData.dispose();
			}
		} finally {
			nativeFormat.dispose();
		}
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	/** return type: HResult */
	private static native int NFCoreToStringN(NFCoreData nativeData, HNString format, HNStringByReference str);
	/** return type: HResult */
	private static native int NFCoreTypeOf(HNObjectByReference rhValue); // returns [out] HType

	// ===========================================================

}
