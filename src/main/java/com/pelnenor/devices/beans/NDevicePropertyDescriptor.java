/*
 * Wraps a native device property descriptor whose get, set and reset operations are served by a
 * Java listener. The public constructor calls create, which turns every argument into a native
 * wrapper, builds three callback handles bound to the listener, calls the native create function
 * and returns the new handle. When native code later invokes a callback, the callback recovers the
 * listener from its parameter pointer, wraps the device and any value array, and dispatches an
 * event. Any throwable is turned into an error code, and 0 means success.
 */
package com.pelnenor.devices.beans;

import com.pelnenor.beans.NCustomPropertyDescriptor;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.beans.event.NDevicePropertyDescriptorEvent;
import com.pelnenor.devices.beans.event.NDevicePropertyDescriptorListener;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.EnumSet;
import java.util.Map;

public final class NDevicePropertyDescriptor extends NCustomPropertyDescriptor {

	// ===========================================================
	// Private static delegates
	// ===========================================================

	private static interface NDevicePropertyDescriptorGetValueCallback extends NCallback {

		/**
		 * arValues and valuesLength describe the native value array that the listener works on
		 * through the event.
		 */
		int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, BooleanByReference rHasValue, Pointer pParam);
	}

	/**
	 * A static final field keeps the JNA callback object reachable for as long as native code may
	 * call it, and one instance serves every descriptor.
	 */
	private static final NDevicePropertyDescriptorGetValueCallback getValueCallback = new NDevicePropertyDescriptorGetValueCallback() {

		@Override
		public int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, BooleanByReference rHasValue, Pointer pParam) {
			try {
				// pParam leads back to the CallbackParam built by NTypes.createCallback in create,
				// and its listener is cast to the listener type passed there.
				NTypes.CallbackParam p = (NTypes.CallbackParam)NTypes.getObjectFromPointer(pParam);
				NDevice device = NObject.fromHandle(hDevice, false, true, NDevice.class);
				// The value array is wrapped for the duration of the listener call and disposed in
				// finally, even when the listener throws.
				ObjectArray values = new ObjectArray(arValues, valuesLength, false, false);
				try {
					// getTarget maps the native descriptor handle back to an
					// NDevicePropertyDescriptor, so the event carries the Java object, the device
					// and the values.
					NDevicePropertyDescriptorEvent event = new NDevicePropertyDescriptorEvent(p.getTarget(hPropertyDescriptor, NDevicePropertyDescriptor.class), device, values.getObjectArray());
					((NDevicePropertyDescriptorListener)p.getListener()).getValue(event);
				} finally {
					values.dispose();
				}
			} catch (Throwable th) {
				// No exception may cross back into native code, so any throwable, including one
				// from the listener, is recorded and returned as a result code.
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	private static interface NDevicePropertyDescriptorSetValueCallback extends NCallback {

		int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, boolean hasValue, Pointer pDeviceParam, Pointer pParam);
	}

	/**
	 * Same dispatch as the get callback, except that the event goes to the listener's setValue.
	 */
	private static final NDevicePropertyDescriptorSetValueCallback setValueCallback = new NDevicePropertyDescriptorSetValueCallback() {

		@Override
		public int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, boolean hasValue, Pointer pDeviceParam, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam)NTypes.getObjectFromPointer(pParam);
				NDevice device = NObject.fromHandle(hDevice, false, true, NDevice.class);
				ObjectArray values = new ObjectArray(arValues, valuesLength, false, false);
				try {
					NDevicePropertyDescriptorEvent event = new NDevicePropertyDescriptorEvent(p.getTarget(hPropertyDescriptor, NDevicePropertyDescriptor.class), device, values.getObjectArray());
					((NDevicePropertyDescriptorListener)p.getListener()).setValue(event);
				} finally {
					values.dispose();
				}
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			// Returning 0 signals success once the listener has returned normally.
			return 0;
		}
	};

	private static interface NDevicePropertyDescriptorResetValueCallback extends NCallback {

		int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer deviceParam, Pointer pParam);
	}

	/**
	 * Reset passes no value array, so the event is built with only the descriptor and the device.
	 */
	private static final NDevicePropertyDescriptorResetValueCallback resetValueCallback = new NDevicePropertyDescriptorResetValueCallback() {

		@Override
		public int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer deviceParam, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam)NTypes.getObjectFromPointer(pParam);
				NDevice device = NObject.fromHandle(hDevice, false, true, NDevice.class);
				NDevicePropertyDescriptorEvent event = new NDevicePropertyDescriptorEvent(p.getTarget(hPropertyDescriptor, NDevicePropertyDescriptor.class), device);
				((NDevicePropertyDescriptorListener)p.getListener()).resetValue(event);
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Binds the native methods through JNA and registers the type-map entry, which wraps
		// existing handles with claimHandle false.
		Native.register(NDevicePropertyDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDevicePropertyDescriptorTypeOf(rhValue);
			}
		}, NDevicePropertyDescriptor.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDevicePropertyDescriptor(handle, false);
			}
		});
	}

	// ===========================================================
	// Static methods
	// ===========================================================

	private static HNObject create(String name, NType propertyType, EnumSet<NAttribute> attributes, String format, Object defaultValue, Object minValue, Object maxValue, Map.Entry<String, Object>[] stdValues, Object data, NDevicePropertyDescriptorListener listener) {
		// Only propertyType and attributes are rejected here when null.
		if (propertyType == null) {
			throw new NullPointerException("parameterType");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// Each native resource gets its own try/finally, so if a later step throws, every resource
		// acquired earlier is released in reverse order.
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NStringWrapper hFormat = new NStringWrapper(format);
			try {
				// The finally blocks check for null, so fromObject may yield null here, for
				// example for a null value.
				NValue dv = NValue.fromObject(defaultValue);
				try {
					NValue minv = NValue.fromObject(minValue);
					try {
						NValue maxv = NValue.fromObject(maxValue);
						try {
							// The name-value entries are marshalled into an array of
							// NNameValuePairData structures, and sv.length() is passed to native
							// code as their count.
							NStructureArray<Map.Entry<String, Object>, NNameValuePairData> sv = new NStructureArray<Map.Entry<String, Object>, NNameValuePairData>(Map.Entry.class, NNameValuePairData.class, stdValues);
							try {
								NValue d = NValue.fromObject(data);
								try {
									// The three callback handles all carry the same listener, and
									// each is freed in its own finally once the native create call
									// has returned or failed.
									HNCallback hGetValueCallback = NTypes.createCallback(getValueCallback, null, listener);
									try {
										HNCallback hSetValueCallback = NTypes.createCallback(setValueCallback, null, listener);
										try {
											HNCallback hResetValueCallback = NTypes.createCallback(resetValueCallback, null, listener);
											try {
												HNObjectByReference rHandle = new HNObjectByReference();
												// NTypes.getValue packs the attribute set into the
												// int that native code expects.
												NResult.check(NDevicePropertyDescriptorCreate(hName.getHandle(), propertyType.getHandle(), NTypes.getValue(attributes), hFormat.getHandle(), NObject.toHandle(dv), NObject.toHandle(minv), NObject.toHandle(maxv), sv, sv.length(), NObject.toHandle(d), hGetValueCallback, hSetValueCallback, hResetValueCallback, rHandle));
												// The new handle is returned only after every
												// finally block has released the temporary wrappers
												// and callback handles.
												return rHandle.getValue();
											} finally {
												NTypes.free(hResetValueCallback);
											}
										} finally {
											NTypes.free(hSetValueCallback);
										}
									} finally {
										NTypes.free(hGetValueCallback);
									}
								} finally {
									if (d != null) {
										d.dispose();
									}
								}
							} finally {
								sv.dispose();
							}
						} finally {
							if (maxv != null) {
								maxv.dispose();
							}
						}
					} finally {
						if (minv != null) {
							minv.dispose();
						}
					}
				} finally {
					if (dv != null) {
						dv.dispose();
					}
				}
			} finally {
				hFormat.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Fetches the native type handle, checks the status, and wraps the handle as an NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDevicePropertyDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			// Unrefs the handle only when wrapping fails, then rethrows.
			unref(hValue); // The handle has been left dangling and has to be unref'd
			throw th;
		}
		// On success the returned NType keeps the handle, and the local is cleared so the unref
		// below does not get it.
		hValue = null;
		unref(hValue);
		return value;
	}

	// ===========================================================
	// Private constructor
	// ===========================================================

	private NDevicePropertyDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// ===========================================================
	// Public constructor
	// ===========================================================

	public NDevicePropertyDescriptor(String name, NType propertyType, EnumSet<NAttribute> attributes, String format, Object defaultValue, Object minValue, Object maxValue, Map.Entry<String, Object>[] stdValues, Object data, NDevicePropertyDescriptorListener listener) {
		// create runs before the superclass constructor, and claimHandle is true here, unlike the
		// factory's false, because the handle was just made by this call.
		this(create(name, propertyType, attributes, format, defaultValue, minValue, maxValue, stdValues, data, listener), true);
	}

	// ===========================================================
	// Private static native methods
	// ===========================================================

	private static native int NDevicePropertyDescriptorCreate(HNString hName, HNObject hPropertyType, int attributes, HNString hFormat, HNObject hDefaultValue, HNObject hMinValue, HNObject hMaxValue, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> stdValues, int stdValuesCount, HNObject hData, HNCallback hGetValueCallback, HNCallback hSetValueCallback, HNCallback hResetValueCallback, HNObjectByReference rHandle);

	private static native int NDevicePropertyDescriptorTypeOf(HNObjectByReference rhValue);
}
