/*
 * Binds the native TiffInfoTypeOf function through JNA when the class loads, and registers a type
 * query with NTypeMap, plus a factory that wraps a native handle as a TIFFInfo. The private
 * constructor is reached only through that factory.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public class TIFFInfo extends NImageInfo {

	static {
		Native.register(TIFFInfo.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return TiffInfoTypeOf(rhValue);
			}
		}, TIFFInfo.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new TIFFInfo(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(TiffInfoTypeOf(rhValue));
		HNObject handle = rhValue.getValue();
		NType type;
		try {
			type = NType.fromHandle(handle, true, true, NType.class);
		} catch (Throwable e) {
			unref(handle);
			throw e;
		}
		handle = null;
		unref(handle);
		return type;
	}

	private static native int TiffInfoTypeOf(HNObjectByReference rhValue);

	private TIFFInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
