package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANCharsetData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * This structure defines a character set and associated information how to display the related characters properly.
 */
public final class ANCharset {

	/**
	 * The index of the character set to be referenced by all subsequent fields.
	 */
	public int index;
	/**
	 * Registered name of the character set.
	 */
	public String name;
	/**
	 * Version registered for the character set name referenced.
	 */
	public String version;

	static {
		Native.register(ANCharset.class, NBiometrics.NATIVE_LIBRARY);
		// Registers ANCharset as a structure paired with ANCharsetData. ANCharsetData carries the
		// native-side layout, so the fields here and there must stay in step.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANCharsetTypeOf(rhValue);
			}
		}, ANCharset.class, ANCharsetData.class);
	}

	/**
	 * For internal use.
	 * @return For internal use.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANCharsetTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// A live handle remains here only when fromHandle failed. A successful wrap nulls
			// hValue first.
			NObject.unref(hValue);
		}
	}

	private static native int ANCharsetTypeOf(HNObjectByReference rhValue);

	/**
	 * Initializes new instance of {@link ANCharset} class.
	 */
	public ANCharset() {
		// Defaults are index 0 with name and version null. The fields are public and mutable, so
		// callers may set them after construction.
		this(0, null, null);
	}

	/**
	 * Initializes a new instance of {@link ANCharset} class.
	 * @param index The index of the character set to be referenced by all subsequent fields.
	 * @param name Registered name of the character set.
	 * @param version Version registered for the character set name referenced.
	 */
	public ANCharset(int index, String name, String version) {
		this.index = index;
		this.name = name;
		this.version = version;
	}
}
