/*
 * Checks that WriterCallback forwards a request and an abort to the session's channel only while
 * session.writing is set. The fake Channel records each payload in order and asserts the device id
 * 3 and command length 6 it expects.
 */
package com.norlezo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WriterCallbackTest {
	private final List<byte[]> sent = new ArrayList<>();

	/**
	 * The session is built with device id 3, which sendCommand checks on every call.
	 */
	private final DeviceSession session = new DeviceSession(new DeviceSession.Channel() {
		public boolean sendCommand(byte[] command, int deviceId, int length) {
			assertEquals(3, deviceId);
			assertEquals(6, length);
			sent.add(command);
			return true;
		}

		// Only the packet type is recorded, as a one-byte array.
		public boolean sendPacket(int type, byte[] data, int length) {
			sent.add(new byte[] { (byte) type });
			return true;
		}
	}, 3);

	@Test
	public void requestsBlocksOnlyWhileSessionWrites() throws Exception {
		// The transfer library creates the callback; its constructor is private.
		Constructor<WriterCallback> c = WriterCallback.class.getDeclaredConstructor(Writer.class, int.class);
		c.setAccessible(true);
		// 0x0102 later appears in the command as bytes 2, 1, low byte first.
		WriterCallback callback = c.newInstance(new Writer(session), 0x0102);

		// writing starts false, so both calls return false and the channel is never reached.
		assertFalse(callback.sendRequest());
		assertFalse(callback.sendAbort());
		assertTrue(sent.isEmpty());

		session.writing = true;
		assertTrue(callback.sendRequest());
		// Six bytes: 0x0102 little-endian followed by four zeros.
		assertArrayEquals(new byte[] { 2, 1, 0, 0, 0, 0 }, sent.get(0));
		assertTrue(callback.sendAbort());
		// The abort goes through sendPacket, and (byte) 239 is the signed value -17.
		assertArrayEquals(new byte[] { (byte) 239 }, sent.get(1));
	}
}
