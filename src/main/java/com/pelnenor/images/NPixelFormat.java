/*
 * Wraps a native pixel-format code as an NSampleFormat whose int value is passed to the instance's
 * native calls, with every native method bound to the NMedia library when the class loads.
 * Predefined formats are built in the static initializer from fixed ints, and others come from the
 * seven-argument constructor or from the derivation methods such as getIndexed and getSeparated.
 * Each derivation asks the native side for a new code and wraps it in a fresh NPixelFormat,
 * leaving this one unchanged. Row, palette and pixel sizes are also computed natively, and calls
 * that return a status pass it to NResult.check before the out-parameter is read.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NChannelFormat;
import com.pelnenor.media.NExtraChannel;
import com.pelnenor.media.NMedia;
import com.pelnenor.media.NSampleFormat;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public final class NPixelFormat extends NSampleFormat {

	/**
	 * Format with value 0, the first constant assigned in the static block.
	 */
	public static final NPixelFormat UNDEFINED;

	/**
	 * Each constant below is assigned exactly once in the static block from a fixed int through
	 * NPixelFormat(int), which hands the int to the NSampleFormat constructor without any native
	 * call in this class.
	 */
	public static final NPixelFormat GRAYSCALE_1U;
	public static final NPixelFormat GRAYSCALE_2U;
	public static final NPixelFormat GRAYSCALE_4U;
	public static final NPixelFormat GRAYSCALE_8U;
	public static final NPixelFormat GRAYSCALE_8S;
	public static final NPixelFormat GRAYSCALE_A_8U;
	public static final NPixelFormat GRAYSCALE_A_8S;
	public static final NPixelFormat GRAYSCALE_PA_8U;
	public static final NPixelFormat GRAYSCALE_PA_8S;
	public static final NPixelFormat GRAYSCALE_16U;
	public static final NPixelFormat GRAYSCALE_16S;
	public static final NPixelFormat GRAYSCALE_A_16U;
	public static final NPixelFormat GRAYSCALE_A_16S;
	public static final NPixelFormat GRAYSCALE_PA_16U;
	public static final NPixelFormat GRAYSCALE_PA_16S;
	public static final NPixelFormat GRAYSCALE_32U;
	public static final NPixelFormat GRAYSCALE_32S;
	public static final NPixelFormat GRAYSCALE_A_32U;
	public static final NPixelFormat GRAYSCALE_A_32S;
	public static final NPixelFormat GRAYSCALE_PA_32U;
	public static final NPixelFormat GRAYSCALE_PA_32S;
	public static final NPixelFormat GRAYSCALE_64U;
	public static final NPixelFormat GRAYSCALE_64S;
	public static final NPixelFormat GRAYSCALE_A_64U;
	public static final NPixelFormat GRAYSCALE_A_64S;
	public static final NPixelFormat GRAYSCALE_PA_64U;
	public static final NPixelFormat GRAYSCALE_PA_64S;
	public static final NPixelFormat GRAYSCALE_32F;
	public static final NPixelFormat GRAYSCALE_A_32F;
	public static final NPixelFormat GRAYSCALE_PA_32F;
	public static final NPixelFormat GRAYSCALE_64F;
	public static final NPixelFormat GRAYSCALE_A_64F;
	public static final NPixelFormat GRAYSCALE_PA_64F;
	public static final NPixelFormat RGB_8U;
	public static final NPixelFormat RGB_8S;
	public static final NPixelFormat RGB_A_8U;
	public static final NPixelFormat RGB_A_8S;
	public static final NPixelFormat RGB_PA_8U;
	public static final NPixelFormat RGB_PA_8S;
	public static final NPixelFormat RGB_16U;
	public static final NPixelFormat RGB_16S;
	public static final NPixelFormat RGB_A_16U;
	public static final NPixelFormat RGB_A_16S;
	public static final NPixelFormat RGB_PA_16U;
	public static final NPixelFormat RGB_PA_16S;
	public static final NPixelFormat RGB_32U;
	public static final NPixelFormat RGB_32S;
	public static final NPixelFormat RGB_A_32U;
	public static final NPixelFormat RGB_A_32S;
	public static final NPixelFormat RGB_PA_32U;
	public static final NPixelFormat RGB_PA_32S;
	public static final NPixelFormat RGB_64U;
	public static final NPixelFormat RGB_64S;
	public static final NPixelFormat RGB_A_64U;
	public static final NPixelFormat RGB_A_64S;
	public static final NPixelFormat RGB_PA_64U;
	public static final NPixelFormat RGB_PA_64S;
	public static final NPixelFormat RGB_32F;
	public static final NPixelFormat RGB_A_32F;
	public static final NPixelFormat RGB_PA_32F;
	public static final NPixelFormat RGB_64F;
	public static final NPixelFormat RGB_A_64F;
	public static final NPixelFormat RGB_PA_64F;
	public static final NPixelFormat RGB_8U_INDEXED_1;
	public static final NPixelFormat RGB_8U_INDEXED_2;
	public static final NPixelFormat RGB_8U_INDEXED_4;
	public static final NPixelFormat RGB_8U_INDEXED_8;
	public static final NPixelFormat RGB_A_8U_INDEXED_1;
	public static final NPixelFormat RGB_A_8U_INDEXED_2;
	public static final NPixelFormat RGB_A_8U_INDEXED_4;
	public static final NPixelFormat RGB_A_8U_INDEXED_8;

	static {
		// Binds every native method declared in this class to NMedia.NATIVE_LIBRARY; it must run
		// before any of them is called, so it comes first in class initialization.
		Native.register(NPixelFormat.class, NMedia.NATIVE_LIBRARY);
		// Registers with NTypeMap a callback that forwards to NPixelFormatTypeOf, keyed to both
		// NPixelFormat and NPixelType, so the type map can resolve the native type for this
		// int-backed value.
		NTypeMap.addIntType(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPixelFormatTypeOf(rhValue);
			}
		}, NPixelFormat.class, NPixelType.class);

		UNDEFINED = new NPixelFormat(0);

		// These ints are stored as given; nothing here checks them with isValid or derives them
		// from the constructor that builds codes from parts.
		GRAYSCALE_1U = new NPixelFormat(4097);
		GRAYSCALE_2U = new NPixelFormat(1052673);
		GRAYSCALE_4U = new NPixelFormat(2101249);
		GRAYSCALE_8U = new NPixelFormat(3149825);
		GRAYSCALE_8S = new NPixelFormat(3215361);
		GRAYSCALE_A_8U = new NPixelFormat(3154177);
		GRAYSCALE_A_8S = new NPixelFormat(3219713);
		GRAYSCALE_PA_8U = new NPixelFormat(3154433);
		GRAYSCALE_PA_8S = new NPixelFormat(3219969);
		GRAYSCALE_16U = new NPixelFormat(4198401);
		GRAYSCALE_16S = new NPixelFormat(4263937);
		GRAYSCALE_A_16U = new NPixelFormat(4202753);
		GRAYSCALE_A_16S = new NPixelFormat(4268289);
		GRAYSCALE_PA_16U = new NPixelFormat(4203009);
		GRAYSCALE_PA_16S = new NPixelFormat(4268545);
		GRAYSCALE_32U = new NPixelFormat(5246977);
		GRAYSCALE_32S = new NPixelFormat(5312513);
		GRAYSCALE_A_32U = new NPixelFormat(5251329);
		GRAYSCALE_A_32S = new NPixelFormat(5316865);
		GRAYSCALE_PA_32U = new NPixelFormat(5251585);
		GRAYSCALE_PA_32S = new NPixelFormat(5317121);
		GRAYSCALE_64U = new NPixelFormat(6295553);
		GRAYSCALE_64S = new NPixelFormat(6361089);
		GRAYSCALE_A_64U = new NPixelFormat(6299905);
		GRAYSCALE_A_64S = new NPixelFormat(6365441);
		GRAYSCALE_PA_64U = new NPixelFormat(6300161);
		GRAYSCALE_PA_64S = new NPixelFormat(6365697);
		GRAYSCALE_32F = new NPixelFormat(5378049);
		GRAYSCALE_A_32F = new NPixelFormat(5382401);
		GRAYSCALE_PA_32F = new NPixelFormat(5382657);
		GRAYSCALE_64F = new NPixelFormat(6426625);
		GRAYSCALE_A_64F = new NPixelFormat(6430977);
		GRAYSCALE_PA_64F = new NPixelFormat(6431233);
		RGB_8U = new NPixelFormat(3158019);
		RGB_8S = new NPixelFormat(3223555);
		RGB_A_8U = new NPixelFormat(3162371);
		RGB_A_8S = new NPixelFormat(3227907);
		RGB_PA_8U = new NPixelFormat(3162627);
		RGB_PA_8S = new NPixelFormat(3228163);
		RGB_16U = new NPixelFormat(4206595);
		RGB_16S = new NPixelFormat(4272131);
		RGB_A_16U = new NPixelFormat(4210947);
		RGB_A_16S = new NPixelFormat(4276483);
		RGB_PA_16U = new NPixelFormat(4211203);
		RGB_PA_16S = new NPixelFormat(4276739);
		RGB_32U = new NPixelFormat(5255171);
		RGB_32S = new NPixelFormat(5320707);
		RGB_A_32U = new NPixelFormat(5259523);
		RGB_A_32S = new NPixelFormat(5325059);
		RGB_PA_32U = new NPixelFormat(5259779);
		RGB_PA_32S = new NPixelFormat(5325315);
		RGB_64U = new NPixelFormat(6303747);
		RGB_64S = new NPixelFormat(6369283);
		RGB_A_64U = new NPixelFormat(6308099);
		RGB_A_64S = new NPixelFormat(6373635);
		RGB_PA_64U = new NPixelFormat(6308355);
		RGB_PA_64S = new NPixelFormat(6373891);
		RGB_32F = new NPixelFormat(5386243);
		RGB_A_32F = new NPixelFormat(5390595);
		RGB_PA_32F = new NPixelFormat(5390851);
		RGB_64F = new NPixelFormat(6434819);
		RGB_A_64F = new NPixelFormat(6439171);
		RGB_PA_64F = new NPixelFormat(6439427);
		// The indexed variants are also fixed ints here rather than results of getIndexed on the
		// matching non-indexed constants.
		RGB_8U_INDEXED_1 = new NPixelFormat(19935235);
		RGB_8U_INDEXED_2 = new NPixelFormat(36712451);
		RGB_8U_INDEXED_4 = new NPixelFormat(53489667);
		RGB_8U_INDEXED_8 = new NPixelFormat(70266883);
		RGB_A_8U_INDEXED_1 = new NPixelFormat(19939587);
		RGB_A_8U_INDEXED_2 = new NPixelFormat(36716803);
		RGB_A_8U_INDEXED_4 = new NPixelFormat(53494019);
		RGB_A_8U_INDEXED_8 = new NPixelFormat(70271235);
	}

	/**
	 * Builds a code natively from its parts, passing each enum argument as its getValue() int. A
	 * failure status makes NResult.check throw, so construction aborts before the inherited value
	 * field is set; only on success is the out-parameter copied into it. A null enum argument
	 * throws NullPointerException before the native call.
	 */
	public NPixelFormat(NPixelType pixelType, NExtraChannel extraChannel, int channelCount, NChannelFormat channelFormat, int bitsPerChannel, int bitsPerIndex, boolean isSeparated) {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatCreate(pixelType.getValue(), extraChannel.getValue(), channelCount, channelFormat.getValue(), bitsPerChannel, bitsPerIndex, isSeparated, rValue));
		this.value = rValue.getValue();
	}

	/**
	 * Wraps an existing code as is, with no native validation; callers that need one can use
	 * isValid.
	 */
	public NPixelFormat(int value) {
		super(value);
	}

	/**
	 * Wraps the handle from NPixelFormatTypeOf with NObject.fromHandle. If that throws, hValue is
	 * still set and the finally block passes the handle to unref; on success hValue is cleared, so
	 * the finally block passes null instead of the handle now held by the returned NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPixelFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Calculates how many bytes are occupied by a row of pixels.
	 *
	 * @param bitsPerPixel Number of bits per pixel.
	 * @param length Number of pixels in the row.
	 * @param alignment Row alignment in bytes.
	 * @return Row size in bytes.
	 */
	public static int calcRowSize(int bitsPerPixel, int length, int alignment) {
		// A negative alignment is rejected here, before it is turned into a NativeSize for the
		// native call.
		if (alignment < 0) throw new IllegalArgumentException("alignment is less than zero");
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatCalcRowSize(bitsPerPixel, length, new NativeSize(alignment), rValue));
		// The native size is read through intValue(); calcRowLongSize makes the same native call
		// and reads it through longValue() instead.
		return rValue.getValue().intValue();
	}

	public static long calcRowLongSize(int bitsPerPixel, int length, int alignment) {
		// Same guard and native call as calcRowSize; only the width of the returned number
		// differs.
		if (alignment < 0) throw new IllegalArgumentException("alignment is less than zero");
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatCalcRowSize(bitsPerPixel, length, new NativeSize(alignment), rValue));
		return rValue.getValue().longValue();
	}

	public static int calcRowSize(int bitsPerPixel, int length) {
		// Uses an alignment of 1 byte.
		return calcRowSize(bitsPerPixel, length, 1);
	}

	public static long calcRowLongSize(int bitsPerPixel, int length) {
		return calcRowLongSize(bitsPerPixel, length, 1);
	}

	/**
	 * Asks the native side for the indexed form of this format with the given index width and
	 * wraps the returned code in a new instance; this instance keeps its value.
	 */
	public NPixelFormat getIndexed(int bitsPerIndex) {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetIndexed(this.value, bitsPerIndex, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Like getIndexed, this and the derivations below pass this.value to a native function and
	 * wrap the returned code, and any failure status becomes an exception from NResult.check
	 * before the out-parameter is read.
	 */
	public NPixelFormat getNonIndexed() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetNonIndexed(this.value, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	public NPixelFormat getSeparated() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetSeparated(this.value, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	public NPixelFormat getNonSeparated() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetNonSeparated(this.value, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * extraChannel must be non-null, since its getValue() is called before the native call.
	 */
	public NPixelFormat getWithExtraChannel(NExtraChannel extraChannel) {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetWithExtraChannel(this.value, extraChannel.getValue(), rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Unlike calcRowSize there is no Java-side check on alignment here, so the value goes into
	 * NativeSize and the native call as given; only NResult.check acts on the outcome.
	 */
	public int getRowSize(int length, int alignment) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatGetRowSize(this.value, length, new NativeSize(alignment), rValue));
		return rValue.getValue().intValue();
	}

	public long getRowLongSize(int length, int alignment) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatGetRowSize(this.value, length, new NativeSize(alignment), rValue));
		return rValue.getValue().longValue();
	}

	public int getRowSize(int length) {
		// Alignment 1, as in the static overloads.
		return getRowSize(length, 1);
	}

	public long getRowLongSize(int length) {
		return getRowLongSize(length, 1);
	}

	/**
	 * Returns the palette size for this pixel format.
	 *
	 * @param length Length passed to the native palette size calculation.
	 * @return Palette size for this pixel format.
	 */
	public int getPaletteSize(int length) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatGetPaletteSize(this.value, length, rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * The native function returns the answer directly, so there is no status for NResult.check.
	 */
	public boolean isValid() {
		return NPixelFormatIsValid(this.value);
	}

	public NPixelType getPixelType(int pixelFormat) {
		// The native int result is turned into an enum constant through NPixelType.get, which
		// looks it up in that enum's value map.
		return NPixelType.get(NPixelFormatGetPixelType(pixelFormat));
	}

	public int getBitsPerPixel() {
		return NPixelFormatGetBitsPerPixel(value);
	}

	public int getBytesPerPixel() {
		// The native call returns a NativeSize directly rather than a status, so nothing goes
		// through NResult.check.
		return NPixelFormatGetBytesPerPixel(this.value).intValue();
	}

	@Override
	public final String toString() {
		return toString(null);
	}

	/**
	 * Resources are released in reverse order of acquisition: the native string is copied into a
	 * Java String before NTypes.free runs in the inner finally, and the format wrapper is disposed
	 * in the outer finally even when NResult.check throws.
	 */
	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhString = new HNStringByReference();
			NResult.check(NPixelFormatToStringN(this.value, f.getHandle(), rhString));
			HNString hString = rhString.getValue();
			try {
				return NTypes.toString(hString);
			} finally {
				NTypes.free(hString);
			}
		} finally {
			f.dispose();
		}
	}

	/**
	 * Native entry points bound by Native.register. Those returning int are status codes for
	 * NResult.check, except NPixelFormatGetPixelType and NPixelFormatGetBitsPerPixel, whose int is
	 * itself the result.
	 */
	private static native int NPixelFormatTypeOf(HNObjectByReference rhValue);

	private static native boolean NPixelFormatIsValid(int value);

	private static native int NPixelFormatGetPixelType(int pixelFormat);

	private static native int NPixelFormatCreate(int pixelType, int extraChannel, int channelCount, int channelFormat, int bitsPerChannel, int bitsPerIndex,
			boolean isSeparated, IntByReference rValue);

	private static native int NPixelFormatGetIndexed(int value, int bitsPerIndex, IntByReference rValue);

	private static native int NPixelFormatGetNonIndexed(int value, IntByReference rValue);

	private static native int NPixelFormatGetSeparated(int value, IntByReference rValue);

	private static native int NPixelFormatGetNonSeparated(int value, IntByReference rValue);

	private static native int NPixelFormatGetWithExtraChannel(int value, int extraChannel, IntByReference rValue);

	private static native int NPixelFormatGetRowSize(int value, int length, NativeSize alignment, NativeSizeByReference rValue);

	private static native int NPixelFormatCalcRowSize(int bitsPerPixel, int length, NativeSize alignment, NativeSizeByReference rValue);

	private static native int NPixelFormatGetPaletteSize(int value, int length, NativeSizeByReference rValue);

	private static native int NPixelFormatGetBitsPerPixel(int value);

	private static native NativeSize NPixelFormatGetBytesPerPixel(int value);

	private static native int NPixelFormatToStringN(int value, HNString format, HNStringByReference rhString);

}
