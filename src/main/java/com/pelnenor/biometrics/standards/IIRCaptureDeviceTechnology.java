/*
 * Enumerates the capture device technologies with fixed integers, UNDEFINED as 0 and CMOSCCD as 1,
 * each returned by getValue. The static block binds the native type function and registers the
 * enum with NTypeMap, and nativeTypeOf wraps that native type as an NType. get turns a native
 * integer back into a constant.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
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

/**
 * Specifies type of capture device technology.
 */
public enum IIRCaptureDeviceTechnology implements NEnum {

	UNDEFINED(0),
	CMOSCCD(1);

	/**
	 * Built once from the constants' values. Only get reads it.
	 */
	private static final Map<Integer, IIRCaptureDeviceTechnology> lookup = NTypes.getEnumMap(IIRCaptureDeviceTechnology.class);

	private int value;

	static {
		Native.register(IIRCaptureDeviceTechnology.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference phValue) {
				return IirCaptureDeviceTechnologyTypeOf(phValue);
			}
		}, com.pelnenor.biometrics.standards.IIRCaptureDeviceTechnology.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(IirCaptureDeviceTechnologyTypeOf(hType));
		HNObject _hType = hType.getValue();
		try {
			NType value = NObject.fromHandle(_hType, true, true, NType.class);
			_hType = null;
			return value;
		} finally {
			NObject.unref(_hType);
		}
	}

	/**
	 * Resolves the integer through the lookup map by way of NTypes.getEnum. For example, 1
	 * resolves to CMOSCCD.
	 */
	public static IIRCaptureDeviceTechnology get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private IIRCaptureDeviceTechnology(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	private static native int IirCaptureDeviceTechnologyTypeOf(HNObjectByReference phType);
}
