/*
 * Maps a CBEFFTimeInterval to a 16-byte native structure of two longs, the start at offset 0 and
 * the end at offset 8, converting each date through NTypes in both directions with the same false
 * flag.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.CBEFFTimeInterval;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NTypes;

public final class CBEFFTimeIntervalData extends NStructure<CBEFFTimeInterval> {

	public CBEFFTimeIntervalData() {
		super(16);
	}

	@Override
	protected CBEFFTimeInterval doGetObject() {
		return new CBEFFTimeInterval(NTypes.toDate(getLong(0), false), NTypes.toDate(getLong(8), false));
	}

	@Override
	protected void doSetObject(CBEFFTimeInterval value) {
		setLong(0, NTypes.toNativeDate(value.getFrom(), false));
		setLong(8, NTypes.toNativeDate(value.getTo(), false));
	}
}
