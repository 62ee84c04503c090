/*
 * Maps a BDIFCaptureDateTime to and from a 14-byte native structure. Year is a short at offset 0;
 * month, day, hour, minute and second are single bytes at offsets 2 to 6; millisecond is a short
 * at offset 10. doGetObject reads these offsets into a new value, and doSetObject checks every
 * field before writing any of them.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFCaptureDateTime;
import com.pelnenor.jna.NStructure;

public final class BDIFCaptureDateTimeData extends NStructure<BDIFCaptureDateTime> {

	public BDIFCaptureDateTimeData() {
		super(14);
	}

	@Override
	protected BDIFCaptureDateTime doGetObject() {
		return new BDIFCaptureDateTime(getShort(0), getByte(2), getByte(3), getByte(4), getByte(5), getByte(6), getShort(10));
	}

	@Override
	protected void doSetObject(BDIFCaptureDateTime value) {
		// Each check lets -1 through and rejects only values below it, so a month of -1, for
		// example, is written to offset 2 unchanged.
		if (value.year < -1) throw new IllegalArgumentException("year is less than zero");
		if (value.month < -1) throw new IllegalArgumentException("month is less than zero");
		if (value.day < -1) throw new IllegalArgumentException("day is less than zero");
		if (value.hour < -1) throw new IllegalArgumentException("hour is less than zero");
		if (value.minute < -1) throw new IllegalArgumentException("minute is less than zero");
		if (value.second < -1) throw new IllegalArgumentException("second is less than zero");
		if (value.millisecond < -1) throw new IllegalArgumentException("millisecond is less than zero");
		setShort(0, value.year);
		setByte(2, value.month);
		setByte(3, value.day);
		setByte(4, value.hour);
		setByte(5, value.minute);
		setByte(6, value.second);
		setShort(10, value.millisecond);
	}
}
