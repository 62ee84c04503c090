/*
 * Converts an ANGeographicLocation to and from a native structure. Its fixed part holds presence
 * flags, a time value, latitude, longitude, elevation and a datum code, followed by
 * pointer-aligned string handles and two UTM ints. doSetObject wraps the five strings and lets the
 * native create function fill the structure. doGetObject reads every slot back by offset and turns
 * a zero flag into a null value, and doDisposeContent passes the structure to the native dispose
 * routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANGeographicCoordinateSystem;
import com.pelnenor.biometrics.standards.ANGeographicLocation;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANGeographicLocationData extends NStructure<ANGeographicLocation> {

	static {
		Native.register(ANGeographicLocationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANGeographicLocationCreateNEx(boolean hasUniversalTimeEntry, long universalTimeEntry, boolean hasLatitude, double latitudeDegree, double latitudeMinute, double latitudeSecond, boolean hasLongitude, double longitudeDegree, double longitudeMinute, double longitudeSecond, boolean hasElevation, double elevation, int geodeticDatumCode, HNString otherGeodeticDatumCode, HNString utmZone, int utmEasting, int utmNorthing, HNString referenceText, HNString otherSystemId, HNString otherSystemValue, ANGeographicLocationData structure);
	private static native int ANGeographicLocationDispose(Pointer pointer);

	private static final int intSize1;
	private static final int intSize2;
	private static final int intSize3;
	private static final int intSize4;
	private static final int alignPadding;

	static {
		intSize1 = 4;
		intSize2 = intSize1;
		intSize3 = intSize1;
		intSize4 = intSize1;
		// This padding moves the first handle after the 100-byte fixed part onto a pointer
		// boundary. With 8-byte pointers it is (8 - 4) % 8 = 4, so the handle lands at offset 104;
		// with 4-byte pointers it is (4 - 4) % 4 = 0, so it stays at offset 100.
		alignPadding = (Pointer.SIZE - intSize2) % Pointer.SIZE;
	}

	public ANGeographicLocationData() {
		// The total size is 152 bytes with 8-byte pointers (4 + 100 + 5 × 8 + 8) and 128 bytes
		// with 4-byte pointers (0 + 100 + 5 × 4 + 8).
		super(alignPadding + 100 + Pointer.SIZE + Pointer.SIZE + 4 + 4 + Pointer.SIZE + Pointer.SIZE + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANGeographicLocationDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANGeographicLocation doGetObject() {
		// In the fixed-part layout, the int flags at 0, 16, 48 and 80 gate the time at 8, the
		// latitude triple at 24, 32 and 40, the longitude triple at 56, 64 and 72, and the
		// elevation at 88. The datum code is the int at 96.
		double latitudeDegree = getDouble(24);
		double latitudeMinute = getDouble(32);
		double latitudeSecond = getDouble(40);
		double longitudeDegree = getDouble(56);
		double longitudeMinute = getDouble(64);
		double longitudeSecond = getDouble(72);
		double elevation = getDouble(88);
		int geodeticDatumCode = getInt(96);
		// string and int members follow the fixed part after pointer alignment
		int pos = alignPadding + 100;
		String otherGeodeticDatumCode = NTypes.toString(new HNString(getPointer(pos)));
		pos += Pointer.SIZE;
		String utmZone = NTypes.toString(new HNString(getPointer(pos)));
		pos += Pointer.SIZE;
		int utmEasting = getInt(pos);
		pos += 4;
		int utmNorthing = getInt(pos);
		pos += 4;
		String referenceText = NTypes.toString(new HNString(getPointer(pos)));
		pos += Pointer.SIZE;
		String otherSystemId = NTypes.toString(new HNString(getPointer(pos)));
		pos += Pointer.SIZE;
		String otherSystemValue = NTypes.toString(new HNString(getPointer(pos)));
		// The time, latitude degree, longitude degree and elevation become null when their flag is
		// zero. Minutes and seconds are passed through as read, whatever the flag.
		return new ANGeographicLocation(getInt(0) != 0 ? NTypes.toDate(getLong(8), true) : null, getInt(16) != 0 ? Double.valueOf(latitudeDegree) : null, latitudeMinute, latitudeSecond, getInt(48) != 0 ? Double.valueOf(longitudeDegree) : null, longitudeMinute, longitudeSecond, getInt(80) != 0 ? Double.valueOf(elevation) : null, ANGeographicCoordinateSystem.get(geodeticDatumCode), otherGeodeticDatumCode, utmZone, utmEasting, utmNorthing, referenceText, otherSystemId, otherSystemValue);
	}

	@Override
	protected void doSetObject(ANGeographicLocation value) {
		// The five wrappers are nested so that each is disposed in reverse order after the native
		// call, including when a later wrapper or the call itself throws.
		NStringWrapper hOtherGeodeticDatumCode = new NStringWrapper(value.otherGeodeticDatumCode);
		try {
			NStringWrapper hUtmZone = new NStringWrapper(value.utmZone);
			try {
				NStringWrapper hReferenceText = new NStringWrapper(value.referenceText);
				try {
					NStringWrapper hOtherSystemId = new NStringWrapper(value.otherSystemId);
					try {
						NStringWrapper hOtherSystemValue = new NStringWrapper(value.otherSystemValue);
						try {
							NResult.check(ANGeographicLocationCreateNEx(value.hasUniversalTimeEntry, value.universalTimeEntry, value.hasLatitude, value.latitudeDegree, value.latitudeMinute, value.latitudeSecond, value.hasLongitude, value.longitudeDegree, value.longitudeMinute, value.longitudeSecond, value.hasElevation, value.elevation, value.geodeticDatumCode.getValue(), hOtherGeodeticDatumCode.getHandle(), hUtmZone.getHandle(), value.utmEasting, value.utmNorthing, hReferenceText.getHandle(), hOtherSystemId.getHandle(), hOtherSystemValue.getHandle(), this));
						} finally {
							hOtherSystemValue.dispose();
						}
					} finally {
						hOtherSystemId.dispose();
					}
				} finally {
					hReferenceText.dispose();
				}
			} finally {
				hUtmZone.dispose();
			}
		} finally {
			hOtherGeodeticDatumCode.dispose();
		}
	}

}
