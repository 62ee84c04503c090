// Stand-in for the Norlezo BioMini SDK's USB event handler. With no scanner attached no device
// change is ever reported, so the event type has no values here.
package com.norlezo;

public interface IUsbEventHandler {
	enum DeviceChangeEvent {
	}

	void onDeviceChange(DeviceChangeEvent event, Object device);
}
