/*
 * Feeds a device reply into a DataBuffer and checks DataPacket.getPacket. An incomplete reply is
 * left in the buffer for later, and a complete one is parsed into a Packet and removed. A reply
 * with corrupted data, the wrong sequence number or the wrong command yields null.
 */
package com.quatanex.btsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPacketTest {
	/** A reply as the device sends it: 'P' (80), sequence 5, session 7, data "123456789". */
	private static byte[] reply() {
		return new byte[] { 80, 5, 0, 0, 29, 0, 0, 0, 9, 0, 0, 0, 7, 0, 0, 0,
				0x26, 0x39, (byte) 0xF4, (byte) 0xCB, '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	}

	/**
	 * Puts the first count bytes into a fresh 1024-byte buffer, so that a test can deliver a reply
	 * in parts.
	 */
	private static DataBuffer received(byte[] bytes, int count) {
		DataBuffer buffer = new DataBuffer(1024);
		buffer.put(bytes, count);
		return buffer;
	}

	@Test
	public void parsesReplyOnceItHasFullyArrived() {
		byte[] reply = reply();
		// Only 24 of the 29 bytes arrive, so getPacket returns null and leaves the position at 24
		// for the rest to join.
		DataBuffer buffer = received(reply, 24);
		assertNull(DataPacket.getPacket(buffer, (byte) 5));
		assertEquals(24, buffer.getPosition());

		buffer.put(new byte[] { '5', '6', '7', '8', '9' }, 5);
		Packet packet = DataPacket.getPacket(buffer, (byte) 5);
		assertNotNull(packet);
		assertEquals(80, packet.command);
		assertEquals(7, packet.SessionID);
		assertEquals(0xCBF43926L, packet.dataCRC);
		assertArrayEquals("123456789".getBytes(), packet.data);
		// Position 0 shows that the parsed reply was consumed.
		assertEquals(0, buffer.getPosition());
	}

	@Test
	public void rejectsCorruptOrUnexpectedReplies() {
		byte[] reply = reply();
		// Changing the last data byte breaks the CRC check.
		reply[28] = '0';
		assertNull(DataPacket.getPacket(received(reply, reply.length), (byte) 5));

		DataBuffer buffer = received(reply(), 29);
		assertNull(DataPacket.getPacket(buffer, (byte) 6));
		// A sequence mismatch still drops the bytes and sets the position back to 0.
		assertEquals(0, buffer.getPosition());

		reply = reply();
		reply[0] = 81;
		buffer = received(reply, reply.length);
		assertNull(DataPacket.getPacket(buffer, (byte) 5));
		assertEquals(0, buffer.getPosition());
	}
}
