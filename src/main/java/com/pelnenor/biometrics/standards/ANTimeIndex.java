/*
 * Holds a start and end time index as encoded long values and converts each one to and from hour,
 * minute, second and millisecond through native calls. The setters encode the four parts into a
 * long and store it, and the getters decode the stored long into holders the caller passes in. The
 * static block binds the native functions and registers the class as a structure paired with
 * ANTimeIndexData, so the type map can resolve its native type.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANTimeIndexData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

public final class ANTimeIndex {

	/**
	 * Encoded form as produced by ANTimeIndexCreateTime; the public field and the constructor
	 * accept any long without checking it.
	 */
	public long timeIndexStart;

	public long timeIndexEnd;

	static {
		Native.register(ANTimeIndex.class, NBiometrics.NATIVE_LIBRARY);
		// Registered as a structure with ANTimeIndexData as its data class, unlike the enum
		// registration used for plain codes.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANTimeIndexTypeOf(rhValue);
			}
		}, ANTimeIndex.class, ANTimeIndexData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTimeIndexTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
		} finally {
			// Releases the handle only when fromHandle failed, because on success hValue was set
			// to null beforehand.
			NObject.unref(hValue);
		}
		return value;
	}

	private static native int ANTimeIndexTypeOf(HNObjectByReference rhValue);

	/**
	 * Returns a result code and writes the encoded time into rtimeIndex; callers check that code
	 * before they read the value.
	 */
	private static native int ANTimeIndexCreateTime(int hour, int minute, int second, int milisecond, LongByReference rtimeIndex);

	private static native int ANTimeIndexDecodeTime(long timeIndex, IntByReference rhour, IntByReference rminute, IntByReference rsecond, IntByReference rmilisecond);

	public ANTimeIndex(long timeIndexStart, long timeIndexEnd) {
		this.timeIndexStart = timeIndexStart;
		this.timeIndexEnd = timeIndexEnd;
	}

	/**
	 * The field is assigned only after NResult.check passes, so a rejected time leaves
	 * timeIndexStart unchanged.
	 */
	public void setTimeIndexStart(int timeIndexHour, int timeIndexMinute, int timeIndexSecond, int timeIndexMillisecond) {
		LongByReference rValue = new LongByReference();
		NResult.check(ANTimeIndexCreateTime(timeIndexHour, timeIndexMinute, timeIndexSecond, timeIndexMillisecond, rValue));
		timeIndexStart = rValue.getValue();
	}

	/**
	 * Nothing is returned; the decoded hour, minute, second and millisecond are read from the four
	 * references after the call.
	 */
	public void getTimeIndexStart(IntByReference timeIndexHour, IntByReference timeIndexMinute, IntByReference timeIndexSecond, IntByReference timeIndexMillisecond) {
		NResult.check(ANTimeIndexDecodeTime(timeIndexStart, timeIndexHour, timeIndexMinute, timeIndexSecond, timeIndexMillisecond));
	}

	/**
	 * Start and end are set independently, so nothing here requires the end to come after the
	 * start.
	 */
	public void setTimeIndexEnd(int timeIndexHour, int timeIndexMinute, int timeIndexSecond, int timeIndexMillisecond) {
		LongByReference rValue = new LongByReference();
		NResult.check(ANTimeIndexCreateTime(timeIndexHour, timeIndexMinute, timeIndexSecond, timeIndexMillisecond, rValue));
		timeIndexEnd = rValue.getValue();
	}

	public void getTimeIndexEnd(IntByReference timeIndexHour, IntByReference timeIndexMinute, IntByReference timeIndexSecond, IntByReference timeIndexMillisecond) {
		NResult.check(ANTimeIndexDecodeTime(timeIndexEnd, timeIndexHour, timeIndexMinute, timeIndexSecond, timeIndexMillisecond));
	}
}
