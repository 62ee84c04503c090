/*
 * Holds an annotation: a time in native form and three strings naming the processing algorithm,
 * its owner and the process. Loading the class binds its native type function and registers the
 * class with NTypeMap as a structure paired with ANAnnotationData. nativeTypeOf returns the native
 * type as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAnnotationData;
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

public final class ANAnnotation {

	private static native int ANAnnotationTypeOf(HNObjectByReference rhValue);
	static {
		Native.register(ANAnnotation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAnnotationTypeOf(rhValue);
			}
		}, ANAnnotation.class, ANAnnotationData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAnnotationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Stored as a native date value, not a Date. The constructor converts it once, so later direct
	 * assignments must already be in that form.
	 */
	public long gmt;
	public String processingAlgorithmName;
	public String algorithmOwner;
	public String processDescription;

	public ANAnnotation() {
		// Passes a null Date, so the default gmt is whatever NTypes.toNativeDate returns for null.
		this(null, null, null, null);
	}

	public ANAnnotation(Date gmt, String processingAlgorithmName, String algorithmOwner, String processDescription) {
		this.gmt = NTypes.toNativeDate(gmt, true);
		this.processingAlgorithmName = processingAlgorithmName;
		this.algorithmOwner = algorithmOwner;
		this.processDescription = processDescription;
	}

}
