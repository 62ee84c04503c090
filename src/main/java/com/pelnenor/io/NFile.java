/*
 * Reads a whole file into a native NBuffer, and writes an NBuffer out to a file, each through one
 * native call. Both methods wrap the path in an NStringWrapper that is disposed in a finally
 * block. Each native result passes through checkUnchecked, then checkIO, then checkAll, which is
 * how an IOException reaches the caller.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.io.IOException;

public final class NFile {
	
	static {
		Native.register(NFile.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFileTypeOf(rhValue);
			}
		}, NFile.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFileTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean disposeHandle = true;
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			disposeHandle = false;
			return value;
		} finally {
			NObject.unref(disposeHandle ? hValue : null);
		}
	}
	
	public static NBuffer readAllBytes(String path) throws IOException {
		NStringWrapper hPath = new NStringWrapper(path);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NFileReadAllBytesN(hPath.getHandle(), rhValue))));
			HNObject hValue = rhValue.getValue();
			boolean disposeHandle = true;
			try {
				// On success the returned NBuffer owns the handle; only if fromHandle throws is
				// the handle unreferenced here.
				NBuffer value = NObject.fromHandle(hValue,  NBuffer.class);
				disposeHandle = false;
				return value;
			} finally {
				NObject.unref(disposeHandle ? hValue : null);
			}
		} finally {
			hPath.dispose();
		}
	}

	public static void writeAllBytes(String path, NBuffer buffer) throws IOException {
		// This check runs before the path wrapper is created, so a null buffer leaves nothing to
		// dispose.
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		
		NStringWrapper hPath = new NStringWrapper(path);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NFileWriteAllBytesN(hPath.getHandle(), buffer.getHandle()))));
		} finally {
			hPath.dispose();
		}
	}

	private static native int NFileTypeOf(HNObjectByReference rhValue);

	private static native int NFileReadAllBytesN(HNString hPath, HNObjectByReference rhValue);

	private static native int NFileWriteAllBytesN(HNString hPath, HNObject hBuffer);

}
