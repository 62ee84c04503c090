/*
 * Converts an ANImageSourceType to and from a native structure that holds a source type code and a
 * vendor string handle. Writing goes through the native create function, and disposal goes through
 * the native dispose routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANImageSourceType;
import com.pelnenor.biometrics.standards.BDIFImageSourceType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANImageSourceTypeData extends NStructure<ANImageSourceType> {

	static {
		Native.register(ANImageSourceTypeData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANImageSourceTypeCreateN(int value, HNString vendorValue, ANImageSourceTypeData structure);
	private static native int ANImageSourceTypeDispose(Pointer pointer);

	public ANImageSourceTypeData() {
		// The int at offset 0 is padded to a pointer boundary before the handle. With 8-byte
		// pointers the structure is 16 bytes and the handle sits at 8; with 4-byte pointers it is
		// 8 bytes and the handle sits at 4.
		super(Pointer.SIZE - 4 + 4 + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANImageSourceTypeDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANImageSourceType doGetObject() {
		return new ANImageSourceType(BDIFImageSourceType.get(getInt(0)), NTypes.toString(new HNString(getPointer(Pointer.SIZE - 4 + 4))));
	}

	@Override
	protected void doSetObject(ANImageSourceType value) {
		if (value.value == null) throw new NullPointerException("value is null");
		// The wrapper is disposed once the native call returns or fails.
		NStringWrapper hVendorValue = new NStringWrapper(value.vendorValue);
		try {
			NResult.check(ANImageSourceTypeCreateN(value.value.getValue(), hVendorValue.getHandle(), this));
		} finally {
			hVendorValue.dispose();
		}
	}

}
