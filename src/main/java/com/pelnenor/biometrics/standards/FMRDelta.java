package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.FMRDeltaData;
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
 * Defines the structure for a {@code FMRDelta} object.
 */
public final class FMRDelta {

	static {
		// Binds the native methods, including FmrDeltaToStringN, before any instance can be
		// formatted.
		Native.register(FMRDelta.class, NBiometrics.NATIVE_LIBRARY);

		// Pairs FMRDelta with FMRDeltaData, the structure handed to FmrDeltaToStringN.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return FmrDeltaTypeOf(rhValue);
			}
		}, FMRDelta.class, FMRDeltaData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// check throws on a failing result, so the handle is read only after success.
		NResult.check(FmrDeltaTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The finally block releases the handle unless ownership has passed to the returned
			// NType.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passed to the returned object.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Initializes a new instance of {@link FMRDelta} with 0, 0 coordinates and -1 angles.
	 */
	public FMRDelta() {
		// Delegates so that all three raw angles start at -1.
		this((short)0, (short)0);
	}

	/**
	 * Initializes a new instance of {@link FMRDelta} with given coordinates and -1 angles.
	 * 
	 * @param x
	 *            The X coordinate.
	 * @param y
	 *            The Y coordinate.
	 */
	public FMRDelta(short x, short y) {
		// Each -1 is stored raw, without conversion through BDIFTypes.
		this(x, y, -1, -1, -1);
	}

	/**
	 * Initializes a new instance of {@link FMRDelta} with given coordinates and angles.
	 * 
	 * @param x
	 *            The X coordinate.
	 * @param y
	 *            The Y coordinate.
	 * @param angle1
	 *            The first angle in radians.
	 * @param angle2
	 *            The second angle in radians.
	 * @param angle3
	 *            The third angle in radians.
	 * @param standard
	 *            The BDIF standard of given angles.
	 */
	public FMRDelta(short x, short y, double angle1, double angle2, double angle3, BDIFStandard standard) {
		// All three angles are converted with the same standard. To mix standards, set each angle
		// separately afterwards.
		this(x, y, BDIFTypes.angleFromRadians(angle1, standard),
				BDIFTypes.angleFromRadians(angle2, standard),
				BDIFTypes.angleFromRadians(angle3, standard));
	}

	/**
	 * Initializes a new instance of {@link FMRDelta} with given coordinates and raw angle values.
	 * 
	 * @param x
	 *            The X coordinate.
	 * @param y
	 *            The Y coordinate.
	 * @param angle1
	 *            The first raw angle value.
	 * @param angle2
	 *            The second raw angle value.
	 * @param angle3
	 *            The third raw angle value.
	 */
	public FMRDelta(short x, short y, int angle1, int angle2, int angle3) {
		// No range checks: any short coordinates and any int angles are accepted.
		this.x = x;
		this.y = y;
		this.angle1 = angle1;
		this.angle2 = angle2;
		this.angle3 = angle3;
	}

	/**
	 * Gets the first angle in given standard degrees.
	 * 
	 * @param standard
	 *            The BDIF standard.
	 * @return the angle in degrees.
	 */
	public float getAngle1Deg(BDIFStandard standard) {
		// angle1 is read in the units of the given standard; nothing records which standard it was
		// written with.
		return BDIFTypes.angleToDegrees(angle1, standard);
	}

	/**
	 * Sets the first angle in given degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 * @param standard
	 *            Source BDIF standard of the specified angle.
	 */
	public void setAngle1Deg(float value, BDIFStandard standard) {
		// Overwrites angle1 only. angle2 and angle3 keep their raw values, which may have been
		// written under another standard.
		angle1 = BDIFTypes.angleFromDegrees(value, standard);
	}

	/**
	 * Gets the first ANSI angle in degrees.
	 * 
	 * @return the angle in degrees.
	 */
	public float getAnsiAngle1Deg() {
		// Equivalent to getAngle1Deg(BDIFStandard.ANSI).
		return BDIFTypes.angleToDegrees(angle1, BDIFStandard.ANSI);
	}

	/**
	 * Sets the first ANSI angle in degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 */
	public void setAnsiAngle1Deg(float value) {
		// Equivalent to setAngle1Deg(value, BDIFStandard.ANSI).
		angle1 = BDIFTypes.angleFromDegrees(value, BDIFStandard.ANSI);
	}

	/**
	 * Gets the first ISO angle in degrees.
	 * 
	 * @return the angle in degrees.
	 */
	public float getIsoAngle1Deg() {
		return BDIFTypes.angleToDegrees(angle1, BDIFStandard.ISO);
	}

	/**
	 * Sets the first ISO angle in degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 */
	public void setIsoAngle1Deg(float value) {
		angle1 = BDIFTypes.angleFromDegrees(value, BDIFStandard.ISO);
	}

	/**
	 * Gets the first angle in given standard radians.
	 * 
	 * @param standard
	 *            The BDIF standard.
	 * @return the angle in radians.
	 */
	public double getAngle1(BDIFStandard standard) {
		// The radian and degree getters read the same raw int; only the unit of the result
		// differs.
		return BDIFTypes.angleToRadians(angle1, standard);
	}
	
	/**
	 * Sets the first angle in given standard radians.
	 * 
	 * @param value
	 *            The angle in radians.
	 * @param standard
	 *            The BDIF standard.
	 */
	public void setAngle1(double value, BDIFStandard standard) {
		angle1 = BDIFTypes.angleFromRadians(value, standard);
	}

	/**
	 * Gets the second angle in given standard degrees.
	 * 
	 * @param standard
	 *            The BDIF standard.
	 * @return the angle in degrees.
	 */
	public float getAngle2Deg(BDIFStandard standard) {
		// Reads angle2 under the given standard, regardless of how angle1 and angle3 were written.
		return BDIFTypes.angleToDegrees(angle2, standard);
	}

	/**
	 * Sets the second angle in given degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 * @param standard
	 *            Source BDIF standard of the specified angle.
	 */
	public void setAngle2Deg(float value, BDIFStandard standard) {
		angle2 = BDIFTypes.angleFromDegrees(value, standard);
	}

	/**
	 * Gets the second ANSI angle in degrees.
	 * 
	 * @return the angle in degrees.
	 */
	public float getAnsiAngle2Deg() {
		return BDIFTypes.angleToDegrees(angle2, BDIFStandard.ANSI);
	}

	/**
	 * Sets the second ANSI angle in degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 */
	public void setAnsiAngle2Deg(float value) {
		angle2 = BDIFTypes.angleFromDegrees(value, BDIFStandard.ANSI);
	}

	/**
	 * Gets the second ISO angle in degrees.
	 * 
	 * @return the angle in degrees.
	 */
	public float getIsoAngle2Deg() {
		return BDIFTypes.angleToDegrees(angle2, BDIFStandard.ISO);
	}

	/**
	 * Sets the second ISO angle in degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 */
	public void setIsoAngle2Deg(float value) {
		angle2 = BDIFTypes.angleFromDegrees(value, BDIFStandard.ISO);
	}

	/**
	 * Gets the second angle in given standard radians.
	 * 
	 * @param standard
	 *            The BDIF standard.
	 * @return the angle in radians.
	 */
	public double getAngle2(BDIFStandard standard) {
		return BDIFTypes.angleToRadians(angle2, standard);
	}
	
	/**
	 * Sets the second angle in given standard radians.
	 * 
	 * @param value
	 *            The angle in radians.
	 * @param standard
	 *            The BDIF standard.
	 */
	public void setAngle2(double value, BDIFStandard standard) {
		// Overwrites angle2 only; the other two raw angles are left untouched.
		angle2 = BDIFTypes.angleFromRadians(value, standard);
	}

	/**
	 * Gets the third angle in given standard degrees.
	 * 
	 * @param standard
	 *            The BDIF standard.
	 * @return the angle in degrees.
	 */
	public float getAngle3Deg(BDIFStandard standard) {
		// Reads angle3 under the given standard, regardless of how the other two angles were
		// written.
		return BDIFTypes.angleToDegrees(angle3, standard);
	}

	/**
	 * Sets the third angle in given degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 * @param standard
	 *            Source BDIF standard of the specified angle.
	 */
	public void setAngle3Deg(float value, BDIFStandard standard) {
		angle3 = BDIFTypes.angleFromDegrees(value, standard);
	}

	/**
	 * Gets the third ANSI angle in degrees.
	 * 
	 * @return the angle in degrees.
	 */
	public float getAnsiAngle3Deg() {
		return BDIFTypes.angleToDegrees(angle3, BDIFStandard.ANSI);
	}

	/**
	 * Sets the third ANSI angle in degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 */
	public void setAnsiAngle3Deg(float value) {
		angle3 = BDIFTypes.angleFromDegrees(value, BDIFStandard.ANSI);
	}

	/**
	 * Gets the third ISO angle in degrees.
	 * 
	 * @return the angle in degrees.
	 */
	public float getIsoAngle3Deg() {
		return BDIFTypes.angleToDegrees(angle3, BDIFStandard.ISO);
	}

	/**
	 * Sets the third ISO angle in degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 */
	public void setIsoAngle3Deg(float value) {
		angle3 = BDIFTypes.angleFromDegrees(value, BDIFStandard.ISO);
	}


	/**
	 * Gets the third angle in given standard radians.
	 * 
	 * @param standard
	 *            The BDIF standard.
	 * @return the angle in radians.
	 */
	public double getAngle3(BDIFStandard standard) {
		return BDIFTypes.angleToRadians(angle3, standard);
	}


	/**
	 * Sets the third angle in given standard radians.
	 * 
	 * @param value
	 *            The angle in radians.
	 * @param standard
	 *            The BDIF standard.
	 */
	public void setAngle3(double value, BDIFStandard standard) {
		// Overwrites angle3 only; angle1 and angle2 keep their raw values.
		angle3 = BDIFTypes.angleFromRadians(value, standard);
	}

	/**
	 * Gets ANSI first angle in radians.
	 * 
	 * @return the first angle in radians.
	 */
	public double getAnsiAngle1() {
		// Equivalent to getAngle1(BDIFStandard.ANSI).
		return BDIFTypes.angleToRadians(angle1, BDIFStandard.ANSI);
	}

	/**
	 * Sets ANSI first angle in radians.
	 * 
	 * @param value
	 *            The first angle in radians.
	 */
	public void setAnsiAngle1(double value) {
		angle1 = BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI);
	}

	/**
	 * Gets ISO first angle in radians.
	 * 
	 * @return the first angle in radians.
	 */
	public double getIsoAngle1() {
		return BDIFTypes.angleToRadians(angle1, BDIFStandard.ISO);
	}

	/**
	 * Sets ISO first angle in radians.
	 * 
	 * @param value
	 *            The first angle in radians.
	 */
	public void setIsoAngle1(double value) {
		angle1 = BDIFTypes.angleFromRadians(value, BDIFStandard.ISO);
	}

	/**
	 * Gets ANSI second angle in radians.
	 * 
	 * @return the second angle in radians.
	 */
	public double getAnsiAngle2() {
		return BDIFTypes.angleToRadians(angle2, BDIFStandard.ANSI);
	}

	/**
	 * Sets ANSI second angle in radians.
	 * 
	 * @param value
	 *            The second angle in radians.
	 */
	public void setAnsiAngle2(double value) {
		angle2 = BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI);
	}

	/**
	 * Gets ISO second angle in radians.
	 * 
	 * @return the second angle in radians.
	 */
	public double getIsoAngle2() {
		return BDIFTypes.angleToRadians(angle2, BDIFStandard.ISO);
	}

	/**
	 * Sets ISO second angle in radians.
	 * 
	 * @param value
	 *            The second angle in radians.
	 */
	public void setIsoAngle2(double value) {
		angle2 = BDIFTypes.angleFromRadians(value, BDIFStandard.ISO);
	}

	/**
	 * Gets ANSI third angle in radians.
	 * 
	 * @return the third angle in radians.
	 */
	public double getAnsiAngle3() {
		return BDIFTypes.angleToRadians(angle3, BDIFStandard.ANSI);
	}

	/**
	 * Sets ANSI third angle in radians.
	 * 
	 * @param value
	 *            The third angle in radians.
	 */
	public void setAnsiAngle3(double value) {
		angle3 = BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI);
	}

	/**
	 * Gets ISO third angle in radians.
	 * 
	 * @return the third angle in radians.
	 */
	public double getIsoAngle3() {
		return BDIFTypes.angleToRadians(angle3, BDIFStandard.ISO);
	}

	/**
	 * Sets ISO third angle in radians.
	 * 
	 * @param value
	 *            The third angle in radians.
	 */
	public void setIsoAngle3(double value) {
		angle3 = BDIFTypes.angleFromRadians(value, BDIFStandard.ISO);
	}

	@Override
	public String toString() {
		// A null format is passed through to the native formatter.
		return toString(null);
	}

	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			FMRDeltaData value = new FMRDeltaData();
			try {
				// The native call reads this structure rather than the object, so it must be set
				// from the current fields before the call.
				value.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				// A failure throws here; the finally blocks still dispose the structure and the
				// format wrapper.
				NResult.check(FmrDeltaToStringN(value, f.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					// The native string is freed whether or not its conversion to a Java String
					// succeeds.
					NTypes.free(hValue);
				}
			} finally {
				// Resources are released in reverse order of creation: the string, then the
				// structure, then the format wrapper.
				value.dispose();
			}
		} finally {
			f.dispose();
		}
	}

	private static native int FmrDeltaToStringN(FMRDeltaData value, HNString format, HNStringByReference rhValue);

	private static native int FmrDeltaTypeOf(HNObjectByReference rhValue);

	/**
	 * Gets or sets the X coordinate.
	 * 
	 * @return the X coordinate.
	 */
	public short x;

	/**
	 * Gets or sets the Y coordinate.
	 * 
	 * @return the Y coordinate.
	 */
	public short y;

	/**
	 * Gets or sets the first angle, measured counter clockwise from x-axis (normal mathematical cartezian coordinate system).
	 * 
	 * @return the first angle.
	 */
	public int angle1;

	/**
	 * Gets or sets the second angle, measured counter clockwise from x-axis (normal mathematical cartezian coordinate system).
	 * 
	 * @return the second angle.
	 */
	public int angle2;

	/**
	 * Gets or sets the third angle, measured counter clockwise from x-axis (normal mathematical cartezian coordinate system).
	 * 
	 * @return the third angle.
	 */
	public int angle3;
}
