/*
 * Exposes the licensing library's global operations as static Java methods, each forwarding to a
 * JNA direct-mapped native function and passing its int result code through NResult. Strings cross
 * the boundary as native string handles: outgoing text is wrapped in NStringWrapper and disposed
 * after the call, and returned handles are converted with NTypes.toString and then freed. Object
 * results such as dongles and ticket info come back as native handles that are wrapped through
 * fromHandle, and the handle is released if wrapping fails. The static initializer must run before
 * any native method is called, since it binds them and registers the type with NTypeMap.
 */
package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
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
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

/**
 * The constructor is private, so instances come only from the factory registered below; every
 * operation shown here is static.
 */
public final class NLicenseManager extends NObject {

	private static native int NLicenseManagerTypeOf(HNObjectByReference rhValue);

	static {
		// Binds every private static native method in this class to the licensing library; calling
		// any of them before this runs would fail with an UnsatisfiedLinkError.
		Native.register(NLicenseManager.class, NLicensing.NATIVE_LIBRARY);

		// Registers the native type query and a factory that wraps incoming handles with
		// claimHandle false, together with the dongle, product-info, ticket-info and license-type
		// classes passed after it.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseManagerTypeOf(rhValue);
			}
		}, NLicenseManager.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NLicenseManager(handle, false);
			}
		}, NLicManDongle.class, NLicenseProductInfo.class, NLicManDongleUpdateTicketInfo.class, NLicenseType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The result code is checked before the handle is read, so a failing query never leaves a
		// handle to wrap.
		NResult.check(NLicenseManagerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType result = fromHandle(hValue, true, true, NType.class);
			// The wrapper now owns the handle; it is released only on failure
			hValue = null;
			return result;
		} finally {
			// If fromHandle threw, hValue still holds the handle and is unreferenced here.
			unref(hValue);
		}
	}

	private NLicenseManager(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int NLicManInitialize();

	public static void initialize() {
		NResult.check(NLicManInitialize());
	}

	private static native int NLicManGetProductIds(PointerByReference rarProductIds);

	public static int[] getProductIDs() {
		PointerByReference productIdsRef = new PointerByReference();
		// The out-pointer is null on this first call, so nothing can be filled; the return value
		// is checked as a result code and then used as the array length.
		int count = NLicManGetProductIds(null);
		NResult.check(count);
		// The second call hands back a native buffer; for a count of 3, getIntArray reads 12 bytes
		// starting at offset 0.
		NResult.check(NLicManGetProductIds(productIdsRef));
		Pointer productIds = productIdsRef.getValue();
		try {
			return productIds.getIntArray(0, count);
		} finally {
			// The buffer is freed even if reading throws, since getIntArray copies the values into
			// a Java array.
			NCore.free(productIds);
		}
	}

	private static native int NLicManIsLicenseTypeSupported(int productId, int nLicenseType, BooleanByReference rValue);

	public static boolean isLicenseTypeSupported(int productId, NLicenseType licenseType) {
		// This check gives the argument a name; without it, licenseType.getValue() would throw
		// with no name attached.
		if (licenseType == null) throw new NullPointerException("licenseType");
		BooleanByReference rValue = new BooleanByReference();
		// The enum crosses as its int value; for example, CONCURRENT is passed as 1.
		NResult.check(NLicManIsLicenseTypeSupported(productId, licenseType.getValue(), rValue));
		return rValue.getValue();
	}

	private static native int NLicManGetShortProductNameForProductInfoN(HNObject hProductInfo,
			HNStringByReference rhValue);

	public static String getShortProductName(NLicenseProductInfo productInfo) {
		if (productInfo == null) throw new NullPointerException("productInfo");
		HNStringByReference rhValue = new HNStringByReference();
		// The string handle is freed in the finally block even if conversion throws; if the check
		// fails, that block is never entered.
		NResult.check(NLicManGetShortProductNameForProductInfoN(productInfo.getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	private static native int NLicManGetShortProductNameN(int productId, int nLicenseType, HNStringByReference rhValue);

	/**
	 * Gives the same result as the product-info overload, but the product is named by its ID and
	 * license type instead of by a handle.
	 */
	public static String getShortProductName(int productId, NLicenseType licenseType) {
		if (licenseType == null) throw new NullPointerException("licenseType");
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGetShortProductNameN(productId, licenseType.getValue(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	private static native int NLicManGetLongProductNameForProductInfoN(HNObject hProductInfo, HNStringByReference rhValue);

	public static String getLongProductName(NLicenseProductInfo productInfo) {
		if (productInfo == null) throw new NullPointerException("productInfo");
		HNStringByReference rhValue = new HNStringByReference();
		// This uses the same convert-then-free pattern as the short-name getters.
		NResult.check(NLicManGetLongProductNameForProductInfoN(productInfo.getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	private static native int NLicManGetLongProductNameN(int productId, int nLicenseType, HNStringByReference rhValue);

	public static String getLongProductName(int productId, NLicenseType licenseType) {
		if (licenseType == null) throw new NullPointerException("licenseType");
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGetLongProductNameN(productId, licenseType.getValue(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	private static native int NLicManGenerateLicenseN(HNString hSubjectId, IntByReference rnProductId,
			IntByReference rnLicenseType, HNStringByReference rhLicense);

	private static native int NLicManGenerateSerialN(int productId, int nLicenseType, IntByReference rnCount,
			HNStringByReference rhSerial);

	private static native int NLicManGetLicenseDataN(HNString hLicense, IntByReference rnProductId,
			IntByReference rnLicenseType, IntByReference rnLicenseCount);

	private static native int NLicManGetWritableStoragePath(HNStringByReference rhValue);

	public static String getWritableStoragePath() {
		HNStringByReference rhValue = new HNStringByReference();
		// Each string getter owns the returned handle and must free it after copying it into a
		// Java String.
		NResult.check(NLicManGetWritableStoragePath(rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	private static native int NLicManSetWritableStoragePathN(HNString hStoragePath);

	public static void setWritableStoragePathN(String value) {
		// The Java string is copied into a native string handle that lives only for this call; it
		// is disposed whether or not the native call succeeds.
		NStringWrapper hStoragePath = new NStringWrapper(value);
		try {
			NResult.check(NLicManSetWritableStoragePathN(hStoragePath.getHandle()));
		} finally {
			hStoragePath.dispose();
		}
	}

	private static native int NLicManGetProxyHost(HNStringByReference rhValue);

	public static String getProxyHost() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGetProxyHost(rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	private static native int NLicManSetProxyHostN(HNString hProxyHost);

	public static void setProxyHostN(String value) {
		// This is the same wrap, call and dispose sequence as setWritableStoragePathN.
		NStringWrapper hSubjectId = new NStringWrapper(value);
		try {
			NResult.check(NLicManSetProxyHostN(hSubjectId.getHandle()));
		} finally {
			hSubjectId.dispose();
		}
	}

	private static native int NLicManGetProxyPort(IntByReference rhPort);

	public static int getProxyPort() {
		IntByReference rhPort = new IntByReference();
		NResult.check(NLicManGetProxyPort(rhPort));
		return rhPort.getValue();
	}

	private static native int NLicManSetProxyPort(int value);

	public static void setProxyPort(int value) {
		NResult.check(NLicManSetProxyPort(value));
	}

	private static native int NLicManFindFirstDongle(HNObjectByReference rhValue);

	public static NLicManDongle findFirstDongle() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManFindFirstDongle(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Ownership of the handle passes to the dongle wrapper on success; if wrapping throws,
			// the finally block unreferences it.
			NLicManDongle result = fromHandle(hValue, NLicManDongle.class);
			// The wrapper now owns the handle; it is released only on failure
			hValue = null;
			return result;
		} finally {
			unref(hValue);
		}
	}

	private static native int NLicManFindNextDongle(HNObjectByReference rhValue);

	public static NLicManDongle findNextDongle() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManFindNextDongle(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The returned handle gets the same ownership handling as in findFirstDongle.
			NLicManDongle result = fromHandle(hValue, NLicManDongle.class);
			// The wrapper now owns the handle; it is released only on failure
			hValue = null;
			return result;
		} finally {
			unref(hValue);
		}
	}

	private static native int NLicManGetUpdateTicketInfoN(HNString hTicketNumber, HNObjectByReference rhValue);

	public static NLicManDongleUpdateTicketInfo getUpdateTicketInfo(String ticketNumber) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hTicketNumber = new NStringWrapper(ticketNumber);
		try {
			// The result code passes through checkUnchecked, then checkIO, then checkAll,
			// innermost first; the method declares IOException for this chain.
			NResult.checkAll(
					NResult.checkIO(
							NResult.checkUnchecked(
									NLicManGetUpdateTicketInfoN(hTicketNumber.getHandle(), rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				NLicManDongleUpdateTicketInfo result = fromHandle(hValue, NLicManDongleUpdateTicketInfo.class);
				// The wrapper now owns the handle; it is released only on failure
				hValue = null;
				return result;
			} finally {
				// The nested finally blocks release resources in order: the result handle only if
				// wrapping failed, then the ticket-number string in every case, including when a
				// check throws.
				unref(hValue);
			}
		} finally {
			hTicketNumber.dispose();
		}
	}

}
