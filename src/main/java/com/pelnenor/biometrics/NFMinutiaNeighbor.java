/*
 * Holds one minutia neighbor as an index and a ridge count in public mutable fields, connected to
 * the native biometrics library. Loading the class binds its native methods and registers
 * NFMinutiaNeighbor with NFMinutiaNeighborData as a structure pair, and only after that builds
 * EMPTY. toString copies the fields into the native structure, has native code format them, and
 * frees each native resource before returning.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFMinutiaNeighborData;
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

/**
 * Neighbor of an NFMinutia, given by its index and ridge count.
 */
public final class NFMinutiaNeighbor {

	/**
	 * Built at the end of the static block with index -1 and ridge count -1. Its fields are public
	 * and mutable, so any caller can change them.
	 */
	public static final NFMinutiaNeighbor EMPTY;

	public int index;
	public byte ridgeCount;

	static {
		Native.register(NFMinutiaNeighbor.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaNeighborTypeOf(rhValue);
			}
		}, NFMinutiaNeighbor.class, NFMinutiaNeighborData.class);
		EMPTY = new NFMinutiaNeighbor(-1, (byte) -1);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaNeighborTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle is released here only if wrapping it failed.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Gives index 0 and ridge count 0, which differs from EMPTY.
	 */
	public NFMinutiaNeighbor() {
		this(0, (byte) 0);
	}

	public NFMinutiaNeighbor(int index, byte ridgeCount) {
		super();
		this.index = index;
		this.ridgeCount = ridgeCount;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * The native string is freed after conversion, then the data copy and the format wrapper are
	 * disposed. Each step sits in a finally block, so a failing result check still releases them.
	 */
	public final String toString(String format) {
		NStringWrapper nativeFormat = new NStringWrapper(format);
		try {
			NFMinutiaNeighborData data = new NFMinutiaNeighborData();
			try {
				data.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NFMinutiaNeighborToStringN(data, nativeFormat.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				data.dispose();
			}
		} finally {
			nativeFormat.dispose();
		}
	}

	private static native int NFMinutiaNeighborTypeOf(HNObjectByReference rhValue);
	private static native int NFMinutiaNeighborToStringN(NFMinutiaNeighborData data, HNString format, HNStringByReference rhString);
}
