/*
 * Wraps a native product-info object and reads its ID, license type, OS families and license
 * count. Each getter passes this object's handle to a native query and checks the result code
 * before reading the out-value. Instances come only from the factory registered in the static
 * block, since the constructor is private.
 */
package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NOSFamily;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;

public final class NLicenseProductInfo extends NObject {

	private static native int NLicenseProductInfoTypeOf(HNObjectByReference rhValue);

	static {
		// This must run before any native query in this class, including the one used by
		// nativeTypeOf.
		Native.register(NLicenseProductInfo.class, NLicensing.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseProductInfoTypeOf(rhValue);
			}
		}, NLicenseProductInfo.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles arriving from the library become product infos here, with claimHandle
				// false.
				return new NLicenseProductInfo(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseProductInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType result = fromHandle(hValue, true, true, NType.class);
			// The wrapper now owns the handle; it is released only on failure
			hValue = null;
			return result;
		} finally {
			unref(hValue);
		}
	}

	private NLicenseProductInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int NLicenseProductInfoGetId(HNObject hProductInfo, IntByReference rValue);

	public int getID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseProductInfoGetId(getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int NLicenseProductInfoGetLicenseType(HNObject hProductInfo, IntByReference rValue);

	public NLicenseType getLicenseType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseProductInfoGetLicenseType(getHandle(), rValue));
		// Converts the native int to an NLicenseType constant through its lookup map.
		return NLicenseType.get(rValue.getValue());
	}

	private static native int NLicenseProductInfoGetOSFamily(HNObject hProductInfo, IntByReference rValue);

	public EnumSet<NOSFamily> getOSFamily() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseProductInfoGetOSFamily(getHandle(), rValue));
		// The single int is turned into a set, so one product can report more than one OS family.
		return NOSFamily.getSet(rValue.getValue());
	}

	private static native int NLicenseProductInfoGetLicenseCount(HNObject hProductInfo, IntByReference rValue);

	public int getLicenseCount() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseProductInfoGetLicenseCount(getHandle(), rValue));
		return rValue.getValue();
	}

}
