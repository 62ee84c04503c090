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
 * Temporal semantics of the images of a face record.
 * <p>
 * Only NUMBER_OF_MILLISECONDS is named in the tree; the other codes are not given by it.
 */
public enum BDIFFaceTemporalSemantics implements NEnum {

	/**
	 * The images are the given number of milliseconds apart (see
	 * FCRecord.setTemporalSemanticsInMilliseconds). The tree gives no native code for it; the
	 * value here is chosen plainly.
	 */
	NUMBER_OF_MILLISECONDS(0);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFFaceTemporalSemantics.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFaceTemporalSemanticsTypeOf(rhValue);
			}
		}, BDIFFaceTemporalSemantics.class);
	}

	private static final Map<Integer, BDIFFaceTemporalSemantics> lookup = NTypes.getEnumMap(BDIFFaceTemporalSemantics.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFaceTemporalSemanticsTypeOf(rhValue));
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

	public static BDIFFaceTemporalSemantics get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFaceTemporalSemantics(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifFaceTemporalSemanticsTypeOf(HNObjectByReference rhValue);

}
