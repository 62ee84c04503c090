package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Major case print portion code of the AN friction ridge structures.
 * <p>
 * Only NA is named in the tree; the other portion codes are not given by it.
 */
public enum ANFMajorCase implements NEnum {

	/**
	 * Not applicable; default of ANFPrintPosition and ANFPositionDescriptor. The tree gives no
	 * native code for it; the value here is chosen plainly.
	 */
	NA(0);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(ANFMajorCase.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFMajorCaseTypeOf(rhValue);
			}
		}, ANFMajorCase.class);
	}

	private static final Map<Integer, ANFMajorCase> lookup = NTypes.getEnumMap(ANFMajorCase.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFMajorCaseTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static ANFMajorCase get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANFMajorCase(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANFMajorCaseTypeOf(HNObjectByReference rhValue);

}
