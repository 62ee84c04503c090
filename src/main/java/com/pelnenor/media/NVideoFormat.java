/*
 * Describes a video stream's layout (width, height, stride, frame rate, pixel aspect ratio,
 * interlace mode) as a native object reached through the handle held by NMediaFormat. Each getter
 * passes that handle and an out parameter to a native function, checks the returned status with
 * NResult.check, and only then reads the out value; each setter validates its argument in Java
 * first and then forwards it. The public constructor creates a new native object and claims it,
 * while handles coming back from native code go through the factory registered in the static block
 * with claimHandle false. mediaSubtypeToString renders an integer subtype code as text.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NRational;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.jna.NRationalData;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public final class NVideoFormat extends NMediaFormat {
	static {
		Native.register(NVideoFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return NVideoFormatTypeOf(rhValue);
			}
		}, NVideoFormat.class, new NObject.FromHandle() {

			// Unlike the public constructor, this factory wraps the handle with claimHandle false.
			@Override public NObject fromHandle(HNObject handle) {
				return new NVideoFormat(handle, false);
			}
		});
	}

	private static native int NVideoFormatTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVideoFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
        	NType value = fromHandle(hValue, true, true, NType.class);
        	hValue = null;
        	return value;
        } finally {
        	unref(hValue);
        }
	}

	private static native int NVideoFormatCreate(HNObjectByReference rHandle);

	/**
	 * Returns the new native handle only after the status check passes; the public constructor
	 * then wraps it with claimHandle true.
	 */
	private static HNObject create() {
		HNObjectByReference rHandle = new HNObjectByReference();
		NResult.check(NVideoFormatCreate(rHandle));
		return rHandle.getValue();
	}

	private static native int NVideoFormatGetWidth(HNObject handle, IntByReference rValue);
	private static native int NVideoFormatSetWidth(HNObject handle, int value);

	private static native int NVideoFormatGetHeight(HNObject handle, IntByReference rValue);
	private static native int NVideoFormatSetHeight(HNObject handle, int value);

	private static native int NVideoFormatGetStride(HNObject handle, NativeSizeByReference rValue);
	private static native int NVideoFormatSetStride(HNObject handle, NativeSize value);

	private static native int NVideoFormatGetFrameRate(HNObject handle, NRationalData value);
	private static native int NVideoFormatSetFrameRate(HNObject handle, NRationalData value);

	private static native int NVideoFormatGetInterlaceMode(HNObject handle, IntByReference rValue);
	private static native int NVideoFormatSetInterlaceMode(HNObject handle, int value);

	private static native int NVideoFormatGetPixelAspectRatio(HNObject handle, NRationalData value);
	private static native int NVideoFormatSetPixelAspectRatio(HNObject handle, NRationalData value);

	private static native int NVideoFormatMediaSubtypeToStringN(int mediaSubtype, HNString format, HNStringByReference rhValue);

	/**
	 * Delegates with a null format, which NStringWrapper receives as given.
	 */
	public String mediaSubtypeToString(int value) {
		return mediaSubtypeToString(value, null);
	}

	public static String mediaSubtypeToString(int value, String format) {
		// The wrapper around format is disposed in the outer finally, after the native result
		// string has been converted and freed in the inner one, so both dispose and free run
		// whether or not a step throws.
		NStringWrapper f = new NStringWrapper(format);
		try {
        	HNStringByReference rhValue = new HNStringByReference();
        	NResult.check(NVideoFormatMediaSubtypeToStringN(value, f.getHandle(), rhValue));
        	HNString hValue = rhValue.getValue();
        	try {
            	// Conversion has to happen before the free in the inner finally, because the Java
            	// string is built from the native one.
            	return NTypes.toString(hValue);
            } finally {
            	NTypes.free(hValue);
            }
        } finally {
        	f.dispose();
        }
	}

	public static final int UNKNOWN = 0;
	public static final int I420 = 0x30323449;
	public static final int YV12 = 0x32315659;
	public static final int NV12 = 0x3231564E;
	public static final int NV21 = 0x3132564E;
	public static final int NV11 = 0x3131564E;
	public static final int P010 = 0x30313050;
	public static final int P016 = 0x36313050;
	public static final int P210 = 0x30313250;
	public static final int P216 = 0x36313250;
	public static final int UYVY = 0x59565955;
	public static final int Y42T = 0x54323459;
	public static final int YUY2 = 0x32595559;
	public static final int YVYU = 0x55595659;
	public static final int Y41P = 0x50313459;
	public static final int Y41T = 0x54313459;
	public static final int Y210 = 0x30313259;
	public static final int Y216 = 0x36313259;
	public static final int AYUV = 0x56555941;
	public static final int IYUV = 0x56555949;
	public static final int V410 = 0x30313476;
	public static final int Y410 = 0x30313459;
	public static final int V210 = 0x30313276;
	public static final int V216 = 0x36313276;
	public static final int Y416 = 0x36313459;
	public static final int YVU9 = 0x39555659;
	public static final int ARGB32 = 21;
	public static final int RGB24 = 20;
	public static final int RGB32 = 22;
	public static final int RGB555 = 24;
	public static final int RGB565 = 23;
	public static final int RGB8 = 41;
	public static final int L8 = 0x32;
	public static final int L16 = 0x51;
	public static final int AI44 = 0x34344941;
	public static final int DVC = 0x20637664;
	public static final int DVSD = 0x64737664;
	public static final int DVHD = 0x64687664;
	public static final int DVSL = 0x6C737664;
	public static final int DV25 = 0x35327664;
	public static final int DV50 = 0x30357664;
	public static final int DVH1 = 0x31687664;
	public static final int MJPG = 0x47504A4D;
	public static final int H264 = 0x34363248;
	public static final int MPG1 = 0x3147504D;
	public static final int M4S2 = 0x3253344D;
	public static final int MP4S = 0x5334504D;
	public static final int MP4V = 0x5634504D;
	public static final int DX50 = 0x30355844;
	public static final int MP43 = 0x3334504D;
	public static final int MSS1 = 0x3153534D;
	public static final int MSS2 = 0x3253534D;
	public static final int WMV1 = 0x31564D57;
	public static final int WMV2 = 0x32564D57;
	public static final int WMV3 = 0x33564D57;
	public static final int WVC1 = 0x31435657;

	/**
	 * Creates a fresh native video format and wraps it with claimHandle true.
	 */
	public NVideoFormat() {
		this(create(), true);
	}

	private NVideoFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public int getWidth() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVideoFormatGetWidth(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setWidth(int value) {
		// Negative widths are refused before reaching native code, while zero passes; setHeight
		// applies the same check.
		if (value < 0) throw new IllegalArgumentException("value is less than zero"); 
		NResult.check(NVideoFormatSetWidth(getHandle(), value));
	}


	public int getHeight() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVideoFormatGetHeight(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setHeight(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero"); 
		NResult.check(NVideoFormatSetHeight(getHandle(), value));
	}

	public int getStride() {
		long value = getLongStride();
		// Example: a native stride of 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647) and
		// throws ArithmeticException; callers needing the full range use getLongStride.
		if (value > Integer.MAX_VALUE) throw new ArithmeticException();
		return (int)value;
	}

	public void setStride(int value) {
		// The int widens to long, so an int argument never exceeds the Integer.MAX_VALUE limit
		// checked in setLongStride.
		setLongStride(value);
	}

	public long getLongStride() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NVideoFormatGetStride(getHandle(), rValue));
		// Read as long so values above the int range survive; getStride narrows from here.
		return rValue.getValue().longValue();
	}

	public void setLongStride(long value) {
		// When NativeSize.SIZE is 4, a value above Integer.MAX_VALUE is refused with
		// ArithmeticException before it is wrapped; for example 2,147,483,648 throws. With any
		// other size the value goes through.
		if (NativeSize.SIZE == 4 && value > Integer.MAX_VALUE) throw new ArithmeticException();
		NResult.check(NVideoFormatSetStride(getHandle(), new NativeSize(value)));
	}

	public NRational getFrameRate() {
		NRational v;
		NRationalData value = new NRationalData();
		try {
			NResult.check(NVideoFormatGetFrameRate(getHandle(), value));
			// v is read before the finally disposes the buffer, and the sign check also runs
			// inside the try, so the buffer is disposed even when it throws; for example
			// 30000/1001 is returned as it is, while -1/1 throws ArithmeticException.
			v = value.getObject();
			if (v.numerator < 0 || v.denominator < 0) throw new ArithmeticException();
		} finally {
			value.dispose();
		}
		return v;
	}

	public void setFrameRate(NRational value) {
		if (value == null) throw new NullPointerException("value"); 
		// Only signs are checked, so 0/0 or 25/0 reach native code; -25/1 fails here with
		// IllegalArgumentException before any NRationalData is created.
		if (value.numerator < 0 || value.denominator < 0) throw new IllegalArgumentException("value has negative numerator or denominator"); 
		NRationalData v = new NRationalData();
		try {
			v.setObject(value);
			NResult.check(NVideoFormatSetFrameRate(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	public NVideoInterlaceMode getInterlaceMode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVideoFormatGetInterlaceMode(getHandle(), rValue));
		// The native int is mapped back to a constant through NVideoInterlaceMode.get.
		return NVideoInterlaceMode.get(rValue.getValue());
	}

	public void setInterlaceMode(NVideoInterlaceMode value) {
		if (value == null) throw new NullPointerException("value"); 
		// The native setter receives the enum's own integer code.
		NResult.check(NVideoFormatSetInterlaceMode(getHandle(), value.getValue()));
	}

	public NRational getPixelAspectRatio() {
		NRational v;
		NRationalData value = new NRationalData();
		try {
			NResult.check(NVideoFormatGetPixelAspectRatio(getHandle(), value));
			v = value.getObject();
			// Same reading order and sign rule as getFrameRate.
			if (v.numerator < 0 || v.denominator < 0) throw new ArithmeticException();
		} finally {
			value.dispose();
		}
		return v;
	}

	public void setPixelAspectRatio(NRational value) {
		if (value == null) throw new NullPointerException("value"); 
		// Same null and sign checks as setFrameRate, applied to the pixel aspect ratio.
		if (value.numerator < 0 || value.denominator < 0) throw new IllegalArgumentException("value has negative numerator or denominator"); 
		NRationalData v = new NRationalData();
		try {
			v.setObject(value);
			NResult.check(NVideoFormatSetPixelAspectRatio(getHandle(), v));
		} finally {
			v.dispose();
		}
	}
}
