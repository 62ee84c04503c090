/*
 * Wraps a native ticket-info object from the licensing library and reads its number, status, issue
 * date, dongle ids and licenses. Each getter passes the wrapped handle to a native function, which
 * writes into a by-reference holder. The result code is checked with NResult.check, and the
 * holder's value is then converted to a Java type. The static block binds the native methods to
 * the licensing library and registers the class with NTypeMap, so native handles of this type can
 * be wrapped as instances.
 */
package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Date;

public final class NLicManDongleUpdateTicketInfo extends NObject {

	/**
	 * Gets the native type of this class.
	 * 
	 * @return Native type of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManDongleUpdateTicketInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after a successful wrap stops the finally block from unreferencing a
			// handle the NType now holds; if fromHandle throws, the handle is still released.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Instances are created only by the FromHandle factory in the static block, which passes
	 * claimHandle as false.
	 */
	private NLicManDongleUpdateTicketInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets the ticket number.
	 * 
	 * @return The ticket number.
	 */
	public String getNumber() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetNumber(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// The native string is converted before it is freed, and the free sits in finally so
			// the string is released even if the conversion throws.
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Gets current ticket status.
	 * 
	 * @return Current ticket status.
	 */
	public NLicManDongleUpdateTicketStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetStatus(getHandle(), rValue));
		// The native status arrives as a plain integer and is decoded through the enum's lookup
		// map; for example, 2 becomes USED.
		return NLicManDongleUpdateTicketStatus.get(rValue.getValue());
	}

	/**
	 * Gets date and time when the ticket was issued.
	 * 
	 * @return Date and time when the ticket was issued.
	 */
	public Date getIssueDate() {
		LongByReference rValue = new LongByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetIssueDate(getHandle(), rValue));
		// The native side reports the issue date as a long value, which NTypes.toDate turns into a
		// java.util.Date.
		return NTypes.toDate(rValue.getValue(), true);
	}

	/**
	 * Gets the dongle distributor id.
	 * 
	 * @return The dongle distributor id.
	 */
	public int getDongleDistributorID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetDongleDistributorId(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets the dongle hardware id.
	 * 
	 * @return The dongle hardware id.
	 */
	public int getDongleHardwareID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetDongleHardwareId(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets licenses of the ticket.
	 * 
	 * @return Licenses of the ticket.
	 */
	public NLicenseProductInfo[] getLicenses() {
		PointerByReference rparhProductInfo = new PointerByReference();
		IntByReference rProductInfoCount = new IntByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetLicenses(getHandle(), rparhProductInfo, rProductInfoCount));
		Pointer arhProductInfo = rparhProductInfo.getValue();
		int productInfoCount = rProductInfoCount.getValue();
		NObjectArray<NLicenseProductInfo> p = null;
		try {
			p = new NObjectArray<NLicenseProductInfo>(NLicenseProductInfo.class, arhProductInfo, productInfoCount);
			return p.getObjectArray();
		} finally {
			// If the NObjectArray constructor throws, p stays null, so the raw handle array is
			// released directly using the returned count; otherwise the wrapper is disposed after
			// getObjectArray has built the Java array.
			if (p == null) {
				NObject.unrefArray(arhProductInfo, productInfoCount);
			} else {
				p.dispose();
			}
		}
	}

	private static native int NLicManDongleUpdateTicketInfoTypeOf(HNObjectByReference rhValue);

	private static native int NLicManDongleUpdateTicketInfoGetNumber(HNObject handle, HNStringByReference rhValue);

	private static native int NLicManDongleUpdateTicketInfoGetStatus(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleUpdateTicketInfoGetIssueDate(HNObject handle, LongByReference rValue);

	private static native int NLicManDongleUpdateTicketInfoGetDongleDistributorId(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleUpdateTicketInfoGetDongleHardwareId(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleUpdateTicketInfoGetLicenses(HNObject handle, PointerByReference rparhProductInfo, IntByReference rProductInfoCount);

	static {
		// Binding must happen in static initialization so every private native method above is
		// linked before any of them is called.
		Native.register(NLicManDongleUpdateTicketInfo.class, NLicensing.NATIVE_LIBRARY);
		// Registers the type-of callback, this class and a factory that wraps an existing handle;
		// the status enum class is passed along with them.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicManDongleUpdateTicketInfoTypeOf(rhValue);
			}
		}, NLicManDongleUpdateTicketInfo.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NLicManDongleUpdateTicketInfo(handle, false);
			}
		}, NLicManDongleUpdateTicketStatus.class);
	}
}
