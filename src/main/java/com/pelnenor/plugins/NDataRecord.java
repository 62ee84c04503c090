/*
 * Read-only view of a native data record: its id, data size, version and load time each come from
 * one native getter whose status is checked with NResult.check.
 */
package com.pelnenor.plugins;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.ShortByReference;

public final class NDataRecord extends NObject {

	static {
		Native.register(NDataRecord.class, NCore.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDataRecordTypeOf(rhValue);
			}
		}, NDataRecord.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDataRecord(handle, false);
			}
		}, NDataFile.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDataRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue hands the reference to the NType; the finally unref covers only a
			// failing fromHandle.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NDataRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public String getId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NDataRecordGetId(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// The native id string is freed in finally even if conversion throws.
			NTypes.free(rhValue.getValue());
		}
	}

	public final int getDataSize() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NDataRecordGetDataSize(getHandle(), rValue));
		long value = rValue.getValue().longValue();
		// Narrows the native size to int: 1024 returns 1024, while a negative value or one above
		// Integer.MAX_VALUE, such as 3,000,000,000, throws ArithmeticException instead of
		// wrapping.
		if (value < 0 || value > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		return (int) value;
	}

	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(NDataRecordGetVersion(getHandle(), rValue));
		// The native version comes back as a 16-bit short and is wrapped in NVersion as read.
		return new NVersion(rValue.getValue());
	}

	public long getLoadTime() {
		LongByReference rValue = new LongByReference();
		NResult.check(NDataRecordGetLoadTime(getHandle(), rValue));
		// The raw 64-bit value is not returned directly but converted through NTypes.toDuration.
		return NTypes.toDuration(rValue.getValue());
	}

	private static native int NDataRecordGetId(HNObject handle, HNStringByReference rhValue);

	private static native int NDataRecordGetDataSize(HNObject handle, NativeSizeByReference rValue);

	private static native int NDataRecordGetVersion(HNObject handle, ShortByReference rValue);

	private static native int NDataRecordGetLoadTime(HNObject handle, LongByReference rValue);

	private static native int NDataRecordTypeOf(HNObjectByReference rhValue);
}
