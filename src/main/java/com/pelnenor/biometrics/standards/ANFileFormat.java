/*
 * Mutable value type holding a file type and its decoding instructions. It is registered with the
 * type map as a structure paired with ANFileFormatData, so it can be matched to its native type,
 * and nativeTypeOf returns that type as NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFileFormatData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFileFormat {

	static {
		Native.register(ANFileFormat.class, NBiometrics.NATIVE_LIBRARY);

		// Uses addStructure rather than add, pairing this plain class with its JNA data class.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFileFormatTypeOf(rhValue);
			}
		}, ANFileFormat.class, ANFileFormatData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFileFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// Releases the descriptor handle if wrapping fails, then rethrows.
			NObject.unref(hValue);
			throw e;
		}
	}

	public String fileType;
	public String decodingInstructions;

	/**
	 * Leaves both fields null.
	 */
	public ANFileFormat() {
		this(null, null);
	}

	public ANFileFormat(String fileType, String decodingInstructions) {
		this.fileType = fileType;
		this.decodingInstructions = decodingInstructions;
	}

	private static native int ANFileFormatTypeOf(HNObjectByReference rhValue);

}
