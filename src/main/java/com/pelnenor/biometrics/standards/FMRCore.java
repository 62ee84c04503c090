package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.FMRCoreData;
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
 * Defines the structure for a {@code FMRCore} object.
 */
public final class FMRCore {

	static {
		// Binds the native methods, including FmrCoreToStringN, before any instance can be
		// formatted.
		Native.register(FMRCore.class, NBiometrics.NATIVE_LIBRARY);

		// Pairs FMRCore with FMRCoreData, the structure handed to FmrCoreToStringN.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return FmrCoreTypeOf(rhValue);
			}
		}, FMRCore.class, FMRCoreData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// check throws on a failing result, so the handle is read only after success.
		NResult.check(FmrCoreTypeOf(rhValue));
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
	 * Initializes a new instance of {@link FMRCore} with coordinates 0, 0, angle -1.
	 */
	public FMRCore() {
		// Delegates to the two-coordinate constructor, which supplies the raw angle -1.
		this((short)0, (short)0);
	}

	/**
	 * Initializes a new instance of {@link FMRCore} with given coordinates and angle -1.
	 * 
	 * @param x
	 *            The X coordinate.
	 * @param y
	 *            The Y coordinate.
	 */
	public FMRCore(short x, short y) {
		// -1 is stored directly as the raw angle, without conversion through BDIFTypes.
		this(x, y, -1);
	}

	/**
	 * Initializes a new instance of {@link FMRCore} with given coordinates and angle.
	 * 
	 * @param x
	 *            The X coordinate.
	 * @param y
	 *            The Y coordinate.
	 * @param angle
	 *            The angle in radians.
	 * @param standard
	 *            Source BDIF standard of the specified angle.
	 */
	public FMRCore(short x, short y, double angle, BDIFStandard standard) {
		// The stored raw value is in the units of the given standard. Every getter reinterprets
		// the same int, so read it back with the same standard.
		this(x, y, BDIFTypes.angleFromRadians(angle, standard));
	}

	/**
	 * Initializes a new instance of {@link FMRCore} with given coordinates and raw angle value.
	 * 
	 * @param x
	 *            The X coordinate.
	 * @param y
	 *            The Y coordinate.
	 * @param angle
	 *            The raw angle value.
	 */
	public FMRCore(short x, short y, int angle) {
		// No range checks: any short coordinates and any int angle are accepted.
		this.x = x;
		this.y = y;
		this.angle = angle;
	}

	/**
	 * Gets the angle in given standard degrees.
	 * 
	 * @param standard
	 *            The BDIF standard.
	 * @return the angle in degrees.
	 */
	public float getAngleDeg(BDIFStandard standard) {
		// angle is converted with the standard passed here; nothing records which standard it was
		// written with.
		return BDIFTypes.angleToDegrees(angle, standard);
	}

	/**
	 * Sets the angle in given degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 * @param standard
	 *            Source BDIF standard of the specified angle.
	 */
	public void setAngleDeg(float value, BDIFStandard standard) {
		angle = BDIFTypes.angleFromDegrees(value, standard);
	}

	/**
	 * Gets ANSI angle in degrees.
	 * 
	 * @return the angle in degrees.
	 */
	public float getAnsiAngleDeg() {
		return BDIFTypes.angleToDegrees(angle, BDIFStandard.ANSI);
	}

	/**
	 * Sets ANSI angle in degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 */
	public void setAnsiAngleDeg(float value) {
		angle = BDIFTypes.angleFromDegrees(value, BDIFStandard.ANSI);
	}

	/**
	 * Gets ISO angle in degrees.
	 * 
	 * @return the angle in degrees.
	 */
	public float getIsoAngleDeg() {
		return BDIFTypes.angleToDegrees(angle, BDIFStandard.ISO);
	}

	/**
	 * Sets ISO angle in degrees.
	 * 
	 * @param value
	 *            The angle in degrees.
	 */
	public void setIsoAngleDeg(float value) {
		angle = BDIFTypes.angleFromDegrees(value, BDIFStandard.ISO);
	}

	/**
	 * Gets the angle in given standard radians.
	 * 
	 * @param standard
	 *            The BDIF standard.
	 * @return the angle in radians.
	 */
	public double getAngle(BDIFStandard standard) {
		return BDIFTypes.angleToRadians(angle, standard);
	}

	/**
	 * Sets the angle in given standard radians.
	 * 
	 * @param value
	 *            The angle in radians.
	 * @param standard
	 *            Source BDIF standard of the specified angle.
	 */
	public void setAngle(double value, BDIFStandard standard) {
		angle = BDIFTypes.angleFromRadians(value, standard);
	}

	/**
	 * Gets ANSI angle in radians.
	 * 
	 * @return the angle in radians.
	 */
	public double getAnsiAngle() {
		return BDIFTypes.angleToRadians(angle, BDIFStandard.ANSI);
	}

	/**
	 * Sets ANSI angle in radians.
	 * 
	 * @param value
	 *            The angle in radians.
	 */
	public void setAnsiAngle(double value) {
		angle = BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI);
	}

	/**
	 * Gets ISO angle in radians.
	 * 
	 * @return the angle in radians.
	 */
	public double getIsoAngle() {
		return BDIFTypes.angleToRadians(angle, BDIFStandard.ISO);
	}

	/**
	 * Sets ISO angle in radians.
	 * 
	 * @param value
	 *            The angle in radians.
	 */
	public void setIsoAngle(double value) {
		angle = BDIFTypes.angleFromRadians(value, BDIFStandard.ISO);
	}

	@Override
	public String toString() {
		// A null format is passed through to the native formatter.
		return toString(null);
	}

	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			FMRCoreData value = new FMRCoreData();
			try {
				// The native call reads this structure rather than the object, so it must be set
				// from the current fields first.
				value.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				// A failure throws here; the finally blocks still dispose the structure and the
				// format wrapper.
				NResult.check(FmrCoreToStringN(value, f.getHandle(), rhValue));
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

	private static native int FmrCoreToStringN(FMRCoreData value, HNString format, HNStringByReference rhValue);

	private static native int FmrCoreTypeOf(HNObjectByReference rhValue);

	/**
	 * Gets or sets the X coordinate.
	 */
	public short x;

	/**
	 * Gets or sets the Y coordinate.
	 */
	public short y;

	/**
	 * Gets or sets the angle, measured counter clockwise from x-axis (normal mathematical cartezian coordinate system).
	 * 
	 * @return the angle.
	 */
	public int angle;
}
