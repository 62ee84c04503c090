/*
 * Wraps a native enumerator object created for a path and owned by this instance. The public
 * constructor obtains the handle through create, whose result check turns native failures into
 * IOException. moveNext returns a boolean filled in by the native side, and getFileName and
 * getFileAttributes query the same handle. Each of these methods passes getHandle() to its native
 * function and checks the result with NResult.check.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

public final class NFileEnumerator extends NObject {
	
	static {
		Native.register(NFileEnumerator.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFileEnumeratorTypeOf(rhValue);
			}
		}, NFileEnumerator.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFileEnumerator(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFileEnumeratorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean disposeHandle = true;
		try {
			// fromHandle and unref are the inherited NObject statics; the type handle is
			// unreferenced only if wrapping fails.
			NType value = fromHandle(hValue, true, true, NType.class);
			disposeHandle = false;
			return value;
		} finally {
			unref(disposeHandle ? hValue : null);
		}
	}
	
	private static HNObject create(String path) throws IOException {
		// This stays null until the wrapper is built, so the finally block disposes it only if it
		// was created.
		NStringWrapper hPath = null;
		try {
			hPath = new NStringWrapper(path);			
			HNObjectByReference rhFileEnumerator = new HNObjectByReference();
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NFileEnumeratorCreateN(hPath.getHandle(), rhFileEnumerator))));
			return rhFileEnumerator.getValue();
		} finally {
			if (hPath != null)
				hPath.dispose();
		}
	}
	
	private NFileEnumerator(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
	
	/**
	 * The fresh handle from create is claimed with true, while the type map factory wraps existing
	 * handles with false.
	 */
	public NFileEnumerator(String path) throws IOException {
		this(create(path), true);
	}
	
	public boolean moveNext() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NFileEnumeratorMoveNext(getHandle(), rValue));
		return rValue.getValue();
	}

	public String getFileName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NFileEnumeratorGetFileName(getHandle(), rhValue));
		// The native string is converted to a Java String and then freed in finally, even if the
		// conversion throws.
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}


	public NFileAttributes getFileAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFileEnumeratorGetFileAttributes(getHandle(), rValue));
		// The raw code is mapped through NFileAttributes.get, so 1 becomes DIRECTORY.
		return NFileAttributes.get(rValue.getValue());
	}
	
	private static native int NFileEnumeratorTypeOf(HNObjectByReference rhValue);

	private static native int NFileEnumeratorCreateN(HNString hPath, HNObjectByReference rhFileEnumerator);

	private static native int NFileEnumeratorMoveNext(HNObject hFileEnumerator, BooleanByReference rValue);

	private static native int NFileEnumeratorGetFileName(HNObject hFileEnumerator, HNStringByReference rhValue);

	private static native int NFileEnumeratorGetFileAttributes(HNObject hFileEnumerator, IntByReference rValue);

}
