package com.pelnenor.images;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.pelnenor.media.NVideoFormat;
import com.sun.jna.Native;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

import java.nio.ByteBuffer;

/**
 * Java wrapper over a native image: pixels of one {@link NPixelFormat} laid out in rows of
 * stride bytes. Every native call returns a status code that NResult.check turns into an
 * exception.
 */
public final class NImage extends NObject {

	static {
		// Binds the native methods declared in this class to the media library before the type
		// map entry below can call NImageTypeOf.
		Native.register(NImage.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageTypeOf(rhValue);
			}
		}, NImage.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Wrappers built through the type map do not claim the handle.
				return new NImage(handle, false);
			}
		}, NPixelFormat.class, NImageInfo.class);
	}

	/**
	 * Bytes per pixel of the RGB_8U images built from Android bitmaps.
	 */
	private static final int BYTES_PER_RGB_PIXEL = 3;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object, so the finally releases
			// it only if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Wraps the new image reference returned by a native factory. The reference is released if
	 * wrapping fails; on success the returned image owns it.
	 */
	private static NImage wrap(HNObjectByReference rhValue) {
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates an image with uninitialized pixels.
	 *
	 * @param pixelFormat The pixel format of the new image.
	 * @param width The width of the image in pixels.
	 * @param height The height of the image in pixels.
	 * @param stride The size of one row in bytes; 0 lets the native side compute it.
	 * @return A new image instance.
	 */
	public static NImage create(NPixelFormat pixelFormat, int width, int height, int stride) {
		if (pixelFormat == null) {
			throw new NullPointerException("pixelFormat");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageCreate(pixelFormat.getValue(), width, height, new NativeSize(stride), 0, rhValue));
		return wrap(rhValue);
	}

	/**
	 * Creates an image holding a copy of the given pixel data.
	 *
	 * @param pixelFormat The pixel format of both the data and the new image.
	 * @param width The width of the image in pixels.
	 * @param height The height of the image in pixels.
	 * @param stride The row size of the new image in bytes; 0 lets the native side compute it.
	 * @param srcStride The row size of the source data in bytes.
	 * @param srcPixels The source pixels, read from the buffer's position to its limit.
	 * @return A new image instance.
	 */
	public static NImage fromData(NPixelFormat pixelFormat, int width, int height, int stride, int srcStride, ByteBuffer srcPixels) {
		if (pixelFormat == null) {
			throw new NullPointerException("pixelFormat");
		}
		if (srcPixels == null) {
			throw new NullPointerException("srcPixels");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The data size is remaining() of srcPixels; the buffer position is not moved.
		NResult.check(NImageCreateFromData(pixelFormat.getValue(), width, height, new NativeSize(stride), new NativeSize(srcStride),
				srcPixels, new NativeSize(srcPixels.remaining()), 0, rhValue));
		return wrap(rhValue);
	}

	/**
	 * Creates an image that directly wraps the pixel data of the given buffer, without copying it.
	 *
	 * @param pixelFormat The pixel format of the data.
	 * @param width The width of the image in pixels.
	 * @param height The height of the image in pixels.
	 * @param stride The row size of the data in bytes.
	 * @param pixels The buffer holding the pixels.
	 * @return A new image instance.
	 */
	public static NImage getWrapper(NPixelFormat pixelFormat, int width, int height, int stride, NBuffer pixels) {
		if (pixelFormat == null) {
			throw new NullPointerException("pixelFormat");
		}
		if (pixels == null) {
			throw new NullPointerException("pixels");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageCreateWrapperN(pixelFormat.getValue(), width, height, new NativeSize(stride), pixels.getHandle(), 0, rhValue));
		return wrap(rhValue);
	}

	/**
	 * Creates an image that directly wraps the rectangle left, top, width, height of the pixel
	 * data of the given buffer, without copying it.
	 *
	 * @param pixelFormat The pixel format of the data.
	 * @param srcWidth The width of the whole source data in pixels.
	 * @param srcHeight The height of the whole source data in pixels.
	 * @param srcStride The row size of the source data in bytes.
	 * @param srcPixels The buffer holding the pixels.
	 * @param left The first column of the wrapped part.
	 * @param top The first row of the wrapped part.
	 * @param width The width of the wrapped part in pixels.
	 * @param height The height of the wrapped part in pixels.
	 * @return A new image instance.
	 */
	public static NImage getWrapper(NPixelFormat pixelFormat, int srcWidth, int srcHeight, int srcStride, NBuffer srcPixels, int left, int top, int width, int height) {
		if (pixelFormat == null) {
			throw new NullPointerException("pixelFormat");
		}
		if (srcPixels == null) {
			throw new NullPointerException("srcPixels");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageCreateWrapperForPartN(pixelFormat.getValue(), srcWidth, srcHeight, new NativeSize(srcStride), srcPixels.getHandle(),
				left, top, width, height, 0, rhValue));
		return wrap(rhValue);
	}

	/**
	 * Creates a copy of the given image converted to another pixel format.
	 *
	 * @param pixelFormat The pixel format of the new image.
	 * @param stride The row size of the new image in bytes; 0 lets the native side compute it.
	 * @param srcImage The image to convert.
	 * @return A new image instance.
	 */
	public static NImage fromImage(NPixelFormat pixelFormat, int stride, NImage srcImage) {
		if (pixelFormat == null) {
			throw new NullPointerException("pixelFormat");
		}
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageCreateFromImage(pixelFormat.getValue(), new NativeSize(stride), srcImage.getHandle(), 0, rhValue));
		return wrap(rhValue);
	}

	/**
	 * Creates an image containing one video sample (a camera frame) as its data.
	 *
	 * @param format The format of the video sample.
	 * @param sample An array containing one video sample.
	 * @return A new image instance.
	 */
	public static NImage fromVideoSample(NVideoFormat format, byte[] sample) {
		if (format == null) {
			throw new NullPointerException("format");
		}
		HNObjectByReference rhImage = new HNObjectByReference();
		// A null sample is passed with a size of 0; the native call decides whether that is
		// acceptable.
		NResult.check(NImageCreateFromVideoSample(format.getHandle(), sample, new NativeSize(sample == null ? 0 : sample.length), rhImage));
		return wrap(rhImage);
	}

	/**
	 * Loads an image from an encoded image file held in the buffer (its format is detected by the
	 * native side).
	 *
	 * @param buffer An NBuffer that contains the image file data.
	 * @return A new image instance.
	 */
	public static NImage fromMemory(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NImageCreateFromMemoryN(buffer.getHandle(), 0, rSize, rhValue));
		return wrap(rhValue);
	}

	/**
	 * Creates an RGB_8U image holding a copy of the bitmap's pixels. The alpha channel is dropped.
	 *
	 * @param bitmap The Android bitmap to copy.
	 * @return A new image instance.
	 */
	public static NImage fromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			throw new NullPointerException("bitmap");
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// getPixels returns packed ARGB colors whatever the bitmap's config is.
		int[] colors = new int[width * height];
		bitmap.getPixels(colors, 0, width, 0, 0, width, height);
		int stride = width * BYTES_PER_RGB_PIXEL;
		byte[] pixels = new byte[stride * height];
		int offset = 0;
		for (int color : colors) {
			pixels[offset++] = (byte) Color.red(color);
			pixels[offset++] = (byte) Color.green(color);
			pixels[offset++] = (byte) Color.blue(color);
		}
		return fromData(NPixelFormat.RGB_8U, width, height, stride, stride, ByteBuffer.wrap(pixels));
	}

	private NImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public int getWidth() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageGetWidth(getHandle(), rValue));
		int value = rValue.getValue();
		// A width above Integer.MAX_VALUE reads as negative and is rejected instead of returned.
		if (value < 0) {
			throw new ArithmeticException();
		}
		return value;
	}

	public int getHeight() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageGetHeight(getHandle(), rValue));
		int value = rValue.getValue();
		if (value < 0) {
			throw new ArithmeticException();
		}
		return value;
	}

	/**
	 * @return The size of one row of pixels in bytes.
	 */
	public int getStride() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NImageGetStride(getHandle(), rValue));
		long value = rValue.getValue().longValue();
		// Narrowing guard: a stride above Integer.MAX_VALUE throws instead of wrapping.
		if (value < 0 || value > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		return (int) value;
	}

	/**
	 * @return The horizontal resolution in pixels per inch; 0 if it is not known.
	 */
	public float getHorzResolution() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(NImageGetHorzResolution(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setHorzResolution(float value) {
		NResult.check(NImageSetHorzResolution(getHandle(), value));
	}

	/**
	 * @return The vertical resolution in pixels per inch; 0 if it is not known.
	 */
	public float getVertResolution() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(NImageGetVertResolution(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setVertResolution(float value) {
		NResult.check(NImageSetVertResolution(getHandle(), value));
	}

	/**
	 * Flips the image in place, upside down.
	 */
	public void flipVertically() {
		NResult.check(NImageFlipVertically(getHandle()));
	}

	/**
	 * @return The image's metadata object (transform and custom properties).
	 */
	public NImageInfo getInfo() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageGetInfoEx(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImageInfo value = fromHandle(hValue, true, true, NImageInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Fills this image from the three planes of a YCbCr frame, such as Android's YUV_420_888,
	 * converting to the image's own pixel format. Each plane comes with its row stride and pixel
	 * stride in bytes.
	 */
	public void copyFromYCbCrData(NBuffer yData, int yRowStride, int yPixelStride, NBuffer cbData, int cbRowStride, int cbPixelStride,
			NBuffer crData, int crRowStride, int crPixelStride) {
		if (yData == null) {
			throw new NullPointerException("yData");
		}
		if (cbData == null) {
			throw new NullPointerException("cbData");
		}
		if (crData == null) {
			throw new NullPointerException("crData");
		}
		NResult.check(NImageCopyFromYCbCrDataN(getHandle(), yData.getHandle(), new NativeSize(yRowStride), new NativeSize(yPixelStride),
				cbData.getHandle(), new NativeSize(cbRowStride), new NativeSize(cbPixelStride),
				crData.getHandle(), new NativeSize(crRowStride), new NativeSize(crPixelStride)));
	}

	// ==========================================================================
	// Native methods
	// ==========================================================================

	private static native int NImageTypeOf(HNObjectByReference rhValue);

	private static native int NImageCreate(int pixelFormat, int width, int height, NativeSize stride, int flags, HNObjectByReference rhImage);

	private static native int NImageCreateFromData(int pixelFormat, int width, int height, NativeSize stride, NativeSize srcStride, ByteBuffer srcPixels, NativeSize srcPixelsSize, int flags, HNObjectByReference rhImage);

	private static native int NImageCreateWrapperN(int pixelFormat, int width, int height, NativeSize stride, HNObject pixels, int flags, HNObjectByReference rhImage);

	private static native int NImageCreateWrapperForPartN(int pixelFormat, int srcWidth, int srcHeight, NativeSize srcStride, HNObject srcPixels, int left, int top, int width, int height, int flags, HNObjectByReference rhImage);

	private static native int NImageCreateFromImage(int pixelFormat, NativeSize stride, HNObject srcImage, int flags, HNObjectByReference rhImage);

	private static native int NImageCreateFromVideoSample(HNObject format, byte[] sample, NativeSize sampleSize, HNObjectByReference rhImage);

	private static native int NImageCreateFromMemoryN(HNObject buffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhImage);

	private static native int NImageGetWidth(HNObject handle, IntByReference rValue);

	private static native int NImageGetHeight(HNObject handle, IntByReference rValue);

	private static native int NImageGetStride(HNObject handle, NativeSizeByReference rValue);

	private static native int NImageGetHorzResolution(HNObject handle, FloatByReference rValue);

	private static native int NImageSetHorzResolution(HNObject handle, float value);

	private static native int NImageGetVertResolution(HNObject handle, FloatByReference rValue);

	private static native int NImageSetVertResolution(HNObject handle, float value);

	private static native int NImageFlipVertically(HNObject handle);

	private static native int NImageGetInfoEx(HNObject handle, HNObjectByReference rhValue);

	private static native int NImageCopyFromYCbCrDataN(HNObject handle, HNObject yData, NativeSize yRowStride, NativeSize yPixelStride,
			HNObject cbData, NativeSize cbRowStride, NativeSize cbPixelStride, HNObject crData, NativeSize crRowStride, NativeSize crPixelStride);

}
