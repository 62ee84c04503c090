/*
 * Mirrors the native fingerprint segmentation status codes 0 to 3 as Java constants. Class loading
 * binds the native type query through JNA and registers the enum with NTypeMap. nativeTypeOf wraps
 * the type descriptor that query returns as an NType, and get converts a raw int status back to a
 * constant through a lookup map filled at class load.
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

public enum BDIFFPSegmentationStatus implements NEnum {
    UNKNOWN(0x00000000),
    SUCCESSFUL(0x00000001),
    MULTI_FINGER_IMPRESSION(0x00000002),
    FAILED(0x00000003);

    static {
		Native.register(BDIFFPSegmentationStatus.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPSegmentationStatusTypeOf(rhValue);
			}
		}, BDIFFPSegmentationStatus.class);
	}

    public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native query fills rhValue as an out-parameter, and NResult.check examines its
		// returned status code before the handle is read.
		NResult.check(BdifFPSegmentationStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.<NType>fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Runs on both paths: after a successful wrap it receives null, while if fromHandle
			// throws, the handle is still held in the local and goes to unref.
			NObject.unref(hValue);
		}
	}

	private static final Map<Integer, BDIFFPSegmentationStatus> lookup = NTypes.<BDIFFPSegmentationStatus>getEnumMap(BDIFFPSegmentationStatus.class);

	public static BDIFFPSegmentationStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

    private int value;

    private BDIFFPSegmentationStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    // ===========================================================
    // Native methods.
    // ===========================================================

    private static native int BdifFPSegmentationStatusTypeOf(HNObjectByReference rhValue);
}
