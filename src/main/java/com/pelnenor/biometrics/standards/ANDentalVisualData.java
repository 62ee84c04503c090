/*
 * Holds one dental visual entry as a plain mutable Java object: an image view code and two
 * free-text descriptions. Its static block binds the native type query and registers the class
 * with NTypeMap together with ANDentalVisualDataData. nativeTypeOf returns the native type as an
 * NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANDentalVisualDataData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANDentalVisualData {

	/**
	 * Gets the NType associated with this NType class.
	 *
	 * @return The NType associated with this NType class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANDentalVisualDataTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Only a handle whose result code has already gone through NResult.check reaches this
			// wrap, and a throw from the wrap releases that handle below.
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public ANDentalImageCode imageViewCode;

	public String additionalDescription;

	public String comparisonDescription;

	public ANDentalVisualData() {
		// The no-argument form picks the first view code, 0x01, and leaves both descriptions null.
		this(ANDentalImageCode.EXTRA_ORAL_FRONTAL_NATURAL_STATE, null, null);
	}

	/**
	 * Arguments are stored as given, with no null checks, so callers may leave any field null.
	 */
	public ANDentalVisualData(ANDentalImageCode imageViewCode, String additionalDescription, String comparisonDescription) {
		this.imageViewCode = imageViewCode;
		this.additionalDescription = additionalDescription;
		this.comparisonDescription = comparisonDescription;
	}

	private static native int ANDentalVisualDataTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(ANDentalVisualData.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANDentalVisualDataTypeOf(rhValue);
			}

		}, ANDentalVisualData.class, ANDentalVisualDataData.class);
	}

}
