/*
 * Exposes native image-processing routines as static methods: inversion, brightness and contrast
 * adjustment, scaling, rotated copies and FFT helpers. Several operations come in a form that
 * returns a new NImage and a form that writes into a caller-supplied destination image. Inversion
 * and brightness/contrast also have a Same form that takes only the input image. Public methods
 * reject null image arguments with a NullPointerException naming the parameter, hand the images'
 * handles to the native call and pass its status to NResult.check. Handles returned by the native
 * side are wrapped with NImage.fromHandle and released when no wrapper results.
 */
package com.pelnenor.images.processing;

import com.pelnenor.geometry.NGeometry;
import com.pelnenor.geometry.NInterpolationMode;
import com.pelnenor.graphics.Size;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.processing.NMediaProc;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public final class NGIP {

	static {
		// Binds every native method declared below to the NMediaProc library and registers the
		// type query with NTypeMap, once, when the class is first loaded.
		Native.register(NGIP.class, NMediaProc.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NgipTypeOf(rhValue);
			}
		}, NGIP.class, NImage.class, NGeometry.class);
	}

	/**
	 * Holds the real and imaginary images that fft produces together; the private constructor is
	 * called only there.
	 */
	public static final class FFTResult {

		private NImage real;
		private NImage imaginary;

		private FFTResult(NImage real, NImage imag) {
			this.real = real;
			this.imaginary = imag;
		}

		public NImage getReal() {
			return real;
		}

		public NImage getImaginary() {
			return imaginary;
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipTypeOf(rhValue));
		HNObject handle = rhValue.getValue();
		NType type;
		try {
			type = NType.fromHandle(handle, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(handle);
			throw e;
		}
		handle = null;
		NObject.unref(handle);
		return type;
	}

	/**
	 * Private, so this holder of static members cannot be instantiated from outside.
	 */
	private NGIP() {
	}

	public static NImage invert(NImage image) {
		if (image == null) {
			throw new NullPointerException("image");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipInvert(image.getHandle(), rhValue));
		HNObject handle = rhValue.getValue();
		NImage value = null;
		try {
			value = NImage.fromHandle(handle, NImage.class);
		} finally {
			// value stays null if fromHandle throws, so the handle is released then and the
			// exception still propagates. The same guard appears in every method below that
			// returns a single new image.
			if (value == null) {
				NImage.unref(handle);
			}
		}
		return value;
	}


	/**
	 * The result goes into dstImage, whose handle is passed as is; only the null checks are done
	 * here.
	 */
	public static void invert(NImage image, NImage dstImage) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NgipInvertDst(image.getHandle(), dstImage.getHandle()));
	}

	/**
	 * No destination is passed, so the native call works on image itself.
	 */
	public static void invertSame(NImage image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NgipInvertSame(image.getHandle()));
	}



	/**
	 * Scales the rectangle srcLeft, srcTop, srcWidth, srcHeight of the source to a new dstWidth by
	 * dstHeight image. For example, a 100x50 region scaled to 200x100 doubles both axes. The
	 * rectangle is not checked here, so out-of-range values are left to the native call.
	 */
	public static NImage scale(NImage srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, int dstWidth, int dstHeight, NInterpolationMode interpolationMode) {
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		if (interpolationMode == null) {
			throw new NullPointerException("interpolationMode");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipScale(srcImage.getHandle(), srcLeft, srcTop, srcWidth, srcHeight, dstWidth, dstHeight, interpolationMode.getValue(), rhValue));
		HNObject handle = rhValue.getValue();
		NImage value = null;
		try {
			value = NImage.fromHandle(handle, NImage.class);
		} finally {
			if (value == null) {
				NImage.unref(handle);
			}
		}
		return value;
	}

	public static NImage scale(NImage srcImage, int dstWidth, int dstHeight, NInterpolationMode interpolationMode) {
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		// The null test is repeated because getWidth and getHeight are called before the full
		// overload's own check. A 640x480 source becomes the rectangle 0, 0, 640, 480.
		return scale(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(), dstWidth, dstHeight, interpolationMode);
	}
	

	/**
	 * Scales the source rectangle into the rectangle dstLeft, dstTop, dstWidth, dstHeight of an
	 * existing dstImage, instead of allocating a new image.
	 */
	public static void scale(NImage srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, NImage dstImage, int dstLeft, int dstTop, int dstWidth, int dstHeight, NInterpolationMode interpolationMode) {
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		if (interpolationMode == null) {
			throw new NullPointerException("interpolationMode");
		}
		NResult.check(NgipScaleDst(srcImage.getHandle(), srcLeft, srcTop, srcWidth, srcHeight, dstImage.getHandle(), dstLeft, dstTop, dstWidth, dstHeight, interpolationMode.getValue()));
	}

	public static void scale(NImage srcImage, NImage dstImage, int dstLeft, int dstTop, int dstWidth, int dstHeight, NInterpolationMode interpolationMode) {
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		// As above, the whole source is used, so the caller chooses only the destination
		// rectangle.
		scale(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(), dstImage, dstLeft, dstTop, dstWidth, dstHeight, interpolationMode);
	}

	/**
	 * brightness and contrast are passed to the native call unchecked; which values are accepted
	 * is decided there.
	 */
	public static NImage adjustBrightnessContrast(NImage image, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipAdjustBrightnessContrast(image.getHandle(), brightness, contrast, rhValue));
		HNObject handle = rhValue.getValue();
		NImage value = null;
		try {
			value = NImage.fromHandle(handle, NImage.class);
		} finally {
			if (value == null) {
				NImage.unref(handle);
			}
		}
		return value;
	}

	public static void adjustBrightnessContrast(NImage image, NImage dstImage, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NgipAdjustBrightnessContrastDst(image.getHandle(), dstImage.getHandle(), brightness, contrast));
	}

	public static void adjustBrightnessContrastSame(NImage image, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		// Same form: only the handle of image is passed, with no destination.
		NResult.check(NgipAdjustBrightnessContrastSame(image.getHandle(), brightness, contrast));
	}

	/**
	 * Combines a real and an imaginary image, such as the pair fft returns, into one new image
	 * through the native inverse transform.
	 */
	public static NImage ifft(NImage srcReal, NImage srcImaginary) {
		if (srcReal == null) {
			throw new NullPointerException("srcReal");
		}
		if (srcImaginary == null) {
			throw new NullPointerException("srcImaginary");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipIFFT(srcReal.getHandle(), srcImaginary.getHandle(), rhValue));
		HNObject handle = rhValue.getValue();
		NImage value = null;
		try {
			value = NImage.fromHandle(handle, NImage.class);
		} finally {
			if (value == null) {
				NImage.unref(handle);
			}
		}
		return value;
	}

	public static FFTResult fft(NImage src) {
		if (src == null) {
			throw new NullPointerException("src");
		}
		HNObjectByReference rhDstReal = new HNObjectByReference();
		HNObjectByReference rhDstImaginary = new HNObjectByReference();
		// Both output handles are filled by a single native call, so they are read only after its
		// status has gone through NResult.check.
		NResult.check(NgipFFT(src.getHandle(), rhDstReal, rhDstImaginary));
		HNObject hDstReal = rhDstReal.getValue();
		HNObject hDstImaginary = rhDstImaginary.getValue();
		try {
			NImage dstReal = NImage.fromHandle(hDstReal, NImage.class);
			// Clearing each handle right after it is wrapped leaves the finally block to release
			// only handles not yet owned by an NImage, e.g. the imaginary one when its wrapping
			// throws. On success, both arguments to unref are null.
			hDstReal = null;
			NImage dstImaginary = NImage.fromHandle(hDstImaginary, NImage.class);
			hDstImaginary = null;
			return new FFTResult(dstReal, dstImaginary);
		} finally {
			NImage.unref(hDstReal);
			NImage.unref(hDstImaginary);
		}
	}

	/**
	 * There is no output argument, so the native call works on the images passed in.
	 */
	public static void applyMaskToSpectrum(NImage srcReal, NImage srcImaginary, NImage mask) {
		if (srcReal == null) {
			throw new NullPointerException("srcReal");
		}
		if (srcImaginary == null) {
			throw new NullPointerException("srcImaginary");
		}
		if (mask == null) {
			throw new NullPointerException("mask");
		}
		NResult.check(NgipApplyMaskToSpectrum(srcReal.getHandle(), srcImaginary.getHandle(), mask.getHandle()));
	}

	/**
	 * Builds a new magnitude image from the real and imaginary pair and wraps it like the other
	 * returning methods.
	 */
	public static NImage createMagnitudeFromSpectrum(NImage srcReal, NImage srcImaginary) {
		if (srcReal == null) {
			throw new NullPointerException("srcReal");
		}
		if (srcImaginary == null) {
			throw new NullPointerException("srcImaginary");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipCreateMagnitudeFromSpectrum(srcReal.getHandle(), srcImaginary.getHandle(), rhValue));
		HNObject handle = rhValue.getValue();
		NImage value = null;
		try {
			value = NImage.fromHandle(handle, NImage.class);
		} finally {
			if (value == null) {
				NImage.unref(handle);
			}
		}
		return value;
	}

	public static Size fftGetOptimalSize(NImage src) {
		if (src == null) {
			throw new NullPointerException("src");
		}
		IntByReference rWidth = new IntByReference();
		IntByReference rHeight = new IntByReference();
		// The native call fills width and height through the two references. They are read after
		// the status check and returned as a Size in that order.
		NResult.check(NgipFFTGetOptimalSize(src.getHandle(), rWidth, rHeight));
		return new Size(rWidth.getValue(), rHeight.getValue());
	}

	/**
	 * Writes the rotated copy into dstImage. centerX, centerY, angle, radiusX, radiusY and
	 * backgroundColor go to the native call without range checks.
	 */
	public static void rotatedCopy(NImage image, NImage dstImage, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NgipRotatedCopyDst(image.getHandle(), dstImage.getHandle(), centerX, centerY, angle, radiusX, radiusY, backgroundColor));
	}

	public static NImage rotatedCopy(NImage image, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor, int resultWidth, int resultHeight, int resultStride) {
		// The cast to long selects the overload below. Without it, the call would resolve to this
		// int overload again and recurse forever.
		return rotatedCopy(image, centerX, centerY, angle, radiusX, radiusY, backgroundColor, resultWidth, resultHeight, (long)resultStride);
	}

	public static NImage rotatedCopy(NImage image, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor, int resultWidth, int resultHeight, long resultStride) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// resultStride is wrapped in NativeSize for the native stride parameter, alongside the
		// requested width and height of the new image.
		NResult.check(NgipRotatedCopy(image.getHandle(), centerX, centerY, angle, radiusX, radiusY, backgroundColor, resultWidth, resultHeight, new NativeSize(resultStride), rhValue));
		HNObject handle = rhValue.getValue();
		NImage value = null;
		try {
			value = NImage.fromHandle(handle, NImage.class);
		} finally {
			if (value == null) {
				NImage.unref(handle);
			}
		}
		return value;
	}

	/**
	 * Native entry points bound by Native.register; the public wrappers pass their int status to
	 * NResult.check.
	 */
	private static native int NgipTypeOf(HNObjectByReference rhValue);

	private static native int NgipInvert(HNObject hImage, HNObjectByReference rhDstImage);
	private static native int NgipInvertDst(HNObject hImage, HNObject hDstImage);
	private static native int NgipInvertSame(HNObject hImage);

	private static native int NgipAdjustBrightnessContrast(HNObject hImage, double brightness, double contrast, HNObjectByReference rhDstImage);
	private static native int NgipAdjustBrightnessContrastDst(HNObject hImage, HNObject hDstImage, double brightness, double contrast);
	private static native int NgipAdjustBrightnessContrastSame(HNObject hImage, double brightness, double contrast);

	private static native int NgipScale(HNObject hImage, int left, int top, int width, int height, int resultWidth, int resultHeight, int interpolation, HNObjectByReference rhScaledImage);
	private static native int NgipScaleDst(HNObject hImage, int left, int top, int width, int height, HNObject hDstImage, int resultLeft, int resultTop, int resultWidth, int resultHeight, int interpolation);

	private static native int NgipIFFT(HNObject hSrcReal, HNObject hSrcImaginary, HNObjectByReference rhDstImage);
	private static native int NgipFFT(HNObject hSrc, HNObjectByReference rhDstReal, HNObjectByReference rhDstImaginary);
	private static native int NgipFFTGetOptimalSize(HNObject hImage, IntByReference rWidth, IntByReference rHeight);
	private static native int NgipApplyMaskToSpectrum(HNObject hSrcReal, HNObject hSrcImaginary, HNObject hMask);
	private static native int NgipCreateMagnitudeFromSpectrum(HNObject hSrcReal, HNObject hSrcImaginary, HNObjectByReference rhMagnitude);

	private static native int NgipRotatedCopy(HNObject hImage, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor, int resultWidth, int resultHeight, NativeSize resultStride, HNObjectByReference rhImage);
	private static native int NgipRotatedCopyDst(HNObject hImage, HNObject hDstImage, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor);

}
