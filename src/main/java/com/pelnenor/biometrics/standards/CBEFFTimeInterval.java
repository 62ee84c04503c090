package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.CBEFFTimeIntervalData;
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
 * Value pair of start and end dates, kept in the native date representation. The static block
 * registers it with NTypeMap together with CBEFFTimeIntervalData, so a native interval maps to
 * this class.
 */
public final class CBEFFTimeInterval {

	static {
		// Binds the private native method to the library; this must run before nativeTypeOf or the
		// registered callback can call it.
		Native.register(CBEFFTimeInterval.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffTimeIntervalTypeOf(rhValue);
			}
		}, CBEFFTimeInterval.class, CBEFFTimeIntervalData.class);
	}

	// ===========================================================
	// Public native methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffTimeIntervalTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Once fromHandle returns, the NType owns the handle, so clearing hValue keeps the
			// finally block from releasing it a second time.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when it was not taken over
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private static native int CbeffTimeIntervalTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Private fields
	// ===========================================================

	private long from;
	private long to;

	// ===========================================================
	// Public constructor
	// ===========================================================

	/**
	 * Constructor of CBEFFTimeInterval
	 * @param from Start date
	 * @param to End date
	 */
	public CBEFFTimeInterval(Date from, Date to) {
		this.from = 0;
		this.to = 0;
		// Both dates are converted with the same false flag that getFrom and getTo use to convert
		// back; changing it on one side only would break the round trip.
		this.from = NTypes.toNativeDate(from, false);
		this.to = NTypes.toNativeDate(to, false);
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	/**
	 * Gets from date
	 * @return Date
	 */
	public Date getFrom() {
		return NTypes.toDate(from, false);
	}

	/**
	 * Sets new from date
	 * @param from New from date
	 */
	public void setFrom(Date from) {
		this.from = NTypes.toNativeDate(from, false);
	}

	/**
	 * Gets to date
	 * @return Date
	 */
	public Date getTo() {
		return NTypes.toDate(to, false);
	}

	/**
	 * Sets new to date
	 * @param to New to date
	 */
	public void setTo(Date to) {
		this.to = NTypes.toNativeDate(to, false);
	}
}
