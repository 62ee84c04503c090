/*
 * Unit tests for ApduCommand: building command bytes from fields or a hex string, splitting a card
 * reply into data and status words, and carrying both through a Parcel.
 */
package com.zalrafen.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApduCommandTest {
	private static final byte[] AID = { (byte) 0xA0, 0, 0, 0, 3 };

	@Test
	public void buildsCommandBytes() {
		// Header fields, then Lc, then the data.
		assertArrayEquals(new byte[] { 0, (byte) 0xA4, 4, 0, 5, (byte) 0xA0, 0, 0, 0, 3 },
				new ApduCommand((byte) 0, (byte) 0xA4, (byte) 4, (byte) 0, AID).getCommandBytes());
		// A nine-digit hex string yields only the four header bytes; the odd trailing digit adds
		// no byte, and no Lc or Le follows.
		assertArrayEquals(new byte[] { 0, (byte) 0x84, 0, 0 }, new ApduCommand("008400000").getCommandBytes());
	}

	@Test
	public void splitsReplyIntoDataAndStatusWords() {
		ApduCommand apdu = new ApduCommand("00B0000002");
		// The last two reply bytes become sw1 and sw2 and the rest becomes response, so 6F 10 90
		// 00 gives data 6F 10 with status 90 00.
		apdu.setResponse(new byte[] { 0x6F, 0x10, (byte) 0x90, 0 });
		assertTrue(apdu.isSuccess());
		assertArrayEquals(new byte[] { 0x6F, 0x10 }, apdu.response);
		assertEquals((byte) 0x90, apdu.sw1);
		assertEquals(0, apdu.sw2);

		apdu.setResponse(new byte[] { 0x6A, (byte) 0x82 });
		// 6A 82 still counts as success, so isSuccess reflects that both status words arrived, not
		// their value; response is then empty.
		assertTrue(apdu.isSuccess());
		assertEquals(0, apdu.response.length);

		apdu.setResponse(new byte[] { (byte) 0x90 });
		// One byte is too short to hold sw1 and sw2, so the reply is rejected.
		assertFalse(apdu.isSuccess());
	}

	@Test
	public void travelsToTheServiceInAParcel() {
		ApduCommand apdu = new ApduCommand((byte) 0, (byte) 0xA4, (byte) 4, (byte) 0, AID);
		apdu.setResponse(new byte[] { 1, (byte) 0x90, 0 });
		Parcel parcel = Parcel.obtain();
		apdu.writeToParcel(parcel, 0);
		// Rewinds to the start so the creator reads from the first written byte, not from the end.
		parcel.setDataPosition(0);
		ApduCommand copy = ApduCommand.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertArrayEquals(apdu.getCommandBytes(), copy.getCommandBytes());
		// The reply split survives the round trip: data 01 and sw1 90.
		assertArrayEquals(new byte[] { 1 }, copy.response);
		assertEquals((byte) 0x90, copy.sw1);
		assertTrue(copy.isSuccess());
	}
}
