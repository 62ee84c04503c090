/*
 * Tests how Fdu05FwData reads the device firmware block. A fake sensor serves a fixed 22942-byte
 * little-endian block through WriteFWData. The tests check that fields land at the offsets listed
 * in the layout comment, that gain and checksum come from the block only for version 3, and that
 * an absent sensor leaves the data unread.
 */
package ValdaTor.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Fdu05FwDataTest {
	// Device layout, little-endian: version 0, reserved 2, window 6, 16 offsets 14, 41 x 31 cross
	// points of 6 bytes 46, 150 x 100 image 7672, exposure 22672, mean 22674, blend curve 22676,
	// sharpness 22932, enhancement 22935, gain 22938, checksum 22940; 22942 bytes in all.
	private static final int LENGTH = 22942;

	/**
	 * The asserts fail the test unless the whole block is requested in read mode, with write
	 * false.
	 */
	private static class Sensor extends AbsentSensor {
		final byte[] block = new byte[LENGTH];

		@Override
		public long WriteFWData(byte[] buffer, int length, boolean write) {
			assertEquals(LENGTH, length);
			assertFalse(write);
			System.arraycopy(block, 0, buffer, 0, length);
			return 0;
		}

		/**
		 * The low byte goes first and only 16 bits are kept, so -5 is stored as 0xFB, 0xFF.
		 */
		void putShort(int offset, int value) {
			block[offset] = (byte) value;
			block[offset + 1] = (byte) (value >> 8);
		}
	}

	/**
	 * Fills a separately created inner FW_DATA through the two-argument Read, which must report
	 * success.
	 */
	private static Fdu05FwData.FW_DATA readInto(ISensor sensor) {
		Fdu05FwData fw = new Fdu05FwData(sensor, new byte[16]);
		Fdu05FwData.FW_DATA data = fw.new FW_DATA();
		assertTrue(fw.Read(data, null));
		return data;
	}

	/**
	 * The test expects checksum[0] to be the opposite of what Read returns.
	 */
	private static Fdu05FwData read(ISensor sensor, boolean expected) {
		Fdu05FwData fw = new Fdu05FwData(sensor, new byte[16]);
		boolean[] checksum = { true };
		assertEquals(expected, fw.Read(checksum));
		assertEquals(!expected, checksum[0]);
		return fw;
	}

	@Test
	public void readsFirmwareDataFromDevice() {
		Sensor sensor = new Sensor();
		sensor.putShort(0, 3);
		sensor.putShort(6, 0x0102);
		sensor.putShort(12, 300);
		// Offsets start at 14 with 2 bytes each, so entry 15 sits at 14 + 30 = 44, just before the
		// cross points at 46.
		sensor.putShort(14 + 15 * 2, -5);
		sensor.block[7672 + 100 + 2] = 77; // image[1][2]
		sensor.putShort(22672, 1500);
		// The blend curve spans 22676 to 22931, which is 256 bytes, so entry 255 is at 22931.
		sensor.block[22931] = 9;
		sensor.putShort(22938, 12);
		sensor.putShort(22940, 0xBEEF);

		Fdu05FwData.FW_DATA data = read(sensor, true).GetFwData();
		assertEquals(3, data.version);
		assertEquals(0x0102, data.window.x);
		assertEquals(300, data.window.height);
		assertEquals(-5, data.offset_values[15]);
		assertEquals(77, data.background_image[1][2]);
		assertEquals(1500, data.exposure_time);
		assertEquals(9, data.blend_curve[255]);
		assertEquals(12, data.gain_value);
		// The checksum field is a short, so 0xBEEF reads back negative; the cast makes the
		// expected value match.
		assertEquals((short) 0xBEEF, data.checksum);
	}

	@Test
	public void gainAndChecksumComeFromDeviceOnlyInVersion3() {
		Sensor sensor = new Sensor();
		sensor.putShort(0, 3);
		sensor.putShort(22938, 12);
		sensor.putShort(22940, 0xBEEF);
		assertEquals(12, readInto(sensor).gain_value);

		// The same block is read with version 2: gain becomes 8 and checksum 0, even though the
		// block still holds 12 and 0xBEEF.
		sensor.putShort(0, 2);
		Fdu05FwData.FW_DATA data = readInto(sensor);
		assertEquals(8, data.gain_value);
		assertEquals(0, data.checksum);
	}

	@Test
	public void absentSensorLeavesFirmwareDataUnread() {
		// The read fails, so every field stays at its default and version is 0.
		Fdu05FwData fw = read(new AbsentSensor(), false);
		assertEquals(0, fw.GetFwData().version);
	}
}
