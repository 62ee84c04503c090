/*
 * Maps the integer status codes returned by enrollment and verification to named constants. It
 * also registers the enum with the native type map so the library can resolve its native type.
 */
package com.pelnenor.biometrics.ffv;

import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum NFFVStatus

implements NEnum {

	NONE(0),

	TEMPLATE_CREATED(1),

	NO_SCANNER(2),

	SCANNER_TIMEOUT(3),

	USER_CANCELLED(4),

	QUALITY_CHECK_FAILED(100);

	/**
	 * This works because enum constants are created before other static fields, so getEnumMap sees
	 * all six of them. get depends on this map being filled.
	 */
	private static final Map<Integer, NFFVStatus> lookup = NTypes.getEnumMap(NFFVStatus.class);

	static {
		Native.register(NFFVStatus.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NffvStatusTypeOf(rhValue);
			}

		}, NFFVStatus.class);
	}

	/**
	 * Returns the native type of this class.
	 *
	 * @return The native type.
	 * @see NType
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NffvStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Looks the code up in the map built from the constants' values; for example, NffvEnrollEx
	 * writing 3 yields SCANNER_TIMEOUT.
	 */
	public static NFFVStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NFFVStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private native static int NffvStatusTypeOf(HNObjectByReference rhValue);

}
