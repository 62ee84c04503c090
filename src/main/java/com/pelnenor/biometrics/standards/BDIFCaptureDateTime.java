package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFCaptureDateTimeData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Capture date and time of a BDIF record. A field of -1 means that the part is not given.
 */
public final class BDIFCaptureDateTime {

	public short year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
	public short millisecond;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(BDIFCaptureDateTime.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with BDIFCaptureDateTimeData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifCaptureDateTimeTypeOf(rhValue);
			}
		}, BDIFCaptureDateTime.class, BDIFCaptureDateTimeData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifCaptureDateTimeTypeOf(rhValue));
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

	public BDIFCaptureDateTime(short year, byte month, byte day, byte hour, byte minute, byte second, short millisecond) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.millisecond = millisecond;
	}

	private static native int BdifCaptureDateTimeTypeOf(HNObjectByReference rhValue);

}
