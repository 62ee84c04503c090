/*
 * Event that pairs its source with one device reference, stored as given and returned by
 * getDevice().
 */
package com.pelnenor.devices.event;

import com.pelnenor.devices.NDevice;

import java.util.EventObject;

public final class NDeviceEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private NDevice device;

	public NDeviceEvent(Object source, NDevice device) {
		super(source);
		this.device = device;
	}

	public NDevice getDevice() {
		return device;
	}

}
