/*
 * Checks that SmufsBTDevice.initialize returns null when no bonded Bluetooth device carries the
 * requested name, and that two FingerImage objects do not share pixel storage.
 */
package com.quatanex.btsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmufsBTDeviceTest {
	@Test
	public void initializeFindsNoPairedScanner() {
		assertNull(SmufsBTDevice.initialize("SMUFS-1", null, null));

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(other).setName("Headset");
		// A bonded device exists, but its name is not SMUFS-1, so initialize still finds nothing.
		shadowOf(adapter).setBondedDevices(Collections.singleton(other));
		assertNull(SmufsBTDevice.initialize("SMUFS-1", null, null));
	}

	@Test
	public void eachFingerImageKeepsItsOwnPixels() {
		FingerImage first = new FingerImage();
		first.putImage(new byte[] { 1, 2, 3 }, 0, 3);
		FingerImage second = new FingerImage();
		second.putImage(new byte[] { 7, 8, 9 }, 0, 3);
		// The first image still holds 1 after the second image is filled with 7, 8 and 9.
		assertEquals(1, first.getGrayScaleImageData()[0]);
	}
}
