/*
 * Checks the bytes CreatePacket builds with and without data, and that each call advances the
 * shared sequence number.
 */
package com.quatanex.btsdk;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PacketTest {
	@Test
	public void commandPacketCarriesHeaderCrcAndData() {
		byte seq = Packet.PacketNumber;
		byte[] packet = Packet.CreatePacket((byte) 8, 0x01020304, "123456789".getBytes());
		// 20 header bytes + 9 data bytes; the CRC-32 of "123456789" is 0xCBF43926.
		assertArrayEquals(new byte[] { 8, seq, 0, 0, 29, 0, 0, 0, 9, 0, 0, 0, 4, 3, 2, 1,
				0x26, 0x39, (byte) 0xF4, (byte) 0xCB, '1', '2', '3', '4', '5', '6', '7', '8', '9' }, packet);

		// Null data leaves a 16-byte packet, with the sequence one past the previous call's.
		assertArrayEquals(new byte[] { 16, (byte) (seq + 1), 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 4, 3, 2, 1 },
				Packet.CreatePacket((byte) 16, 0x01020304, null));
	}
}
