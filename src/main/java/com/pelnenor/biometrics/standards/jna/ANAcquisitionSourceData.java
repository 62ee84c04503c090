/*
 * Converts between an ANAcquisitionSource value and a native structure holding a type code and
 * three string handles. doSetObject builds the native content from the Java value's fields,
 * doGetObject reads it back, and doDisposeContent frees it through the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAcquisitionSource;
import com.pelnenor.biometrics.standards.ANAcquisitionSourceType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAcquisitionSourceData extends NStructure<ANAcquisitionSource> {

	static {
		Native.register(ANAcquisitionSourceData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANAcquisitionSourceDispose(pValue));
	}

	public ANAcquisitionSourceData() {
		// The layout is one int padded to pointer width, followed by three pointers: with 8-byte
		// pointers that is 8 - 4 + 4 = 8 for the int slot plus 3 × 8, so 32 bytes; with 4-byte
		// pointers it is 16.
		super(Pointer.SIZE - 4 + 4 + Pointer.SIZE + Pointer.SIZE + Pointer.SIZE);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAcquisitionSource doGetObject() {
		// The type code is read from offset 0 and the strings from pointer-sized slots starting at
		// Pointer.SIZE, matching the layout sized in the constructor.
		return new ANAcquisitionSource(ANAcquisitionSourceType.get(getInt(0)),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE - 4 + 4))),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE - 4 + 4 + Pointer.SIZE))),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE - 4 + 4 + Pointer.SIZE + Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANAcquisitionSource value) {
		// Each wrapper gets its own try, so each one is disposed, in reverse order, even if a
		// later wrapper or the native create call throws.
		NStringWrapper hAnalogToDigital = new NStringWrapper(value.analogToDigital);
		try {
			NStringWrapper hRadioTransmissionFormat = new NStringWrapper(value.radioTransmissionFormat);
			try {
				NStringWrapper hSpecialCharacteristics = new NStringWrapper(value.specialCharacteristics);
				try {
					NResult.check(ANAcquisitionSourceCreateN(value.acquisitionSourceType.getValue(), hAnalogToDigital.getHandle(), hRadioTransmissionFormat.getHandle(), hSpecialCharacteristics.getHandle(), this));
				} finally {
					hSpecialCharacteristics.dispose();
				}
			} finally {
				hRadioTransmissionFormat.dispose();
			}
		} finally {
			hAnalogToDigital.dispose();
		}
	}

	private native static int ANAcquisitionSourceDispose(Pointer pValue);

	private native static int ANAcquisitionSourceCreateN(int acquisitionSourceType, HNString analogToDigital, HNString radioTransmissionFormat, HNString specialCharacteristics, ANAcquisitionSourceData pValue);
}
