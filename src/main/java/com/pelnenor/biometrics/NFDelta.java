package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFDeltaData;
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
 * Represents coordinates and angles of a delta.
 */
@SuppressWarnings("unused")
public final class NFDelta {

	static {
		// Binds the private native methods below to the biometrics library, so the type callback
		// and nativeTypeOf can call NFDeltaTypeOf.
		Native.register(NFDelta.class, NBiometrics.NATIVE_LIBRARY);
		// Links NFDelta and its native structure NFDeltaData to the type that NFDeltaTypeOf
		// reports.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NFDeltaTypeOf(rhValue);
			}
		}, NFDelta.class, NFDeltaData.class);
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
		NResult.check(NFDeltaTypeOf(ptr));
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
	 * The x-coordinate of the delta.
	 */
	public short x;

	/**
	 * The y-coordinate of the delta.
	 */
	public short y;

	/**
	 * The three angles hold the raw int form; the Deg and radian accessors convert to and from it.
	 */
	public int angle1;

	public int angle2;

	public int angle3;

	// ===========================================================
	// Public constructors
	// ===========================================================

	/**
	 * Creates a delta with zero coordinates and all angles set to -1.
	 */
	public NFDelta() {
		// The casts are required because int literals do not narrow to short in a constructor
		// call.
		this((short)0, (short)0);
	}

	/**
	 * Creates a delta with the specified coordinates and all angles set to -1.
	 * @param x the x-coordinate of the delta.
	 * @param y the y-coordinate of the delta.
	 */
	public NFDelta(short x, short y) {
		// The int literals select the raw-angle overload, so each -1 is stored as is rather than
		// converted from radians.
		this(x, y, -1, -1, -1);
	}

	/**
	 * Creates a delta with specified coordinates and angles.
	 * @param x the x-coordinate of the delta
	 * @param y the y-coordinate of the delta
	 * @param angle1 the first angle
	 * @param angle2 the second angle
	 * @param angle3 the third angle
	 */
	public NFDelta(short x, short y, double angle1, double angle2, double angle3) {
		// Each radian angle is converted to the raw form on its own, so the three angles never
		// affect one another.
		this(x, y, NBiometricTypes.angleFromRadians(angle1), NBiometricTypes.angleFromRadians(angle2),
				NBiometricTypes.angleFromRadians(angle3));
	}

	/**
	 * @param x the x-coordinate of the delta
	 * @param y the y-coordinate of the delta
	 * @param angle1 the first angle
	 * @param angle2 the second angle
	 * @param angle3 the third angle
	 */
	public NFDelta(short x, short y, int angle1, int angle2, int angle3) {
		// Stores all three angles unchanged, with no range check.
		this.x = x;
		this.y = y;
		this.angle1 = angle1;
		this.angle2 = angle2;
		this.angle3 = angle3;
	}

	// ===========================================================
	// Public properties
	// ===========================================================

	/**
	 * Gets the first angle of the delta in degrees.
	 * @return the first angle of the delta in degrees.
	 */
	public float getAngle1Deg() {
		// Converts the raw angle on each call; nothing is cached, so direct writes to angle1 show
		// up here at once.
		return NBiometricTypes.angleToDegrees(angle1);
	}

	/**
	 * Sets the first angle of the delta in degrees.
	 * @param value the first angle of the delta in degrees.
	 */
	public void setAngle1Deg(float value) {
		this.angle1 = NBiometricTypes.angleFromDegrees(value);
	}

	/**
	 * Gets the first angle of the delta in radians.
	 * @return the first angle of the delta in radians.
	 */
	public double getAngle1() {
		return NBiometricTypes.angleToRadians(angle1);
	}

	/**
	 * Sets the first angle of the delta in radians.
	 * @param value the first angle of the delta in radians.
	 */
	public void setAngle1(double value) {
		this.angle1 = NBiometricTypes.angleFromRadians(value);
	}

	/**
	 * Gets the second angle of the delta in degrees.
	 * @return the second angle of the delta in degrees.
	 */
	public float getAngle2Deg() {
		return NBiometricTypes.angleToDegrees(angle2);
	}

	/**
	 * Sets the second angle of the delta in degrees.
	 * @param value the second angle of the delta in degrees.
	 */
	public void setAngle2Deg(float value) {
		this.angle2 = NBiometricTypes.angleFromDegrees(value);
	}

	/**
	 * Gets the second angle of the delta in radians.
	 * @return the second angle of the delta in radians.
	 */
	public double getAngle2() {
		return NBiometricTypes.angleToRadians(angle2);
	}

	/**
	 * Sets the second angle of the delta in radians.
	 * @param value the second angle of the delta in radians.
	 */
	public void setAngle2(double value) {
		this.angle2 = NBiometricTypes.angleFromRadians(value);
	}

	/**
	 * Gets the third angle of the delta in degrees.
	 * @return the third angle of the delta in degrees.
	 */
	public float getAngle3Deg() {
		return NBiometricTypes.angleToDegrees(angle3);
	}

	/**
	 * Sets the third angle of the delta in degrees.
	 * @param value the third angle of the delta in degrees.
	 */
	public void setAngle3Deg(float value) {
		this.angle3 = NBiometricTypes.angleFromDegrees(value);
	}

	/**
	 * Gets the third angle of the delta in radians.
	 * @return the third angle of the delta in radians.
	 */
	public double getAngle3() {
		return NBiometricTypes.angleToRadians(angle3);
	}

	/**
	 * Sets the third angle of the delta in radians.
	 * @param value the third angle of the delta in radians.
	 */
	public void setAngle3(double value) {
		this.angle3 = NBiometricTypes.angleFromRadians(value);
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
			NFDeltaData nativeData = new NFDeltaData();
			try {
				// Attaches this delta to the native structure that is passed to the call.
				nativeData.setObject(this);
				HNStringByReference ptr = new HNStringByReference();
				NResult.check(NFDeltaToStringN(nativeData, nativeFormat.getHandle(), ptr));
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
	private static native int NFDeltaToStringN(NFDeltaData nativeData, HNString format, HNStringByReference str);
	/** return type: HResult */
	private static native int NFDeltaTypeOf(HNObjectByReference rhValue); // returns [out] HType

	// ===========================================================

}
