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
 * Image info type whose native type is registered with NTypeMap when the class loads.
 */
public class WSQInfo extends NImageInfo {

	static {
		// Binds the native methods of this class before NTypeMap can call WsqInfoTypeOf.
		Native.register(WSQInfo.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return WSQInfo.WsqInfoTypeOf(rhValue);
			}
		}, WSQInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new WSQInfo(handle, false);
			}
		});
	}

	private static native int WsqInfoTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(WsqInfoTypeOf(rhValue));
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

	private WSQInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
