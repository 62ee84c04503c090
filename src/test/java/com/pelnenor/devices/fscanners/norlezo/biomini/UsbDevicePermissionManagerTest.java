package com.pelnenor.devices.fscanners.norlezo.biomini;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbDevicePermissionManagerTest {
	@Test
	public void requestWithNoScannerAttachedReturnsAndUnregisters() {
		Application app = RuntimeEnvironment.getApplication();
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		new UsbDevicePermissionManager(app).requestPermision(0x16D1, 0x0407);
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
	}
}
