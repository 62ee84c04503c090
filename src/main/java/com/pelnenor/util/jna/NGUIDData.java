package com.pelnenor.util.jna;

import com.pelnenor.jna.NStructure;

import java.util.UUID;

/**
 * Native layout of a GUID, 16 bytes: a 4-byte int at offset 0, two 2-byte shorts at offsets 4 and
 * 6, and 8 single bytes from offset 8. The three numbers are in native byte order, while the 8
 * bytes keep the order in which they appear in the text form.
 */
public final class NGUIDData extends NStructure<UUID> {

	public NGUIDData() {
		super(16);
	}

	@Override
	protected UUID doGetObject() {
		// The text form xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx reads the int, the two shorts and then
		// the 8 bytes, so the int and shorts make the most significant half.
		long mostSigBits = ((getInt(0) & 0xFFFFFFFFL) << 32) | ((getShort(4) & 0xFFFFL) << 16) | (getShort(6) & 0xFFFFL);
		long leastSigBits = 0;
		for (int i = 0; i < 8; i++) {
			leastSigBits = (leastSigBits << 8) | (getByte(8 + i) & 0xFFL);
		}
		return new UUID(mostSigBits, leastSigBits);
	}

	@Override
	protected void doSetObject(UUID value) {
		long mostSigBits = value.getMostSignificantBits();
		long leastSigBits = value.getLeastSignificantBits();
		setInt(0, (int) (mostSigBits >>> 32));
		setShort(4, (short) (mostSigBits >>> 16));
		setShort(6, (short) mostSigBits);
		for (int i = 0; i < 8; i++) {
			setByte(8 + i, (byte) (leastSigBits >>> (8 * (7 - i))));
		}
	}

}
