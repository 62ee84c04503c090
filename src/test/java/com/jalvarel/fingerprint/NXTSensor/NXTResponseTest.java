/*
 * Checks how raw NXT reply byte arrays are parsed into device info, sensor data chunks,
 * fingerprint images and acknowledgements. reply writes the 12-byte header little-endian and
 * returns the buffer positioned just after it, so each test appends its body before passing
 * b.array() to a response constructor.
 */
package com.jalvarel.fingerprint.NXTSensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class NXTResponseTest {
	/** The common reply header: type, response code, sequence, pad, length, errors. */
	private static ByteBuffer reply(int size, int code, int length, int errors) {
		// ByteBuffer.allocate zero-fills, so any bytes not written stay 0, and array() hands over
		// the whole buffer including that tail; the size must cover header plus body or put throws
		// BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		return b.put((byte) 0x80).put((byte) code).put((byte) 1).put((byte) 0).putInt(length).putInt(errors);
	}

	/**
	 * Builds a zero-padded 20-byte text field; strings longer than 20 would overflow the copy.
	 */
	private static byte[] text(String s) {
		byte[] field = new byte[20];
		// Copies s.length() bytes, which equals the encoded byte count only for single-byte
		// characters such as the ASCII strings used here.
		System.arraycopy(s.getBytes(), 0, field, 0, s.length());
		return field;
	}

	@Test
	public void parsesDeviceInfo() {
		// The body is 20 + 20 + 12 + 4 + 3 + 20 = 79 bytes after the 12-byte header, 91 in all,
		// leaving one zero byte in the 92-byte buffer.
		ByteBuffer b = reply(92, 0x23, 91, 0).put(text("Maker")).put(text("Model 2"))
				.put(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }).putInt(0x12345678)
				.put((byte) 0xFF).put((byte) 2).put((byte) 3).put(text("v255.2.3"));
		NXTResponseDeviceInfo info = new NXTResponseDeviceInfo(b.array());
		// trim() strips the NUL padding, since String.trim drops every character at or below
		// U+0020.
		assertEquals("Maker", info.getManufacturer().trim());
		// Three little-endian words written back big-endian.
		assertEquals(new BigInteger(1, new byte[] { 4, 3, 2, 1, 8, 7, 6, 5, 12, 11, 10, 9 }), info.getSerialNoM0());
		assertEquals(0x12345678, info.getSerialNoASIC());
		// The byte 0xFF must come back as 255, so the major version is read unsigned.
		assertEquals(255, info.getFwMajorVer());
		assertEquals(3, info.getFwBuildVer());
		assertEquals("v255.2.3", info.getFirmwareVer().trim());
	}

	@Test
	public void sensorDataChunkHoldsLengthMinus28Bytes() {
		// Length 128 minus 28 leaves the 100 data bytes the test name promises; they follow the
		// flags, padding, two zero ints and the scan direction.
		ByteBuffer b = reply(4096, 0x21, 128, 0).put((byte) 0).put(new byte[3]).putInt(0).putInt(0)
				.put(NXTSensorConstants.SCAN_DIR_COL);
		for (int i = 0; i < 100; i++)
			b.put((byte) (i + 1));
		NXTResponseSensorData chunk = new NXTResponseSensorData(b.array());
		assertFalse(chunk.getMoreData());
		assertEquals(100, chunk.getData().length);
		assertEquals(1, chunk.getData()[0]);
		assertEquals(100, chunk.getData()[99]);
	}

	@Test
	public void imageIsLaidOutByScanDirection() {
		// 180 * 256 = 46080 bytes, one full image.
		byte[] raw = new byte[180 * 256];
		// Index 2 * 180 + 5 = 365 is column 2, row 5 when runs of 180 bytes are columns.
		raw[2 * 180 + 5] = 7;
		// Column scan: each run of 180 bytes is one column.
		assertEquals(7, new NXTResponseFingerPrint(raw, NXTSensorConstants.SCAN_DIR_COL).getFingerprintData()[5][2]);
		// Row scan uses runs of 256: 5 * 256 + 2 = 1282 is row 5, column 2; the earlier 7 at 365
		// lands at [1][109] here and does not interfere.
		raw[5 * 256 + 2] = 9;
		assertEquals(9, new NXTResponseFingerPrint(raw, NXTSensorConstants.SCAN_DIR_ROW).getFingerprintData()[5][2]);
	}

	@Test
	public void acknowledgementCarriesStatusOrError() {
		// 12 header bytes plus the status int fill the 16-byte buffer; the header's error field
		// 0x33 decides toString even though a status is also present.
		NXTResponseGeneralAck ack = new NXTResponseGeneralAck(reply(16, 0x20, 16, 0x33).putInt(3).array());
		assertEquals(3, ack.getSensorStatus());
		assertEquals("Error: Sensor H/W failure", ack.toString());
	}
}
