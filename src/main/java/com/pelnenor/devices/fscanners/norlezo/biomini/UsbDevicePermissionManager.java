package com.pelnenor.devices.fscanners.norlezo.biomini;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Asks Android for USB access to a scanner and blocks the calling thread until the user answers
 * the dialog.
 */
public class UsbDevicePermissionManager {
	private static final String ACTION_USB_PERMISSION = "com.android.biomini.USB_PERMISSION";
	private static final String TAG="UsbDeviceDataExchangeImpl";

	private Context context = null;
	private PendingIntent mPermissionIntent = null;
	private volatile boolean mPermissionReplied = false;
	
	public UsbDevicePermissionManager(Context ctx) {
		context = ctx;
	}

	public void requestPermision(int VID, int PID){
		// Retrieve the reference of UsbManager
		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		// Create an intent and broadcast. If a user confirm, then the app could communicate with the scanner
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		// The receiver is registered only for the duration of this call and is unregistered at the
		// end.
		context.registerReceiver(mUsbReceiver, filter);

		// Retrieve the instance of USBDevice
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			UsbDevice dev = deviceIterator.next();

			// If the scanner is found and not yet permitted, request permission for it
			if (dev.getVendorId() == VID && dev.getProductId() == PID) {
				if (!mUsbManager.hasPermission(dev)){
					// Show a user agreement alert dialog
					mPermissionReplied = false;
					mUsbManager.requestPermission(dev, mPermissionIntent);
					// The PendingIntent also serves as the monitor; the receiver below notifies on
					// the same object once a reply arrives.
					synchronized (mPermissionIntent) {
						try {
							// Wait until a result is returned
							while (!mPermissionReplied) {
								mPermissionIntent.wait();
							}
						} catch (InterruptedException e) {
							Log.i(TAG, e.toString(), e);
							Thread.currentThread().interrupt();
						}
					}
				}
			}
		}
		context.unregisterReceiver(mUsbReceiver);
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (mPermissionIntent) {
					// Notify that the permission was rejected or accepted
					mPermissionReplied = true;
					mPermissionIntent.notifyAll();
				}
			}
		}
	};

}
