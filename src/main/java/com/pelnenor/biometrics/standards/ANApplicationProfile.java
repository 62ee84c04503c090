/*
 * Holds an application profile as three public strings: organization, profile name and version.
 * Loading the class binds its native type function and registers the class with NTypeMap as a
 * structure paired with ANApplicationProfileData. nativeTypeOf returns that native type as an
 * NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANApplicationProfileData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANApplicationProfile {

	private static native int ANApplicationProfileTypeOf(HNObjectByReference rhValue);
	static {
		Native.register(ANApplicationProfile.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANApplicationProfileTypeOf(rhValue);
			}
		}, ANApplicationProfile.class, ANApplicationProfileData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANApplicationProfileTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On success hValue is cleared, so the finally block leaves the handle to the returned
			// object; if this call throws, the finally block releases it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public String organization;
	public String profileName;
	public String version;

	public ANApplicationProfile() {
		// All three strings default to null.
		this(null, null, null);
	}

	public ANApplicationProfile(String organization, String profileName, String version) {
		this.organization = organization;
		this.profileName = profileName;
		this.version = version;
	}

}
