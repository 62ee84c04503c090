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

/**
 * Native image file format object, as returned by {@link NImageInfo#getFormat()}. Instances are
 * created only through the registered handle factory.
 */
public final class NImageFormat extends NObject {

	static {
		// Binds the native methods of this class before NTypeMap can call NImageFormatTypeOf.
		Native.register(NImageFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageFormatTypeOf(rhValue);
			}
		}, NImageFormat.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NImageFormat(handle, false);
			}
		}, NImageInfo.class);
	}

	private static native int NImageFormatTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// The handle is released here only on failure; on success the returned object owns it
			unref(hValue);
			throw e;
		}
		return value;
	}

	private NImageFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
