package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANUlwAnnotationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Date;

/**
 * Annotation with its date and time. dateTime is kept in native date form, as in ANAnnotation.
 */
public final class ANUlwAnnotation {

	/**
	 * Native date value made by NTypes.toNativeDate in the constructor.
	 */
	public long dateTime;
	public String text;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANUlwAnnotation.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANUlwAnnotationData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANUlwAnnotationTypeOf(rhValue);
			}
		}, ANUlwAnnotation.class, ANUlwAnnotationData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANUlwAnnotationTypeOf(rhValue));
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

	public ANUlwAnnotation(Date dateTime, String text) {
		this.dateTime = NTypes.toNativeDate(dateTime, true);
		this.text = text;
	}

	private static native int ANUlwAnnotationTypeOf(HNObjectByReference rhValue);

}
