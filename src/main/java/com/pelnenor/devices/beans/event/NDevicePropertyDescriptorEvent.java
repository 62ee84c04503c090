/*
 * Event that carries a device and an optional list of objects. The array constructor wraps the
 * array in a read-only list view. The device-only constructor leaves the list null, so
 * getObjects() can return null.
 */
package com.pelnenor.devices.beans.event;

import com.pelnenor.devices.NDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

public final class NDevicePropertyDescriptorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private NDevice device;
	private List<Object> objects;

	public NDevicePropertyDescriptorEvent(Object source, NDevice device) {
		// The cast picks the List overload; a bare null would match both the array and List
		// constructors and not compile.
		this(source, device, (List<Object>) null);
	}

	public NDevicePropertyDescriptorEvent(Object source, NDevice device, Object[] objects) {
		// A null array throws here in Arrays.asList. The list is a view backed by the caller's
		// array, so later writes to that array show through it.
		this(source, device, Collections.unmodifiableList(Arrays.asList(objects)));
	}

	public NDevicePropertyDescriptorEvent(Object source, NDevice device, List<Object> objects) {
		super(source);
		this.device = device;
		this.objects = objects;
	}

	public final NDevice getDevice() {
		return device;
	}

	public final List<Object> getObjects() {
		return objects;
	}

}
