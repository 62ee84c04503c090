package com.pelnenor.devices;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.plugins.NPlugin;
import com.pelnenor.plugins.NPluginManager;
import com.pelnenor.plugins.NPluginModule;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Method;
import java.util.EnumSet;

/**
 * Manages devices.
 * <p>
 * <b>Remarks</b><br>
 * Use DeviceCollection property to determine connected devices.<br>
 * </p>
 *
 * @see NDevice
 */
public final class NDeviceManager extends NObject {
	
	static {
		// Binds this class's native methods to the device library. It must run first, because
		// everything below in this block ends up calling those natives.
		Native.register(NDeviceManager.class, NDevices.NATIVE_LIBRARY);
		// Registers how to get this class's native type and how to wrap a handle of that type. The
		// extra classes listed after the factory are passed to the type map together with this
		// registration.
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceManagerTypeOf(rhValue);
			}
		}, NDeviceManager.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for claimHandle, unlike the public constructor, which passes true
				// for a handle it has just created.
				return new NDeviceManager(handle, false);
			}
		}, NDevice.class, NPluginManager.class, NBiometricEngine.class);

		// Adds each NDMModuleV1Impl subtype's module to the shared plugin manager. A subtype
		// without a static moduleOf, or one whose module cannot be added, is skipped. A failure in
		// the type scan skips all of them, and class loading still completes.
		try {
	        for (Class<? extends NDMModuleV1Impl> moduleClass : NCore.getSubTypesOf(NDMModuleV1Impl.class)) {
	        	try {
	        		Method methodModuleOf = moduleClass.getDeclaredMethod("moduleOf");
	        		// moduleOf is static, so it is invoked with a null target.
	        		NPluginModule module = (NPluginModule) methodModuleOf.invoke(null);
	        		getPluginManager().getPlugins().add(module, null);
	        	} catch (Exception e) {		}
			}
        } catch (Exception e) {		}
	}

	/**
	 * An <b>NDeviceManager</b> collection providing access to connected devices.
	 * @see NDevice
	 */
	public static final class DeviceCollection extends NObjectReadOnlyCollection<NDevice> {
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			public ObjectToCollection() {
			}

			public Object transform(NObject target) {
				return ((NDeviceManager) target).getDevices();
			}
		}

		protected DeviceCollection(NDeviceManager owner) {
			super(NDevice.class, owner);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NDeviceManagerGetDevice(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NDeviceManagerGetDeviceCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NDevice> values, int valuesLength) {
			// This collection reports getAllOut support, so bulk reads are meant to use
			// getAllOutNative. This variant throws if it is ever reached.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// The native side allocates the handle array and reports its length through
			// rValueCount.
			return NDeviceManagerGetDevices(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NDeviceManagerAddDevicesCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NDeviceManagerRemoveDevicesCollectionChanged(hObject, hCallback);
		}

		/**
		 * Gets index of specified device in collection. If device is not in the collection then -1 is returned.
		 * @param id Device id.
		 * @return Index of the device, or -1.
		 */
		public int indexOf(String id) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hId = new NStringWrapper(id);
			try {
				// Throws if the native lookup fails. Otherwise the looked-up handle is used only
				// to find its position.
				NResult.check(NDeviceManagerGetDeviceByIdN(owner.getHandle(), hId.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					return indexOf(hValue);
				} finally {
					// Only the index leaves this method, so the handle's reference is dropped on
					// every path.
					NObject.unref(hValue);
				}
			} finally {
				// The native string is released whether or not the lookup succeeds.
				hId.dispose();
			}
		}

		/**
		 * Gets device that has specified id.
		 * @param id Device id.
		 * @return Device with the specified id.
		 */
		public NDevice get(String id) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hId = new NStringWrapper(id);
			try {
				NResult.check(NDeviceManagerGetDeviceByIdN(owner.getHandle(), hId.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					// The returned device takes over the handle. It is released here only when
					// wrapping fails.
					return NObject.fromHandle(hValue, true, true, NDevice.class);
				} catch (Throwable e) {
					NObject.unref(hValue);
					throw e;
				}
			} finally {
				hId.dispose();
			}
		}

		/**
		 * Determines whether device is in the collection.
		 * @param id Device id.
		 * @return  true if item is in the collection; otherwise, false.
		 */
		public boolean contains(String id) {
			// Relies on indexOf returning -1 for an id that is not in the collection.
			return indexOf(id) != -1;
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// The returned object takes over the handle; it is released here only on failure.
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Same handle ownership as nativeTypeOf, but for the device callback type.
	 */
	public static NType nDeviceManagerDeviceCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerDeviceCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * One collection per manager. getDevices always returns this same instance.
	 */
	private DeviceCollection devices = new DeviceCollection(this);

	private NDeviceManager(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/** 
	 * Creates new instance of this class.
	*/
	public NDeviceManager() {
		// create() yields a new handle that this object then owns, hence true.
		this(create(), true);
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerCreateEx(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Gets plugin manager associated with the device manager.
	 */
	public static NPluginManager getPluginManager() {
		// Static: the plugin manager does not depend on any NDeviceManager instance. The static
		// initializer uses it before any instance exists.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerGetPluginManager(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NPluginManager.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Checks if connect to device is supported by a plugin.
	 * @param plugin Plugin.
	 * @return True if plugin supports manual device connection, otherwise false.
	 */
	public static boolean isConnectToDeviceSupported(NPlugin plugin) {
		// Checked here so a null plugin fails before its handle is read.
		if (plugin == null) throw new NullPointerException("plugin");
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerIsConnectToDeviceSupported(plugin.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets function of manual device connection parameters.
	 * @param plugin Plugin.
	 * @return Gets array of parameters.
	 */
	public static NParameterDescriptor[] getConnectToDeviceParameters(NPlugin plugin) {
		if (plugin == null) throw new NullPointerException("plugin");
		PointerByReference rarhParameters = new PointerByReference();
		IntByReference rParameterCount = new IntByReference();
		NResult.check(NDeviceManagerGetConnectToDeviceParameters(plugin.getHandle(), rarhParameters, rParameterCount));
		Pointer arhParameters = rarhParameters.getValue();
		int parameterCount = rParameterCount.getValue();
		try {
			// The array wrapper takes over the native handle array and its count.
			NObjectArray<NParameterDescriptor> array = new NObjectArray<NParameterDescriptor>(NParameterDescriptor.class, arhParameters, parameterCount);
			// Clearing both values tells the finally block that ownership has moved. If the
			// wrapper is never built, the finally block releases the raw array. For example, a
			// count of 3 with a failed wrapper unrefs those 3 handles. After success it unrefs
			// nothing, because the count is 0.
			arhParameters = null;
			parameterCount = 0;
			return array.getObjectArray();
		} finally {
			unrefArray(arhParameters, parameterCount);
		}
	}

	/**
	 * Initializes device manager. All found devices will be in collection after initialization.
	 * @see #setBiometricEngine
	 */
	public void initialize() {
		// Per the class docs, found devices appear in getDevices() only after this call.
		NResult.check(NDeviceManagerInitialize(getHandle()));
	}

	/**
	 * Connects device to device manager using specified plugin.
	 * @param plugin Plugin.
	 * @param parameters Parameters for creating device.
	 * @return New device.
	 */
	public NDevice connectToDevice(NPlugin plugin, NPropertyBag parameters) {
		if (plugin == null) throw new NullPointerException("plugin");
		// Both arguments are required, since each handle is passed to the native call.
		if (parameters == null) throw new NullPointerException("parameters");
		HNObjectByReference rhDevice = new HNObjectByReference();
		// The new device is returned to the caller, which owns it from then on. As elsewhere, the
		// handle is released only if wrapping fails.
		NResult.check(NDeviceManagerConnectToDevice(getHandle(), plugin.getHandle(), parameters.getHandle(), rhDevice));
		HNObject hDevice = rhDevice.getValue();
		try {
			return NObject.fromHandle(hDevice, true, true, NDevice.class);
		} catch (Throwable e) {
			NObject.unref(hDevice);
			throw e;
		}
	}

	/**
	 * String overload with no null checks. Both strings go to the native call as they are. The
	 * wrappers are disposed in reverse order of creation, and each one is released even if a later
	 * step throws.
	 */
	public NDevice connectToDevice(String plugin, String parameters) {
		NStringWrapper hPlugin = new NStringWrapper(plugin);
		try {
			NStringWrapper hParameters = new NStringWrapper(parameters);
			try {
				HNObjectByReference rhDevice = new HNObjectByReference();
				NResult.check(NDeviceManagerConnectToDeviceWithStringN(getHandle(), hPlugin.getHandle(), hParameters.getHandle(), rhDevice));
				HNObject hDevice = rhDevice.getValue();
				try {
					return NObject.fromHandle(hDevice, true, true, NDevice.class);
				} catch (Throwable e) {
					NObject.unref(hDevice);
					throw e;
				}
			} finally {
				hParameters.dispose();
			}
		} finally {
			hPlugin.dispose();
		}
	}

	/**
	 * Disconnects specified device from device manager.
	 * @param device Device to disconnect.
	 */
	public void disconnectFromDevice(NDevice device) {
		if (device == null) throw new NullPointerException("device");
		NResult.check(NDeviceManagerDisconnectFromDevice(getHandle(), device.getHandle()));
	}

	/**
	 * Determines whether device manager is initialized.
	 * @return true if device manager is initialized; otherwise, false.
	 */
	public boolean isInitialized() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerIsInitialized(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets device types that will be managed.
	 * @return Device types that will be managed.
	 * @see NDeviceType
	 */
	public EnumSet<NDeviceType> getDeviceTypes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NDeviceManagerGetDeviceTypes(getHandle(), rValue));
		// The native value is a flag mask, which is turned back into a set of NDeviceType.
		return NDeviceType.getSet(rValue.getValue());
	}

	/**
	 * Sets device types that will be managed.
	 * @param value Device types that will be managed.
	 * @see NDeviceType
	 */
	public void setDeviceTypes(EnumSet<NDeviceType> value) {
		// A null set cannot be converted to a mask, so it is rejected before the native call.
		if (value == null) throw new NullPointerException();
		// The set is packed into a single int flag mask for the native side.
		NResult.check(NDeviceManagerSetDeviceTypes(getHandle(), NTypes.getValue(value)));
	}

	/**
	 * Determines whether devices are automatically added and removed from device manager.
	 * @return true if devices are automatically added and removed from device manager; otherwise, false.
	 * @see #setBiometricEngine
	 */
	public boolean isAutoPlug() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerGetAutoPlug(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets whether devices are automatically added and removed from device manager.
	 * @param value true if devices are automatically added and removed from device manager; otherwise, false.
	 * @see #setBiometricEngine
	 */
	public void setAutoPlug(boolean value) {
		NResult.check(NDeviceManagerSetAutoPlug(getHandle(), value));
	}

	/**
	 * Gets NBiometricEngine to be used with devices.
	 * @return Nbiometric engine to be used with devices.
	 * @see NBiometricEngine
	 */
	public NBiometricEngine getBiometricEngine() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerGetBiometricEngine(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The returned engine wraps the handle. The handle is released here only if wrapping
			// fails.
			return NObject.fromHandle(hValue, true, true, NBiometricEngine.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Sets NBiometricEngine to be used with devices.
	 * @param value Nbiometric engine to be used with devices.
	 * @see NBiometricEngine
	 */
	public void setBiometricEngine(NBiometricEngine value) {
		// The value is passed by handle, so the native side uses the same engine object as the
		// caller.
		NResult.check(NDeviceManagerSetBiometricEngine(getHandle(), toHandle(value)));
	}

	/**
	 * Gets a device collection containing available devices.
	 */
	public DeviceCollection getDevices() {
		// Queries made through this collection reflect the current native device list rather than
		// a snapshot.
		return devices;
	}

	private static native int NDeviceManagerTypeOf(HNObjectByReference rhValue);

	private static native int NDeviceManagerDeviceCallbackTypeOf(HNObjectByReference rhValue);

	private static native int NDeviceManagerCreateEx(HNObjectByReference rhValue);

	private static native int NDeviceManagerInitialize(HNObject handle);

	private static native int NDeviceManagerConnectToDevice(HNObject handle, HNObject plugin, HNObject parameters, HNObjectByReference rhDevice);

	private static native int NDeviceManagerConnectToDeviceWithStringN(HNObject handle, HNString plugin, HNString parameters, HNObjectByReference rhDevice);

	private static native int NDeviceManagerDisconnectFromDevice(HNObject handle, HNObject device);

	private static native int NDeviceManagerIsInitialized(HNObject handle, BooleanByReference rValue);

	private static native int NDeviceManagerGetDeviceCount(HNObject handle, IntByReference rValue);

	private static native int NDeviceManagerGetDeviceTypes(HNObject handle, IntByReference rValue);

	private static native int NDeviceManagerSetDeviceTypes(HNObject handle, int value);

	private static native int NDeviceManagerGetAutoPlug(HNObject handle, BooleanByReference rValue);

	private static native int NDeviceManagerSetAutoPlug(HNObject handle, boolean value);

	private static native int NDeviceManagerGetBiometricEngine(HNObject handle, HNObjectByReference rhValue);

	private static native int NDeviceManagerSetBiometricEngine(HNObject handle, HNObject value);

	private static native int NDeviceManagerGetDevice(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NDeviceManagerGetDevices(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NDeviceManagerGetDeviceByIdN(HNObject handle, HNString id, HNObjectByReference rhValue);

	private static native int NDeviceManagerAddDevicesCollectionChanged(HNObject handle, HNCallback callback);

	private static native int NDeviceManagerRemoveDevicesCollectionChanged(HNObject handle, HNCallback callback);

	private static native int NDeviceManagerGetPluginManager(HNObjectByReference rhValue);

	private static native int NDeviceManagerIsConnectToDeviceSupported(HNObject plugin, BooleanByReference rValue);

	private static native int NDeviceManagerGetConnectToDeviceParameters(HNObject plugin, PointerByReference rarhParameters, IntByReference rParameterCount);

}
