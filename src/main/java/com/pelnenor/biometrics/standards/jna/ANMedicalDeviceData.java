/*
 * Converts an ANMedicalDevice to and from a native structure of six string handles, stored in this
 * order at consecutive Pointer.SIZE offsets: device type, manufacturer, make, model, serial number
 * and comment. The Java side never writes the slots itself; the native create function fills them
 * from temporary string wrappers. doGetObject reads each handle back into a Java string, and
 * doDisposeContent passes the structure to the native dispose routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMedicalDevice;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANMedicalDeviceData extends NStructure<ANMedicalDevice> {

	static {
		Native.register(ANMedicalDeviceData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANMedicalDeviceCreateN(HNString deviceType, HNString deviceManufacturer, HNString deviceMake, HNString deviceModel, HNString deviceSerialNumber, HNString comment, ANMedicalDeviceData structure);
	private static native int ANMedicalDeviceDispose(Pointer pointer);

	public ANMedicalDeviceData() {
		// This is 48 bytes with 8-byte pointers and 24 bytes with 4-byte pointers.
		super(6 * Pointer.SIZE);
	}

	/**
	 * This method can release the content behind any raw pointer without a wrapper instance, and
	 * its status code is checked with NResult.check.
	 */
	public static void dispose(Pointer pValue) {
		NResult.check(ANMedicalDeviceDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANMedicalDevice doGetObject() {
		// The comment handle is the last slot, at 5 × Pointer.SIZE, which is offset 40 with 8-byte
		// pointers.
		return new ANMedicalDevice(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Pointer.SIZE))), NTypes.toString(new HNString(getPointer(Pointer.SIZE + Pointer.SIZE))), NTypes.toString(new HNString(getPointer(Pointer.SIZE + Pointer.SIZE + Pointer.SIZE))), NTypes.toString(new HNString(getPointer(Pointer.SIZE + Pointer.SIZE + Pointer.SIZE + Pointer.SIZE))), NTypes.toString(new HNString(getPointer(Pointer.SIZE + Pointer.SIZE + Pointer.SIZE + Pointer.SIZE + Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANMedicalDevice value) {
		// Six nested try/finally blocks free the wrappers in reverse order of creation. For
		// example, if the fourth wrapper fails to construct, the first three are still disposed.
		NStringWrapper hDeviceType = new NStringWrapper(value.deviceType);
		try {
			NStringWrapper hDeviceManufacturer = new NStringWrapper(value.deviceManufacturer);
			try {
				NStringWrapper hDeviceMake = new NStringWrapper(value.deviceMake);
				try {
					NStringWrapper hDeviceModel = new NStringWrapper(value.deviceModel);
					try {
						NStringWrapper hDeviceSerialNumber = new NStringWrapper(value.deviceSerialNumber);
						try {
							NStringWrapper hComment = new NStringWrapper(value.comment);
							try {
								NResult.check(ANMedicalDeviceCreateN(hDeviceType.getHandle(), hDeviceManufacturer.getHandle(), hDeviceMake.getHandle(), hDeviceModel.getHandle(), hDeviceSerialNumber.getHandle(), hComment.getHandle(), this));
							} finally {
								hComment.dispose();
							}
						} finally {
							hDeviceSerialNumber.dispose();
						}
					} finally {
						hDeviceModel.dispose();
					}
				} finally {
					hDeviceMake.dispose();
				}
			} finally {
				hDeviceManufacturer.dispose();
			}
		} finally {
			hDeviceType.dispose();
		}
	}

}
