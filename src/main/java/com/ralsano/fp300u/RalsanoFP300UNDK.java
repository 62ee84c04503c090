/*
 * Drives a USB fingerprint scanner through native methods. The constructor registers a receiver
 * for the permission broadcast and points the native side at the app's library folder.
 * connectDevice asks for USB permission when it is missing and blocks until the receiver signals.
 * It then opens the device and hands its file descriptor to the native driver, and captureImage
 * works only after that step succeeded. disconnect releases the driver and the connection, and
 * close unregisters the receiver.
 */
package com.ralsano.fp300u;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.ConditionVariable;

import com.pelnenor.devices.fscanners.ralsano.RalsanoException;
import com.pelnenor.lang.NCore;

public class RalsanoFP300UNDK {
	private static final String TAG = "RalsanoScannerApi";
	private static final boolean DEBUG = false;

	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	private UsbManager mDevManager;
	private Context mContext = null;
	private PendingIntent mPermissionIntent = null;
	private UsbDeviceConnection mConnection;
	/**
	 * Holds the connecting thread while a permission request is pending; the receiver opens it.
	 */
	private ConditionVariable mSig;
	/**
	 * Result of the last native connect; 0 means success, and captureImage refuses any other
	 * value.
	 */
	private int mConnectrtn = 0;
	private static String NOT_CONNECTED = "Device not connected";
	private static String CAPTURE_IMAGE_FAILED = "Capture image failed";

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (ACTION_USB_PERMISSION.equals(action)) {
						synchronized (this) {
							StringBuilder sb = new StringBuilder();
							sb.append("Permission ");
							if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
								sb.append("granted");
							} else {
								sb.append("not granted");
							}
						}

					}
					// Runs for every received broadcast, granted or not, and releases the thread
					// blocked in connectReader. A ConditionVariable stays open until closed, so
					// connectReader closes it before each request.
					mSig.open();
				}
			};


	public RalsanoFP300UNDK(Context context) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		mContext = context.getApplicationContext();
                mSig = new ConditionVariable();

		mDevManager = (UsbManager) mContext
				.getSystemService(Context.USB_SERVICE);

		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
				ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		mContext.registerReceiver(mUsbReceiver, filter);

		String libDir = "/data/data/"
				+ NCore.getContext().getPackageName() + "/lib/";
		SetFPLibraryPath(libDir);
        }

	/**
	 * Accepts vendor 0x0BCA with product 0x8360 or 0x8160.
	 */
	public static boolean isRalsanoDevice(int vid, int pid) {
		return (pid == 0x8360 && vid == 0x0BCA || pid == 0x8160 && vid == 0x0BCA);
	}

	private void connectReader(UsbManager connectdev,UsbDevice acq_usb) throws RalsanoException {
		if (!connectdev.hasPermission(acq_usb)) {
			mSig.close();
			connectdev.requestPermission(acq_usb, mPermissionIntent);
			// Waits with no timeout, so the thread stays blocked until a broadcast arrives.
			mSig.block();
		}
		// Checked again because the receiver signals on refusal as well as on grant.
		if (!connectdev.hasPermission(acq_usb)) {
			throw new RalsanoException("No permission");
		}
		mConnection = connectdev.openDevice(acq_usb);
		if (mConnection != null) {
			mConnectrtn = FP_ConnectCaptureDriver(mConnection.getFileDescriptor());
			// A nonzero driver code releases the opened connection before throwing with that code.
			if (mConnectrtn != 0){
				mConnection.close();
				mConnection = null;
				throw new RalsanoException(mConnectrtn);
			}
		} else {
			throw new RalsanoException(NOT_CONNECTED);
		}
	}

	public void initialize() {
		this.InitialSDK();
	}

	public void connectDevice(UsbDevice device) throws RalsanoException {
		this.connectReader(mDevManager, device);
	}

	public boolean captureImage(byte[] bmpBuffer) throws RalsanoException {
		if (mConnection == null || mConnectrtn !=0) {
			throw new RalsanoException(NOT_CONNECTED);
		}
		int ret = FP_Capture();
		// The buffer is filled even when capture failed; only the return value tells the caller
		// whether capture succeeded.
		FP_GetImageBuffer(bmpBuffer);
		if (ret == 0)
			return true;
		else
			return false;
	}

	public void disconnect() {
		mConnectrtn = 0;
		FP_DisconnectCaptureDriver();
		if (mConnection != null) {
			mConnection.close();
			mConnection = null;
		}
	}


	/**
	 * Only unregisters the receiver; the driver and USB connection stay open until disconnect
	 * runs.
	 */
	public void close() {
		mContext.unregisterReceiver(mUsbReceiver);
	}

	public native void InitialSDK();
	public native void SetFPLibraryPath(String libDir);
	public native int FP_ConnectCaptureDriver(int androidFD);
	public native void FP_DisconnectCaptureDriver();
	public native int FP_Capture();
	public native void FP_GetImageBuffer( byte[] bmpBuffer );

}
