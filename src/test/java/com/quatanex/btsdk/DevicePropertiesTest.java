package com.quatanex.btsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DevicePropertiesTest {
	@Test
	public void parsesPropertyBlock() {
		byte[] block = new byte[256];
		block[9] = 0x2C; block[10] = 0x01; // idle timeout 300 s
		block[31] = 1; // auto connect back on
		byte[] mac = { 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E };
		System.arraycopy(mac, 0, block, 41, 6);
		// Frequent list at 47, 7 bytes each: control (enabled << 4 | protocol) then the MAC; a
		// MAC of zeros ends it.
		block[47] = 0x12;
		System.arraycopy(mac, 0, block, 48, 6);
		block[54] = 0x01;
		System.arraycopy(new byte[] { 1, 2, 3, 4, 5, 6 }, 0, block, 55, 6);
		block[161] = (byte) 0xFF; // attempt count not set
		block[162] = 1; // connect back to the second entry
		block[163] = 0x6B; block[164] = 0x03; // state of charge 875 tenths
		block[175] = (byte) 0xFD; // temperature 253 tenths
		block[204] = 2;
		block[205] = 9;
		Arrays.fill(block, 187, 203, (byte) 0xFF);
		System.arraycopy(new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88 }, 0, block, 187, 8);

		DeviceProperties p = new DeviceProperties(block);
		assertEquals(300, p.DeviceIdleTimeOutSec);
		assertEquals("001a2b3c4d5e", p.MAC_Address);
		assertEquals("55667788", p.ProductSerialNumber);
		assertEquals(2, p.FrequentBTList.size());
		assertTrue(p.FrequentBTList.get(0).enabled);
		assertEquals(DeviceProperties.BTProtocol.SPP, p.FrequentBTList.get(0).devType);
		assertTrue(p.AutoConnectBackFeature);
		assertEquals("010203040506", p.Current_ConnectBack_MAC_Address);
		assertEquals(5, p.AutoConnectBackAttemptCount);
		assertEquals(87.5f, p.stateOfCharge, 0f);
		assertEquals(25.3f, p.Temperature, 0f);
		assertEquals(DeviceProperties.SMUFS_BATERRYSTATES.BATTERY_DISCHARGING, p.batteryState);
		assertEquals(DeviceProperties.SMUFS_PWRSOURCES.SMUFS_PWR_UNKNOWN, p.powerSource);

		block[31] = 0; // auto connect back off
		p = new DeviceProperties(block);
		assertEquals("NA", p.Current_ConnectBack_MAC_Address);
		assertEquals(DeviceProperties.BTProtocol.NA, p.connectbackDeviceType);
	}
}
