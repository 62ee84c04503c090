package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANGeographicLocationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Date;

/**
 * Geographic sample acquisition location (field GEO of ANASCIIBinaryRecord). Each optional part
 * has a has* flag; the constructor sets it from whether the Date or Double argument is null.
 */
public final class ANGeographicLocation {

	public boolean hasUniversalTimeEntry;
	/**
	 * Native date value (UTC) made by NTypes.toNativeDate.
	 */
	public long universalTimeEntry;
	public boolean hasLatitude;
	public double latitudeDegree;
	public double latitudeMinute;
	public double latitudeSecond;
	public boolean hasLongitude;
	public double longitudeDegree;
	public double longitudeMinute;
	public double longitudeSecond;
	public boolean hasElevation;
	public double elevation;
	public ANGeographicCoordinateSystem geodeticDatumCode;
	public String otherGeodeticDatumCode;
	public String utmZone;
	public int utmEasting;
	public int utmNorthing;
	public String referenceText;
	public String otherSystemId;
	public String otherSystemValue;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANGeographicLocation.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANGeographicLocationData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANGeographicLocationTypeOf(rhValue);
			}
		}, ANGeographicLocation.class, ANGeographicLocationData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANGeographicLocationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public ANGeographicLocation(Date universalTimeEntry, Double latitudeDegree, double latitudeMinute, double latitudeSecond, Double longitudeDegree, double longitudeMinute, double longitudeSecond, Double elevation, ANGeographicCoordinateSystem geodeticDatumCode, String otherGeodeticDatumCode, String utmZone, int utmEasting, int utmNorthing, String referenceText, String otherSystemId, String otherSystemValue) {
		// A null part is marked absent and its value left at 0.
		this.hasUniversalTimeEntry = universalTimeEntry != null;
		this.universalTimeEntry = universalTimeEntry != null ? NTypes.toNativeDate(universalTimeEntry, true) : 0;
		this.hasLatitude = latitudeDegree != null;
		this.latitudeDegree = latitudeDegree != null ? latitudeDegree : 0;
		this.latitudeMinute = latitudeMinute;
		this.latitudeSecond = latitudeSecond;
		this.hasLongitude = longitudeDegree != null;
		this.longitudeDegree = longitudeDegree != null ? longitudeDegree : 0;
		this.longitudeMinute = longitudeMinute;
		this.longitudeSecond = longitudeSecond;
		this.hasElevation = elevation != null;
		this.elevation = elevation != null ? elevation : 0;
		this.geodeticDatumCode = geodeticDatumCode;
		this.otherGeodeticDatumCode = otherGeodeticDatumCode;
		this.utmZone = utmZone;
		this.utmEasting = utmEasting;
		this.utmNorthing = utmNorthing;
		this.referenceText = referenceText;
		this.otherSystemId = otherSystemId;
		this.otherSystemValue = otherSystemValue;
	}

	private static native int ANGeographicLocationTypeOf(HNObjectByReference rhValue);

}
