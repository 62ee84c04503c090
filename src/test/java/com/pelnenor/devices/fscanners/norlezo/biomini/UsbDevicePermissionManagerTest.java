/*
 * Checks that requestPermision returns without leaving a receiver behind when no matching device
 * is attached, and that it does not hang when the permission reply arrives synchronously. The
 * second case adds a device through Robolectric's UsbManager shadow and replaces the manager's
 * service with a proxy that calls the captured receiver from inside requestDevicePermission.
 */
package com.pelnenor.devices.fscanners.norlezo.biomini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UsbDevicePermissionManagerTest {
	@Test
	public void requestWithNoScannerAttachedReturnsAndUnregisters() {
		Application app = RuntimeEnvironment.getApplication();
		// Taken first, so a receiver registered during the request must be unregistered before it
		// returns.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		new UsbDevicePermissionManager(app).requestPermision(0x16D1, 0x0407);
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void replyArrivingBeforeTheWaitDoesNotBlock() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous context and the lambda share the captured
		// receiver.
		final BroadcastReceiver[] receiver = new BroadcastReceiver[1];
		// The wrapper records the receiver the manager registers and still registers it normally.
		final Context ctx = new ContextWrapper(app) {
			@Override
			public Intent registerReceiver(BroadcastReceiver r, IntentFilter f) {
				receiver[0] = r;
				return super.registerReceiver(r, f);
			}
		};
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		// Vendor and product ids match those passed to requestPermision; the serial reader proxy
		// returns null from every method.
		UsbDevice dev = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x16D1, 0x0407, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[0], null, false, false, false, false, false).build((IUsbSerialReader) Proxy.newProxyInstance(
				IUsbManager.class.getClassLoader(), new Class<?>[] { IUsbSerialReader.class }, (p, m, a) -> null));
		// false means the device is added without permission, so the manager has to ask for it.
		shadowOf(usb).addOrUpdateUsbDevice(dev, false);
		// The system answers at once: the reply reaches the receiver before the caller waits.
		ReflectionHelpers.setField(usb, "mService", Proxy.newProxyInstance(IUsbManager.class.getClassLoader(),
				new Class<?>[] { IUsbManager.class }, (p, m, a) -> {
					// Every other service method returns null.
					if (m.getName().equals("requestDevicePermission")) {
						// The receiver runs on the requesting thread, before the manager starts
						// waiting.
						receiver[0].onReceive(ctx, new Intent("com.android.biomini.USB_PERMISSION"));
					}
					return null;
				}));
		// Run on its own thread so a blocking call shows up as a live thread instead of a stuck
		// test.
		Thread t = new Thread(() -> new UsbDevicePermissionManager(ctx).requestPermision(0x16D1, 0x0407));
		// Daemon, so a thread that never returns does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		// Waits at most 5000 ms; if the thread is still alive afterwards, the call blocked.
		t.join(5000);
		assertFalse(t.isAlive());
	}
}
