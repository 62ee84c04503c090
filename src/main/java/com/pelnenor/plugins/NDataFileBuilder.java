/*
 * Builds a native data file: the public constructor creates an empty native builder, appendRecord
 * adds records one at a time, and saveToFile hands the builder and a file name to the native
 * writer. The static block binds the natives and registers a handle factory with NTypeMap.
 */
package com.pelnenor.plugins;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NDataFileBuilder extends NObject {

	static {
		Native.register(NDataFileBuilder.class, NCore.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDataFileBuilderTypeOf(rhValue);
			}
		}, NDataFileBuilder.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDataFileBuilder(handle, false);
			}
		}, NDataRecord.class);
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDataFileBuilderCreate(rhValue));
		// Returns the raw handle; the public constructor passes it on with claimHandle true.
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDataFileBuilderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NDataFileBuilder(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NDataFileBuilder() {
		this(create(), true);
	}

	public void appendRecord(NDataRecord record) {
		// Checked before getHandle is called on the record, so a null argument fails with a named
		// NullPointerException.
		if (record == null) {
			throw new NullPointerException("record");
		}
		NResult.check(NDataFileBuilderAppendRecord(getHandle(), record.getHandle()));
	}

	public void saveToFile(String fileName) {
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.check(NDataFileBuilderWriteToFileN(getHandle(), hFileName.getHandle()));
		} finally {
			// The wrapped file name is disposed whether or not the native write succeeds.
			hFileName.dispose();
		}
	}

	private static native int NDataFileBuilderCreate(HNObjectByReference rhValue);

	private static native int NDataFileBuilderAppendRecord(HNObject handle, HNObject recordHandle);

	private static native int NDataFileBuilderWriteToFileN(HNObject handle, HNString fileName);
	
	private static native int NDataFileBuilderTypeOf(HNObjectByReference rhValue);
}
