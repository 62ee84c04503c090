/*
 * Binds this class's private native methods to the media library and, when the class is first
 * loaded, hands NTypeMap type-of callbacks for the geometry types. One callback is given together
 * with both this class and NInterpolationMode. Each point, size and rectangle value class gets its
 * own callback and is paired with its structure class. Each public method asks the native side for
 * one type handle, checks the returned status, and wraps the handle in an NType. The callbacks and
 * the public methods call the same private native functions, one per type.
 */
package com.pelnenor.geometry;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelnenor.geometry.jna.NPointDData;
import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.geometry.jna.NPointFData;
import com.pelnenor.geometry.jna.NRectDData;
import com.pelnenor.geometry.jna.NRectData;
import com.pelnenor.geometry.jna.NRectFData;
import com.pelnenor.geometry.jna.NSizeDData;
import com.pelnenor.geometry.jna.NSizeData;
import com.pelnenor.geometry.jna.NSizeFData;
import com.pelnenor.graphics.PointD;
import com.pelnenor.graphics.RectD;
import com.pelnenor.graphics.Size;
import com.pelnenor.graphics.SizeD;
import com.pelnenor.graphics.SizeF;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class NGeometry {

	static {
		// Binding comes first so the native methods are usable by the time any callback created
		// below calls them; the static block finishes before any public method of this class can
		// run.
		Native.register(NGeometry.class, NMedia.NATIVE_LIBRARY);

		// The one callback is passed along with both classes, so both are tied to the handle that
		// NGeometryTypeOf returns.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NGeometryTypeOf(rhValue);
			}
		}, NGeometry.class, NInterpolationMode.class);

		// Each addStructure call pairs a value class with its structure class and a callback for
		// that type's native handle; the eight calls after this one follow the same shape.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPointTypeOf(rhValue);
			}
		}, Point.class, NPointData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPointFTypeOf(rhValue);
			}
		}, PointF.class, NPointFData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPointDTypeOf(rhValue);
			}
		}, PointD.class, NPointDData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeTypeOf(rhValue);
			}
		}, Size.class, NSizeData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeFTypeOf(rhValue);
			}
		}, SizeF.class, NSizeFData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeDTypeOf(rhValue);
			}
		}, SizeD.class, NSizeDData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRectTypeOf(rhValue);
			}
		}, Rect.class, NRectData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRectFTypeOf(rhValue);
			}
		}, RectF.class, NRectFData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRectDTypeOf(rhValue);
			}
		}, RectD.class, NRectDData.class);
	}

	/**
	 * Gets the type handle through an out-parameter and lets NResult.check deal with the status
	 * code before the handle is read. The nine methods below repeat this sequence, each with its
	 * own native function.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NGeometryTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If this throws, hValue still holds the handle and the finally block passes it to
			// NObject.unref.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			// Reached on both paths: after success hValue is null, and after a failure in
			// fromHandle it still holds the handle read from rhValue.
			NObject.unref(hValue);
		}
	}

	/**
	 * Same sequence as nativeTypeOf for the point type; if NResult.check throws, no handle has
	 * been read yet and the try block is never entered.
	 */
	public static NType pointNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPointTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType pointFNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPointFTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType pointDNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPointDTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType sizeNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSizeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType sizeFNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSizeFTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType sizeDNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSizeDTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType rectNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRectTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType rectFNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRectFTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType rectDNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRectDTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Bound by Native.register; each function writes a type handle into rhValue and returns a
	 * status code, which the public methods pass to NResult.check and the callbacks return as they
	 * are.
	 */
	private static native int NGeometryTypeOf(HNObjectByReference rhValue);

	private static native int NPointTypeOf(HNObjectByReference rhValue);

	private static native int NPointFTypeOf(HNObjectByReference rhValue);

	private static native int NPointDTypeOf(HNObjectByReference rhValue);

	private static native int NSizeTypeOf(HNObjectByReference rhValue);

	private static native int NSizeFTypeOf(HNObjectByReference rhValue);

	private static native int NSizeDTypeOf(HNObjectByReference rhValue);

	private static native int NRectTypeOf(HNObjectByReference rhValue);

	private static native int NRectFTypeOf(HNObjectByReference rhValue);

	private static native int NRectDTypeOf(HNObjectByReference rhValue);
}
