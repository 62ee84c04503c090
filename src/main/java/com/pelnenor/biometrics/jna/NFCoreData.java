/*
 * Copies a core point (x, y, angle) to and from an 8-byte native block: x at offset 0, y at 2 and
 * angle at 4.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFCore;
import com.pelnenor.jna.NStructure;

public final class NFCoreData extends NStructure<NFCore> {

	public NFCoreData() {
		super(8); // size(ushort)*2 + size(int)
	}

	@Override
	protected NFCore doGetObject() {
		return new NFCore(getShort(0), getShort(2), getInt(4));
	}

	@Override
	protected void doSetObject(NFCore value) {
		// Both coordinates are checked before any write, so a rejected value leaves the block
		// unchanged.
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, value.x);
		setShort(2, value.y);
		setInt(4, value.angle);
	}

}
