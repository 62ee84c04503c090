// Stand-in for the Norlezo USB transfer library's callback interface, through which a transfer
// asks its owner to send the next request or an abort, and reports elapsed ticks.
package com.norlezo.usb.transfer;

public interface TransferCallback {
	boolean sendRequest();

	boolean sendAbort();

	void onTick(long ticks);
}
