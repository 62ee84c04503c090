/*
 * Holds one neighbor of a minutia: its index in the same minutiae set and the ridge count between
 * the two. It turns that value into text by copying it into a BDIFFPMinutiaNeighborData structure
 * that a native function formats. A static initializer binds the native methods and registers the
 * class and structure type with NTypeMap. EMPTY offers a ready-made sentinel value.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPMinutiaNeighborData;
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
import com.sun.jna.Native;

public final class BDIFFPMinutiaNeighbor {

	static {
		Native.register(BDIFFPMinutiaNeighbor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPMinutiaNeighborTypeOf(rhValue);
			}
		}, BDIFFPMinutiaNeighbor.class, BDIFFPMinutiaNeighborData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference h = new HNObjectByReference();
		NResult.check(BdifFPMinutiaNeighborTypeOf(h));
		HNObject ptr = h.getValue();
		// If fromHandle fails, ptr is still set and the finally block releases the handle. On
		// success ptr is cleared, so the returned object keeps it.
		try {
			NType value = NObject.fromHandle(ptr, true, true, NType.class);
			// The returned object now owns the handle, so it is not released here.
			ptr = null;
			return value;
		} finally {
			NObject.unref(ptr);
		}
	}

	/** Index of the neighbor within the same minutiae set. */
	public int index;
	/**
	 * Number of ridges crossed between the minutia and its neighbor.
	 */
	public byte ridgeCount;
	/**
	 * The sentinel sets both fields to -1, which keeps it distinct from the all-zero neighbor
	 * built by the no-argument constructor. As a byte, -1 has all eight bits set.
	 */
	public static final BDIFFPMinutiaNeighbor EMPTY = new BDIFFPMinutiaNeighbor(-1, (byte) -1);

	/**
	 * Delegates with index 0 and ridge count 0, so a default instance is a real neighbor value and
	 * not the EMPTY sentinel.
	 */
	public BDIFFPMinutiaNeighbor() {
		this(0, (byte) 0);
	}

	public BDIFFPMinutiaNeighbor(int index, byte ridgeCount) {
		super();
		this.index = index;
		this.ridgeCount = ridgeCount;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	private static native int BdifFPMinutiaNeighborTypeOf(HNObjectByReference rhValue);

	/**
	 * The format wrapper, the structure copy of this neighbor and the returned native string are
	 * each released in a finally block, in reverse order of creation. The string is freed only
	 * after it has been converted to a Java String.
	 */
	public final String toString(String format) {
		NStringWrapper sFormat = new NStringWrapper(format);
		try {
			BDIFFPMinutiaNeighborData data = new BDIFFPMinutiaNeighborData();
			try {
				data.setObject(this);
				HNStringByReference ppRetVal = new HNStringByReference();
				NResult.check(BdifFPMinutiaNeighborToStringN(data, sFormat.getHandle(), ppRetVal));
				HNString ptr = ppRetVal.getValue();
				try {
					return NTypes.toString(ptr);
				} finally {
					NTypes.free(ptr);
				}
			} finally {
				data.dispose();
			}
		} finally {
			sFormat.dispose();
		}
	}

	private native static int BdifFPMinutiaNeighborToStringN(BDIFFPMinutiaNeighborData data, HNString format,
			HNStringByReference ppRetVal);
}
