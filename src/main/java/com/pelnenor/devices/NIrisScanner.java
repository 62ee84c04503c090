/*
 * Wraps a native iris scanner, registering its natives and a type-map entry at class load, with
 * NImage.class passed as an extra type-map argument. nativeTypeOf converts the native type handle
 * into an NType and unrefs it if conversion fails. getSupportedPositions calls native code twice:
 * once with a null buffer to learn the count, then again to fill a buffer of that size.
 */
package com.pelnenor.devices;

import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NIrisScanner extends NBiometricDevice {

	private static final class NIrisScannerTypeOfCallback implements NCore.NativeTypeOf {

		public int typeOf(HNObjectByReference rhValue) {
			return NIrisScannerTypeOf(rhValue);
		}
	}

	private static final class NIrisScannerFromHandleCallback implements NObject.FromHandle {

		public NObject fromHandle(HNObject handle) {
			return new NIrisScanner(handle, false);
		}
	}

	static {
		Native.register(NIrisScanner.class, NDevices.NATIVE_LIBRARY);

		NTypeMap.add(new NIrisScannerTypeOfCallback(), NIrisScanner.class,
				new NIrisScannerFromHandleCallback(), NImage.class);
	}

	public static NType nativeTypeOf() {
		int result;
		HNObjectByReference rhValue = new HNObjectByReference();
		result = NIrisScannerTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = null;
		NType value = null;
		try {
			hValue = rhValue.getValue();
			value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	private NIrisScanner(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final NEPosition[] getSupportedPositions() {
		int result;
		int length;

		// First call queries the number of positions
		result = NIrisScannerGetSupportedPositions(getHandle(), null, 0);
		// The checked result doubles as the count of positions and sizes the native enum buffer
		// below.
		length = NResult.check(result);
		NEnumArray<NEPosition> p = new NEnumArray<NEPosition>(NEPosition.class, length);
		try {
			result = NIrisScannerGetSupportedPositions(getHandle(), p, p.length());
			// The array is built from the count returned by this second call, not from the buffer
			// size, so a buffer of 4 with 2 entries filled yields a 2-element array.
			length = NResult.check(result);
			return p.getObjectArray(length);
		} finally {
			// Frees the native buffer whether conversion succeeds or throws.
			p.dispose();
		}
	}

	private static native int NIrisScannerTypeOf(HNObjectByReference rhValue);

	private static native int NIrisScannerGetSupportedPositions(HNObject handle, NEnumArray<NEPosition> p, int length);

}
