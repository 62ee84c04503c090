/*
 * Per-connection state for one scanner: the SDK device handle, its connect and capture parameters,
 * its identifying strings, and the lock and volatile flags that capture and cancel share.
 */
package com.pelnenor.devices.fscanners.quatanex;

import com.pelnenor.devices.impl.NDMDevice;
import com.quatanex.btsdk.SmufsBTDevice;
import com.sun.jna.Pointer;

public class NDMQuataNexDevice extends NDMDevice {

	protected Pointer pConnectParam = null;
	protected Pointer pCaptureParam = null;
	protected volatile boolean isCapturing;
	protected volatile boolean cancelCapturing;
	protected String mac;
	protected String id;
	protected String displayName;
	protected Object captureEvent = new Object();
	protected SmufsBTDevice device;

}
