/*
 * Copies a double core's x and y to and from a 4-byte native block, as two shorts at offsets 0 and
 * 2.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFDoubleCore;
import com.pelnenor.jna.NStructure;

public final class NFDoubleCoreData extends NStructure<NFDoubleCore> {

	public NFDoubleCoreData() {
		super(4); // size(ushort)*2
	}

	@Override
	protected NFDoubleCore doGetObject() {
		return new NFDoubleCore(getShort(0), getShort(2));
	}

	@Override
	protected void doSetObject(NFDoubleCore value) {
		// Negative coordinates throw before either short is written.
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, value.x);
		setShort(2, value.y);
	}

}
