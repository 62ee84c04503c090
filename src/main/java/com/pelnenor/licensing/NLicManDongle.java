package com.pelnenor.licensing;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Represents a dongle connected to machine and containing licenses. It is used to update licenses and
 * read dongle information.
 * 
 */
public final class NLicManDongle extends NObject {

	/**
	 * Gets the native type of this class.
	 * 
	 * @return Native type of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManDongleTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling hValue hands the reference to the returned NType. If fromHandle throws, the
			// finally block releases the handle instead.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Instances are created only through the FromHandle factory registered in the static block.
	 */
	private NLicManDongle(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets array of licenses obtained from dongle.
	 * 
	 * @return array of licenses obtained from dongle.
	 */
	public NLicenseProductInfo[] getLicenses() {
		PointerByReference rparhProductInfo = new PointerByReference();
		IntByReference rProductInfoCount = new IntByReference();
		// The native call returns an array of handles and its length. Both are needed to wrap or
		// release the array.
		NResult.check(NLicManDongleGetLicenses(getHandle(), rparhProductInfo, rProductInfoCount));
		Pointer arhProductInfo = rparhProductInfo.getValue();
		int productInfoCount = rProductInfoCount.getValue();
		NObjectArray<NLicenseProductInfo> p = null;
		try {
			p = new NObjectArray<NLicenseProductInfo>(NLicenseProductInfo.class, arhProductInfo, productInfoCount);
			return p.getObjectArray();
		} finally {
			// p is null only when the NObjectArray constructor threw, so the raw handles are
			// released here. Otherwise the wrapper is disposed after its objects were extracted.
			if (p == null) {
				NObject.unrefArray(arhProductInfo, productInfoCount);
			} else {
				p.dispose();
			}
		}
	}

	/**
	 * Gets distributor id of this dongle.
	 * 
	 * @return Distributor id of this dongle.
	 */
	public int getDistributorID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleGetDistributorId(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets hardware id of this dongle.
	 * 
	 * @return Hardware id of this dongle.
	 */
	public int getHardwareID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleGetHardwareId(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Updates dongle with license from buffer.
	 * 
	 * @param buffer Buffer with license.
	 * @exception NullPointerException {@code buffer} is {@code null}.
	 */
	public void update(NBuffer buffer) {
		// The check comes before buffer.getHandle(), so a null argument fails here with a clear
		// message rather than inside the call.
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(NLicManDongleUpdateN(getHandle(), buffer.getHandle()));
	}

	/**
	 * Updates dongle with license from licensing server.
	 * 
	 * @param ticketInfo Ticket information.
	 * 
	 * @exception NullPointerException {@code ticketInfo} is {@code null}.
	 */
	public void updateOnline(NLicManDongleUpdateTicketInfo ticketInfo) {
		if (ticketInfo == null) {
			throw new NullPointerException("ticketInfo");
		}
		NResult.check(NLicManDongleUpdateOnline(getHandle(), ticketInfo.getHandle()));
	}

	/**
	 * Updates dongle with license from a licensing server. A dump is used to authenticate the update
	 * request.
	 * 
	 * @param ticketInfo Ticket information.
	 * @param dump A dongle dump, which can be received using {@link #dump()} method.
	 * 
	 * @exception NullPointerException {@code ticketInfo} or {@code dump} is {@code null}.
	 */
	public void updateOnline(NLicManDongleUpdateTicketInfo ticketInfo, NBuffer dump) {
		if (ticketInfo == null) {
			throw new NullPointerException("ticketInfo");
		}
		if (dump == null) {
			throw new NullPointerException("dump");
		}
		// Both arguments are validated before any native call, so a null argument never reaches
		// the dongle.
		NResult.check(NLicManDongleUpdateOnlineWithDumpN(getHandle(), ticketInfo.getHandle(), dump.getHandle()));
	}

	/**
	 * Gets dump of current dongle.
	 * 
	 * @return Binary data.
	 */
	public NBuffer dump() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManDongleDumpN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			// This uses the same ownership hand-off as nativeTypeOf: the reference goes to the
			// returned NBuffer, or is released if wrapping fails.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NLicManDongleTypeOf(HNObjectByReference rhValue);

	private static native int NLicManDongleGetLicenses(HNObject handle, PointerByReference rarhProductInfo, IntByReference rProductInfoCount);

	private static native int NLicManDongleGetDistributorId(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleGetHardwareId(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleUpdateN(HNObject handle, HNObject buf);

	private static native int NLicManDongleUpdateOnline(HNObject handle, HNObject ticketInfo);

	private static native int NLicManDongleUpdateOnlineWithDumpN(HNObject handle, HNObject ticketInfo, HNObject dump);

	private static native int NLicManDongleDumpN(HNObject handle, HNObjectByReference rhValue);

	static {
		// This runs on class load, binding the native methods before any instance or nativeTypeOf
		// call can use them.
		Native.register(NLicManDongle.class, NLicensing.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicManDongleTypeOf(rhValue);
			}
		}, NLicManDongle.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// With false, the wrapper adopts the handle as given and takes no extra reference.
				return new NLicManDongle(handle, false);
			}
		});
	}
}
