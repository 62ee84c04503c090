/*
 * Binds a BDIFFPExtendedData to a native structure holding a short code at offset 0 and a buffer
 * pointer at offset 2, which the native library fills and frees. Reading wraps the stored pointer
 * in an NBuffer handle. Writing hands the code and the buffer's handle to a native create call
 * that fills this structure, and disposing calls the native dispose on the same memory.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.BDIFFPExtendedData;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class BDIFFPExtendedDataData extends NStructure<BDIFFPExtendedData> {

	static {
		Native.register(BDIFFPExtendedDataData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int BdifFPExtendedDataDispose(Pointer pValue);

	private static native int BdifFPExtendedDataCreateN(int code, HNObject data, BDIFFPExtendedDataData pExtendedData);

	public static void dispose(Pointer pValue) {
		NResult.check(BdifFPExtendedDataDispose(pValue));
	}

	public BDIFFPExtendedDataData() {
		super(2 + Pointer.SIZE);
	}

	@Override
	protected void doDisposeContent() {
		// Passes this structure's own memory, so the native side releases what its create call
		// stored here.
		dispose(this);
	}

	@Override
	protected BDIFFPExtendedData doGetObject() {
		return new BDIFFPExtendedData(getShort(0), NBuffer.fromHandle(new HNObject(getPointer(2)), NBuffer.class));
	}

	@Override
	protected void doSetObject(BDIFFPExtendedData value) {
		if (value == null) throw new NullPointerException("value");
		if (value.data == null) throw new NullPointerException("data");
		NResult.check(BdifFPExtendedDataCreateN(value.code, value.data.getHandle(), this));
	}

}
