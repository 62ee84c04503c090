/*
 * Stores a domain name and a version as two public strings and ties the class to its native
 * structure type. The static block binds the native query and registers the class with NTypeMap
 * next to ANDomainData. nativeTypeOf turns the native type handle into an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANDomainData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANDomain {

	/**
	 * Gets the NType associated with this NType class.
	 *
	 * @return The NType associated with this NType class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANDomainTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public String name;

	public String version;

	public ANDomain() {
		// Both fields start as null, because the no-argument constructor sets no default text.
		this(null, null);
	}

	/**
	 * The strings are kept as given, with no trimming and no null check.
	 */
	public ANDomain(String name, String version) {
		this.name = name;
		this.version = version;
	}

	private static native int ANDomainTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(ANDomain.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANDomainTypeOf(rhValue);
			}

		}, ANDomain.class, ANDomainData.class);
	}

}
