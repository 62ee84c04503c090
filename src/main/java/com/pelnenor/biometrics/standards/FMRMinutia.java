package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.FMRMinutiaData;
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
 * Describes minutia.
 *
 * Point description used when storing points as fields in structure defined by ANSI INCITS 378
 * and ISO/IEC 19794-2 standards.
 *
 */
public final class FMRMinutia {

	static {
		Native.register(FMRMinutia.class, NBiometrics.NATIVE_LIBRARY);
		// This maps FMRMinutia to FMRMinutiaData so generic NTypeMap code can marshal it. The type
		// is resolved through FmrMinutiaTypeOf.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FmrMinutiaTypeOf(rhValue);
			}
		}, FMRMinutia.class, FMRMinutiaData.class);
	}

	/**
	 * Returns type of object that should be used when creating new objects with this structure's
	 * wrapper.
	 *
	 * @return type of object that should be used when creating new objects with this structure's
	 *         wrapper
	 * @see NType
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// This throws on a failing result before the handle is read, so no handle is left to
		// release on that path.
		NResult.check(FmrMinutiaTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Ownership of the handle passes to the returned object
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// The handle is released here only when wrapping fails, because fromHandle did not
			// take ownership of it then. The exception is then rethrown unchanged.
			NObject.unref(hValue);
			throw e;
		}
	}

	private static byte checkAngle(int value) {
		// Negative results of an angle conversion are rejected before the byte cast. Otherwise a
		// negative value would be stored silently.
		if (value < 0) {
			throw new IllegalArgumentException("Invalid angle");
		}
		// The cast keeps only the low eight bits, so a converted angle of 200 is stored as byte
		// -56. The getters read this byte back through the given standard.
		return (byte) value;
	}

	/**
	 * Minutia X location in pixels
	 */
	public short x;
	/**
	 * Minutia Y location in pixels
	 */
	public short y;
	/**
	 * Minutia type
	 */
	public BDIFFPMinutiaType type;
	/**
	 * Minutia angle
	 */
	public byte angle;
	/**
	 * Minutia quality.
	 */
	public byte quality;

	/**
	 * Creates a minutia with all values set to 0.
	 */
	public FMRMinutia() {
		// The default minutia has type END, zero coordinates, angle 0 and quality 0.
		this((short) 0, (short) 0, BDIFFPMinutiaType.END, (byte) 0);
	}

	/**
	 * Creates a minutia with quality set to 0.
	 *
	 * @param x x value to set
	 * @param y y value to set
	 * @param type minutia type to set
	 * @param angle minutia angle to set
	 */
	public FMRMinutia(short x, short y, BDIFFPMinutiaType type, byte angle) {
		this(x, y, type, angle, (byte) 0);
	}

	/**
	 * Creates a minutia with quality set to 0.
	 *
	 * @param x x value to set
	 * @param y y value to set
	 * @param type minutia type to set
	 * @param angle minutia angle to set
	 * @param standard minutia angle standard to set
	 */
	public FMRMinutia(short x, short y, BDIFFPMinutiaType type, double angle, BDIFStandard standard) {
		this(x, y, type, angle, (byte) 0, standard);
	}

	/**
	 * Creates a minutia with a set quality value.
	 *
	 * @param x x value to set
	 * @param y y value to set
	 * @param type minutia type to set
	 * @param angle minutia angle to set
	 * @param quality minutia quality to set
	 * @param standard minutia angle standard to set
	 */
	public FMRMinutia(short x, short y, BDIFFPMinutiaType type, double angle, byte quality, BDIFStandard standard) {
		// The radian value is converted to the standard's byte units first. checkAngle then
		// rejects a negative result.
		this(x, y, type, checkAngle(BDIFTypes.angleFromRadians(angle, standard)), quality);
	}

	/**
	 * Creates a minutia with a set quality value.
	 *
	 * @param x x value to set
	 * @param y y value to set
	 * @param type minutia type to set
	 * @param angle minutia angle to set
	 * @param quality minutia quality to set
	 */
	public FMRMinutia(short x, short y, BDIFFPMinutiaType type, byte angle, byte quality) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.angle = angle;
		this.quality = quality;
	}

	/**
	 * Gets angle value for minutia angle in degrees.
	 *
	 * @param standard standard to follow when reading minutia angle
	 */
	public float getAngleDeg(BDIFStandard standard) {
		return BDIFTypes.angleToDegrees(angle, standard);
	}

	/**
	 * Sets angle value for minutia angle in degrees.
	 *
	 * @param standard standard to follow when writing minutia angle
	 * @throws IllegalArgumentException if angle is negative
	 */
	public void setAngleDeg(float value, BDIFStandard standard) {
		// The degree value is converted using the given standard's units. It throws if the
		// conversion yields a negative number.
		this.angle = checkAngle(BDIFTypes.angleFromDegrees(value, standard));
	}

	/**
	 * Gets angle value for minutia angle in degrees in accordance with ANSI INCITS 378 standard.
	 */
	public float getAnsiAngleDeg() {
		return BDIFTypes.angleToDegrees(angle, BDIFStandard.ANSI);
	}

	/**
	 * Sets angle value for minutia angle in degrees in accordance with ANSI INCITS 378 standard.
	 *
	 * @throws IllegalArgumentException if angle is negative
	 */
	public void setAnsiAngleDeg(float value) {
		this.angle = checkAngle(BDIFTypes.angleFromDegrees(value, BDIFStandard.ANSI));
	}

	/**
	 * Gets angle value for minutia angle in degrees in accordance with International Standard
	 * ISO/IEC 19794-2.
	 */
	public float getIsoAngleDeg() {
		return BDIFTypes.angleToDegrees(angle, BDIFStandard.ISO);
	}

	/**
	 * Sets angle value for minutia angle in degrees in accordance with International Standard
	 * ISO/IEC 19794-2.
	 *
	 * @throws IllegalArgumentException if angle is negative
	 */
	public void setIsoAngleDeg(float value) {
		this.angle = checkAngle(BDIFTypes.angleFromDegrees(value, BDIFStandard.ISO));
	}

	/**
	 * Gets angle value for minutia angle in radians.
	 *
	 * @param standard standard to follow when reading minutia angle
	 */
	public double getAngle(BDIFStandard standard) {
		return BDIFTypes.angleToRadians(angle, standard);
	}

	/**
	 * Sets angle value for minutia angle in radians.
	 *
	 * @param standard standard to follow when writing minutia angle
	 * @throws IllegalArgumentException if angle is negative
	 */
	public void setAngle(double value, BDIFStandard standard) {
		this.angle = checkAngle(BDIFTypes.angleFromRadians(value, standard));
	}

	/**
	 * Gets angle value for minutia angle in radians in accordance with ANSI INCITS 378 standard.
	 */
	public double getAnsiAngle() {
		return BDIFTypes.angleToRadians(angle, BDIFStandard.ANSI);
	}

	/**
	 * Sets angle value for minutia angle in radians in accordance with ANSI INCITS 378 standard.
	 *
	 * @throws IllegalArgumentException if angle is negative
	 */
	public void setAnsiAngle(double value) {
		this.angle = checkAngle(BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI));
	}

	/**
	 * Gets angle value for minutia angle in radians in accordance with International Standard
	 * ISO/IEC 19794-2.
	 */
	public double getIsoAngle() {
		return BDIFTypes.angleToRadians(angle, BDIFStandard.ISO);
	}

	/**
	 * Sets angle value for minutia angle in radians in accordance with International Standard
	 * ISO/IEC 19794-2.
	 *
	 * @throws IllegalArgumentException if angle is negative
	 */
	public void setIsoAngle(double value) {
		this.angle = checkAngle(BDIFTypes.angleFromRadians(value, BDIFStandard.ISO));
	}

	/**
	 * Gives a string representation of an object.
	 */
	@Override
	public String toString() {
		// This passes a null format, so the native side chooses the default layout.
		return toString(null);
	}

	public final String toString(String format) {
		NStringWrapper wrapperFormat = new NStringWrapper(format);
		// This starts as null so the finally block disposes only a structure that was actually
		// created.
		FMRMinutiaData data = null;
		try {
			data = new FMRMinutiaData();
			// The native call receives a copy of this minutia's fields in native layout, not the
			// Java object itself.
			data.setObject(this);
			HNStringByReference rhString = new HNStringByReference();
			NResult.check(FmrMinutiaToStringN(data, wrapperFormat.getHandle(), rhString));
			HNString hString = rhString.getValue();
			try {
				return NTypes.toString(hString);
			} finally {
				// The native string is freed after its text has been copied into a Java String,
				// whether the copy succeeds or throws.
				NTypes.free(hString);
			}
		} finally {
			if (data != null) data.dispose();
			// The format wrapper is disposed last, after the native call that uses its handle has
			// returned.
			wrapperFormat.dispose();
		}
	}

	private static native int FmrMinutiaToStringN(FMRMinutiaData minutia, HNString format, HNStringByReference result);

	private static native int FmrMinutiaTypeOf(HNObjectByReference rhValue);
}
