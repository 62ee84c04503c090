/*
 * Holds a quality score together with the vendor and algorithm IDs that produced it, as a plain
 * mutable value, and uses the native library for type lookup and text formatting. The static
 * initializer binds the native methods and registers this class with its data struct, so the type
 * map can resolve it. Formatting copies the fields into a temporary data struct, asks the library
 * for a string handle, converts it to Java and then releases the handle, the struct and the format
 * wrapper in reverse order of creation.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFQualityBlockData;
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

public final class BDIFQualityBlock {

	static {
		Native.register(BDIFQualityBlock.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifQualityBlockTypeOf(rhValue);
			}
		}, BDIFQualityBlock.class, BDIFQualityBlockData.class);
	}

	private static native int BdifQualityBlockTypeOf(HNObjectByReference rhValue);

	/**
	 * Asks the library for the type handle and checks the status code. If wrapping the handle
	 * throws, the handle is released before the exception is rethrown, so it does not leak.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifQualityBlockTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On success the returned object takes over the handle
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public byte qualityScore;
	public short qualityAlgorithmVendorId;
	public short qualityAlgorithmId;

	/**
	 * All three fields start at zero.
	 */
	public BDIFQualityBlock() {
		this((byte) 0, (short) 0, (short) 0);
	}

	public BDIFQualityBlock(byte qualityScore, short qualityAlgorithmVendorId, short qualityAlgorithmId) {
		this.qualityScore = qualityScore;
		this.qualityAlgorithmVendorId = qualityAlgorithmVendorId;
		this.qualityAlgorithmId = qualityAlgorithmId;
	}

	@Override
	public String toString() {
		// Formats with a null format string.
		return toString(null);
	}

	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			BDIFQualityBlockData td = new BDIFQualityBlockData();
			try {
				td.setObject(this);
				HNStringByReference strRef = new HNStringByReference();
				// The native call reads the score and IDs that were placed in the struct just
				// before.
				NResult.check(BdifQualityBlockToStringN(td, f.getHandle(), strRef));
				HNString hValue = strRef.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					// Frees the native string even when conversion throws.
					NTypes.free(hValue);
				}
			} finally {
				td.dispose();
			}
		} finally {
			f.dispose();
		}
	}

	private static native int BdifQualityBlockToStringN(BDIFQualityBlockData lhValue, HNString format, HNStringByReference rhValue);
}
