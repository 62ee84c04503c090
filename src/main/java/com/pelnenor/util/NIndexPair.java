/*
 * Represents a pair of int indices as a plain mutable value that native code can read. The static
 * block registers the natives and maps this class to NIndexPairData for structure marshalling.
 * Formatting copies the fields into that structure and has native code build the string.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.jna.NIndexPairData;
import com.sun.jna.Native;

/**
 * A pair of indices.
 */
public final class NIndexPair {

	static {
		Native.register(NIndexPair.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NIndexPairTypeOf(rhValue);
			}
		}, NIndexPair.class, NIndexPairData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIndexPairTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue is still set and the finally unrefs it; otherwise the
			// returned NType holds the handle.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Index of the first element.
	 */
	public int index1;

	/**
	 * Index of the second element.
	 */
	public int index2;

	public NIndexPair() {
		// Both indices start at 0.
		this(0, 0);
	}

	public NIndexPair(int index1, int index2) {
		this.index1 = index1;
		this.index2 = index2;
	}

	@Override
	public final String toString() {
		// Formats with a null format, the same as toString(null).
		return toString(null);
	}

	public final String toString(String format) {
		NStringWrapper formatWrapper = new NStringWrapper(format);
		// The resources are released in reverse order of creation: the native string, then the
		// data structure, then the format wrapper. Each has its own finally, so an exception at
		// any step still releases everything created before it.
		try {
			NIndexPairData data = new NIndexPairData();
			try {
				// Copies index1 and index2 into the structure at call time, so later changes to
				// the fields do not affect this call.
				data.setObject(this);
				HNStringByReference rhString = new HNStringByReference();
				NResult.check(NIndexPairToStringN(data, formatWrapper.getHandle(), rhString));
				HNString hString = rhString.getValue();
				try {
					// The returned string is taken before NTypes.free releases the native string.
					return NTypes.toString(hString);
				} finally {
					NTypes.free(hString);
				}
			} finally {
				data.dispose();
			}
		} finally {
			formatWrapper.dispose();
		}
	}

	private native static int NIndexPairTypeOf(HNObjectByReference rhValue);

	private static native int NIndexPairToStringN(NIndexPairData data, HNString format,
			HNStringByReference rhString);
}
