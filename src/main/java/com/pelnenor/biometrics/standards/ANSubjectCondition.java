/*
 * Mutable value type that combines the subject status, body status and body class codes. It is
 * registered with NTypeMap as a structure whose native layout is ANSubjectConditionData.
 * nativeTypeOf returns the native type descriptor and releases the raw handle if wrapping it
 * fails.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANSubjectConditionData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANSubjectCondition {

	/**
	 * The public fields are assigned directly without null checks, so callers may leave any of
	 * them null.
	 */
	public ANSubjectStatusCode subjectStatusCode;
	public ANSubjectBodyStatusCode subjectBodyStatusCode;
	public ANSubjectBodyClassCode subjectBodyClassCode;

	static {
		// Binds ANSubjectConditionTypeOf to the native library before the structure registration
		// below uses it.
		Native.register(ANSubjectCondition.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return ANSubjectConditionTypeOf(rhValue);
			}
		}, ANSubjectCondition.class, ANSubjectConditionData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(ANSubjectConditionTypeOf(hType));
		HNObject hValue = hType.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	private static native int ANSubjectConditionTypeOf(HNObjectByReference phType);

	/**
	 * Defaults each field to the constant whose native code is 0: UNKNOWN, UNSPECIFIED and
	 * UNSPECIFIED.
	 */
	public ANSubjectCondition() {
		this(ANSubjectStatusCode.UNKNOWN, ANSubjectBodyStatusCode.UNSPECIFIED, ANSubjectBodyClassCode.UNSPECIFIED);
	}

	public ANSubjectCondition(ANSubjectStatusCode subjectStatusCode, ANSubjectBodyStatusCode subjectBodyStatusCode,
			ANSubjectBodyClassCode subjectBodyClassCode) {
		super();
		this.subjectStatusCode = subjectStatusCode;
		this.subjectBodyStatusCode = subjectBodyStatusCode;
		this.subjectBodyClassCode = subjectBodyClassCode;
	}
}
