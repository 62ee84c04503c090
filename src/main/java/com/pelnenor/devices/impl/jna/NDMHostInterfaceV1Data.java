/*
 * Maps a native table of six host callbacks onto Java. The constructor overlays the structure on
 * existing native memory at the given pointer and reads it, so each function-pointer slot becomes
 * a callback object. It then registers a thread initializer on each of those callbacks through
 * NTypes. JNA lays the slots out in the order returned by getFieldOrder, so that list must match
 * the native table. The nested interfaces give the signature each slot is called through, and each
 * returns an int.
 */
package com.pelnenor.devices.impl.jna;

import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public final class NDMHostInterfaceV1Data extends Structure {

	public NDMHostInterfaceV1Data(Pointer pValue) {
		// useMemory has to come before read, or read would fill the fields from memory the
		// structure allocated for itself instead of from pValue.
		useMemory(pValue);
		read();
		// The callback fields stay null until read has run, so the initializers can only be set
		// after it.
		NTypes.setCallbackThreadInitializer(isDriverLoaded);
		NTypes.setCallbackThreadInitializer(addDevice);
		NTypes.setCallbackThreadInitializer(loseDevice);
		NTypes.setCallbackThreadInitializer(removeDevice);
		NTypes.setCallbackThreadInitializer(devicePropertyChanged);
		NTypes.setCallbackThreadInitializer(isDevicePresent);
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("isDriverLoaded", "addDevice", "loseDevice", "removeDevice", "devicePropertyChanged", "isDevicePresent");
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		isDriverLoaded.getClass();
		addDevice.getClass();
		loseDevice.getClass();
		removeDevice.getClass();
		devicePropertyChanged.getClass();
		isDevicePresent.getClass();
	}

	public static interface NDMHostInterfaceV1IsDriverLoaded extends NCallback {
		int invoke(HNString hDriverName, BooleanByReference pIsLoaded);
	}

	public static interface NDMHostInterfaceV1AddDevice extends NCallback {
		int invoke(Pointer hContext, Pointer hDevice, Pointer hUserData);
	}

	public static interface NDMHostInterfaceV1LoseDevice extends NCallback {
		int invoke(Pointer hContext, Pointer hDevice, Pointer hUserData);
	}

	public static interface NDMHostInterfaceV1RemoveDevice extends NCallback {
		int invoke(Pointer hContext, Pointer hDevice, Pointer hUserData);
	}

	public static interface NDMHostInterfaceV1DevicePropertyChanged extends NCallback {
		int invoke(Pointer hContext, Pointer hDevice, HNString hPropertyName, Pointer hPropertyValue);
	}

	public static interface NDMHostInterfaceV1IsDevicePresent extends NCallback {
		int invoke(HNString hDriverName, HNString hClass, HNString hPath, BooleanByReference pIsPresent);
	}

	public NDMHostInterfaceV1IsDriverLoaded isDriverLoaded;
	public NDMHostInterfaceV1AddDevice addDevice;
	public NDMHostInterfaceV1LoseDevice loseDevice;
	public NDMHostInterfaceV1RemoveDevice removeDevice;
	public NDMHostInterfaceV1DevicePropertyChanged devicePropertyChanged;
	public NDMHostInterfaceV1IsDevicePresent isDevicePresent;
}
