/*
 * Wraps a native record object in a Java class. The static block registers this class's native
 * methods with JNA and adds to NTypeMap a type-of callback plus a factory that builds instances
 * from existing handles. Each public constructor creates the native object, checks the returned
 * result code and passes the new handle to the superclass with claimHandle set to true.
 * nativeTypeOf fetches the native type handle and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;

public final class ANType7Record extends ANBinaryRecord {

	static {
		Native.register(ANType7Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhObject) {
				return ANType7RecordTypeOf(rhObject);
			}
		}, ANType7Record.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Wraps a handle that already exists on the native side, passing false for
				// claimHandle, unlike the public constructors.
				return new ANType7Record(handle, false);
			}
		});
	}

	public static final int FIELD_UDF = 999;

	private static HNObject create(NVersion version, int idc, int flags) {
		HNObjectByReference rhObject = new HNObjectByReference();
		// The result code is checked before the out-parameter's handle is read.
		NResult.check(ANType7RecordCreate(version.getValue(), idc, flags, rhObject));
		return rhObject.getValue();
	}

	private static HNObject create(int flags) {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(ANType7RecordCreateEx(flags, rhObject));
		return rhObject.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(ANType7RecordTypeOf(rhType));
		HNObject hType = rhType.getValue();
		NType value;
		try {
			value = fromHandle(hType, true, true, NType.class);
		} catch (Throwable e) {
			unref(hType);
			throw e;
		}
		// The handle is owned by the returned object from here on
		hType = null;
		unref(hType);
		return value;
	}

	private ANType7Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public ANType7Record(NVersion version, int idc) {
		// Same as the three-argument constructor with flags set to 0.
		this(create(version, idc, 0), true);
	}

	public ANType7Record(NVersion version, int idc, int flags) {
		this(create(version, idc, flags), true);
	}

	public ANType7Record() {
		// Uses the Ex creation call, which takes neither a version nor an idc.
		this(create(0), true);
	}

	public ANType7Record(int flags) {
		this(create(flags), true);
	}

	private static native int ANType7RecordCreate(short version, int idc, int flags, HNObjectByReference rhObject);

	private static native int ANType7RecordCreateEx(int flags, HNObjectByReference rhObject);

	private static native int ANType7RecordTypeOf(HNObjectByReference rhType);

}
