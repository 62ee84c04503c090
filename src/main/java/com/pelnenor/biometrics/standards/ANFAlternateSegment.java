/*
 * Holds a single BDIFFPPosition value for an alternate segment as a public mutable field and links
 * the class to its native structure type. The static block binds the native query and registers
 * the class with NTypeMap next to ANFAlternateSegmentData. nativeTypeOf wraps the native type
 * handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFAlternateSegmentData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFAlternateSegment {

	/**
	 * Gets the NType associated with this NType class.
	 *
	 * @return The NType associated with this NType class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFAlternateSegmentTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public BDIFFPPosition position;

	public ANFAlternateSegment() {
		// The default is BDIFFPPosition.UNKNOWN rather than null, so the no-argument form never
		// leaves position null.
		this(BDIFFPPosition.UNKNOWN);
	}

	/**
	 * Null is accepted here, because the value is stored without a check.
	 */
	public ANFAlternateSegment(BDIFFPPosition position) {
		this.position = position;
	}


	private static native int ANFAlternateSegmentTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(ANFAlternateSegment.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFAlternateSegmentTypeOf(rhValue);
			}

		}, ANFAlternateSegment.class, ANFAlternateSegmentData.class);
	}

}
