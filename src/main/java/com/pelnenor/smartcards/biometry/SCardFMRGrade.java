/*
 * Represents false-match-rate grade codes 0 through 6 as Java constants linked to the native media
 * library. Class loading binds the native type-of function through JNA and registers it with
 * NTypeMap. nativeTypeOf calls that function and wraps the returned handle as an NType, while get
 * maps a raw integer back to a constant through LOOKUP.
 */
package com.pelnenor.smartcards.biometry;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

public enum SCardFMRGrade implements NEnum {

	/** No indication given. */
	NO_INDICATION_GIVEN(0),
	/** FMR grade 1. */
	FMR_GRADE_1(1),
	/** FMR grade 2. */
	FMR_GRADE_2(2),
	/** FMR grade 3. */
	FMR_GRADE_3(3),
	/** FMR grade 4. */
	FMR_GRADE_4(4),
	/** FMR grade 5. */
	FMR_GRADE_5(5),
	/** FMR grade 6. */
	FMR_GRADE_6(6);

	private static final Map<Integer, SCardFMRGrade> LOOKUP = NTypes.getEnumMap(SCardFMRGrade.class);

	private final int value;

	SCardFMRGrade(int value) {
		this.value = value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SCardFmrGradeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		// The created object now owns the handle.
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static SCardFMRGrade get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	private static native int SCardFmrGradeTypeOf(HNObjectByReference rhValue);

	
	static {
		// Runs once on first use of the enum, so the native method is bound before nativeTypeOf or
		// the registered callback can call it.
		Native.register(SCardFMRGrade.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) { return SCardFmrGradeTypeOf(rhValue); }
		}, SCardFMRGrade.class);
	}
}
