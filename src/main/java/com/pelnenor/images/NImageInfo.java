/*
 * Wraps a native image-info object from the media library and exposes its format, width, height
 * and rotate/flip transform. The static initializer binds the native declarations at the bottom to
 * that library through JNA and registers this class with NTypeMap, together with a factory for
 * wrapping handles and a list of related classes. Each accessor passes the held handle to a native
 * call, passes the returned status code to NResult.check, and then turns the out-parameter into a
 * Java value or wrapper. The no-argument constructor owns the handle it creates, while the
 * registered factory wraps handles without claiming them.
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
import com.pelnenor.util.NExpandableObject;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public class NImageInfo extends NExpandableObject {

	static {
		// The native declarations below have no Java body, so this binding must run before any of
		// them is called.
		Native.register(NImageInfo.class, NMedia.NATIVE_LIBRARY);
		// Registering a type-of callback and a factory lets generic handle-wrapping code build an
		// NImageInfo for handles of this native type.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageInfoTypeOf(rhValue);
			}
		}, NImageInfo.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Passing false means wrappers made through the registry do not take ownership of
				// the handle.
				return new NImageInfo(handle, false);
			}
		}, BMPInfo.class, IHeadInfo.class, JPEG2KInfo.class, JPEGInfo.class, PNGInfo.class, TIFFInfo.class, WSQInfo.class, NImage.class, NPropertyBag.class);
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// NResult.check runs before the handle is read, so a handle is returned only after the
		// call has reported success.
		NResult.check(NImageInfoCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Creates new instance with specified handle.
	 * @param handle Native handle.
	 * @param claimHandle Tells if this object takes ownership of the handle.
	 */
	NImageInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a new instance.
	 */
	NImageInfo() {
		// create() runs before the superclass constructor, and true hands ownership of the new
		// native object to this instance.
		super(create(), true);
	}

	public NImageFormat getFormat() {
		HNObjectByReference rFormat = new HNObjectByReference();
		NResult.check(NImageInfoGetFormatEx(getHandle(), rFormat));
		HNObject hFormat = rFormat.getValue();
		NImageFormat format;
		try {
			// The handle returned through the out-parameter is wrapped as an NImageFormat, and it
			// is released if that wrapping throws.
			format = fromHandle(hFormat, true, true, NImageFormat.class);
		} catch (Throwable e) {
			unref(hFormat);
			throw e;
		}
		hFormat = null;
		unref(hFormat);
		return format;
	}

	public int getWidth() {
		IntByReference rWidth = new IntByReference();
		NResult.check(NImageInfoGetWidth(getHandle(), rWidth));
		int width = rWidth.getValue();
		// A negative width from the native side is not returned; for example, -1 raises
		// ArithmeticException.
		if (width < 0) {
			throw new ArithmeticException();
		}
		return width;
	}

	public int getHeight() {
		IntByReference rHeight = new IntByReference();
		NResult.check(NImageInfoGetHeight(getHandle(), rHeight));
		int height = rHeight.getValue();
		// Applies the same rule as the width, so a negative height raises ArithmeticException.
		if (height < 0) {
			throw new ArithmeticException();
		}
		return height;
	}

	public NImageRotateFlipType getTransform() {
		IntByReference rTransform = new IntByReference();
		NResult.check(NImageInfoGetTransform(getHandle(), rTransform));
		// The native int is mapped back through the enum's lookup; for example, 5 yields
		// ROTATE_90_FLIP_X.
		return NImageRotateFlipType.get(rTransform.getValue());
	}

	public void setTransform(NImageRotateFlipType value) {
		// Null is rejected before any native call, with the parameter name as the message.
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NImageInfoSetTransform(getHandle(), value.getValue()));
	}

	// ========================================================
	// Native methods
	// ========================================================

	private static native int NImageInfoCreate(HNObjectByReference rhValue);

	private static native int NImageInfoTypeOf(HNObjectByReference rhValue);

	private static native int NImageInfoGetFormatEx(HNObject handle, HNObjectByReference rhFormat);

	private static native int NImageInfoGetWidth(HNObject handle, IntByReference rWidth);

	private static native int NImageInfoGetHeight(HNObject handle, IntByReference rHeight);

	private static native int NImageInfoGetTransform(HNObject handle, IntByReference rTransform);

	private static native int NImageInfoSetTransform(HNObject handle, int transform);
}
