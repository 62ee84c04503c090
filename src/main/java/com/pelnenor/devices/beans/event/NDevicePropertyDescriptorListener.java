package com.pelnenor.devices.beans.event;

import java.util.EventListener;

/**
 * Serves the get, set and reset operations that native code forwards for an
 * NDevicePropertyDescriptor. The event names the device and, for get and set, carries the values.
 */
public interface NDevicePropertyDescriptorListener extends EventListener {

	void getValue(NDevicePropertyDescriptorEvent ev);

	void setValue(NDevicePropertyDescriptorEvent ev);

	void resetValue(NDevicePropertyDescriptorEvent ev);

}
