/*
 * Exposes RGB image operations from a native library as static Java methods, bound through JNA
 * direct mapping. The operations are inversion, brightness/contrast adjustment, colour-matrix
 * transforms and alpha blending. Most operations come in three forms: one wraps a freshly returned
 * native handle in a new NImage, a Dst form writes into a caller-supplied image, and a Same form
 * passes no output handle at all. Every native call returns an int status that goes through
 * NResult.check before any out-handle is read. The static initializer binds the natives and
 * registers the type lookup, so it always runs before any method here can reach native code.
 */
package com.pelnenor.images.processing;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.processing.NMediaProc;
import com.sun.jna.Native;

public final class NRGBIP {

	static {
		// JNA direct mapping links every private static native method below to the library named
		// by NMediaProc.NATIVE_LIBRARY; without this, the first native call would fail with
		// UnsatisfiedLinkError.
		Native.register(NRGBIP.class, NMediaProc.NATIVE_LIBRARY);
		// Registers a callback with NTypeMap, keyed by this class and NImage, that only forwards
		// to NrgbipTypeOf; NTypeMap can then query the native type later without calling
		// nativeTypeOf.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NrgbipTypeOf(rhValue);
			}
		}, NRGBIP.class, NImage.class);
	}

	/**
	 * All members are static, so the constructor is private and the class is never instantiated.
	 */
	private NRGBIP() {

	}

	/**
	 * Queries the native side for a type handle and wraps it as an NType; the two boolean flags
	 * are passed to fromHandle as they stand.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue still holds the handle and the finally block releases
			// it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands ownership of the handle to the returned NType, so the
			// finally block no longer passes it to unref.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Returns a newly allocated image. The success flag keeps the out-handle alive only when it
	 * was wrapped into a non-null NImage; if fromHandle throws or returns null, the finally block
	 * unrefs it so it does not leak. Every other method that returns an NImage repeats this
	 * pattern.
	 */
	public static NImage invert(NImage image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The handle is read only after the null check, so a null image fails with a named
		// NullPointerException instead of failing inside getHandle.
		NResult.check(NrgbipInvert(image.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NImage result = NObject.fromHandle(hValue, NImage.class);
			success = result != null;
			return result;
		} finally {
			if (!success) {
				// Reached on both the exception path and the null-result path; on success the
				// returned NImage owns the handle instead.
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * The native call writes into dstImage's existing handle, so no new handle comes back and
	 * nothing needs releasing.
	 */
	public static void invert(NImage image, NImage dstImage) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NrgbipInvertDst(image.getHandle(), dstImage.getHandle()));
	}

	/**
	 * Only one handle is passed, so the inversion is applied to image itself.
	 */
	public static void invertSame(NImage image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipInvertSame(image.getHandle()));
	}

	/**
	 * A single brightness/contrast pair goes to the native call unchanged; the overloads with six
	 * doubles take one pair per channel instead.
	 */
	public static NImage adjustBrightnessContrast(NImage image, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAdjustBrightnessContrast(image.getHandle(), brightness, contrast, rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NImage result = NObject.fromHandle(hValue, NImage.class);
			success = result != null;
			return result;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	public static void adjustBrightnessContrast(NImage image, NImage dstImage, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NrgbipAdjustBrightnessContrastDst(image.getHandle(), dstImage.getHandle(), brightness, contrast));
	}

	/**
	 * Applies the adjustment to image itself; the pair is forwarded unchanged.
	 */
	public static void adjustBrightnessContrastSame(NImage image, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipAdjustBrightnessContrastSame(image.getHandle(), brightness, contrast));
	}

	/**
	 * JNA maps arguments by position, so the red, green, blue order, with brightness before
	 * contrast in each pair, must match the native declaration exactly.
	 */
	public static NImage adjustBrightnessContrast(NImage image, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAdjustChannelsBrightnessContrast(image.getHandle(), redBrightness, redContrast, greenBrightness, greenContrast, blueBrightness, blueContrast, rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NImage result = NObject.fromHandle(hValue, NImage.class);
			success = result != null;
			return result;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Same per-channel order as the returning overload, with the destination handle placed second.
	 */
	public static void adjustBrightnessContrast(NImage image, NImage dstImage, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NrgbipAdjustChannelsBrightnessContrastDst(image.getHandle(), dstImage.getHandle(), redBrightness, redContrast, greenBrightness, greenContrast, blueBrightness, blueContrast));
	}

	public static void adjustBrightnessContrastSame(NImage image, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipAdjustChannelsBrightnessContrastSame(image.getHandle(), redBrightness, redContrast, greenBrightness, greenContrast, blueBrightness, blueContrast));
	}

	/**
	 * The array is handed to the native call as a pointer to its elements; this method does not
	 * inspect its length or contents.
	 */
	public static NImage colorMatrixTransform(NImage image, double[] colorMatrix) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipColorMatrixTransform(image.getHandle(), colorMatrix, rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NImage result = NObject.fromHandle(hValue, NImage.class);
			success = result != null;
			return result;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * The Java parameter order (matrix, then result image) differs from the native one (result
	 * handle, then matrix), so the call reorders them.
	 */
	public static void colorMatrixTransform(NImage image, double[] colorMatrix, NImage resultImage) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipColorMatrixTransformDst(image.getHandle(), resultImage.getHandle(), colorMatrix));
	}

	/**
	 * Only the source handle and the matrix are passed, so the transform is applied to image
	 * itself.
	 */
	public static void colorMatrixTransformSame(NImage image, double[] colorMatrix) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipColorMatrixTransformSame(image.getHandle(), colorMatrix));
	}

	/**
	 * Blends two images with a single alpha value and returns a new image; both inputs must be
	 * non-null before their handles are read.
	 */
	public static NImage alphaBlend(NImage imageA, NImage imageB, double alpha) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		}
		if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAlphaBlend(imageA.getHandle(), imageB.getHandle(), alpha, rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NImage result = NObject.fromHandle(hValue, NImage.class);
			success = result != null;
			return result;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * All three images are checked before any handle is read, so a null argument never reaches
	 * native code.
	 */
	public static void alphaBlend(NImage imageA, NImage imageB, double alpha, NImage resultImage) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		}
		if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		if (resultImage == null) {
			throw new NullPointerException("resultImage");
		}
		NResult.check(NrgbipAlphaBlendDst(imageA.getHandle(), imageB.getHandle(), resultImage.getHandle(), alpha));
	}

	/**
	 * No destination handle or out-handle is passed; only the two input handles and alpha reach
	 * native code.
	 */
	public static void alphaBlendSame(NImage imageA, NImage imageB, double alpha) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		}
		if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		NResult.check(NrgbipAlphaBlendSame(imageA.getHandle(), imageB.getHandle(), alpha));
	}

	/**
	 * The four colour components go to the native call in r, g, b, a order, matching the
	 * declaration of NrgbipAlphaBlendColor.
	 */
	public static NImage alphaBlend(NImage imageA, NImage imageB, double r, double g, double b, double a) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		}
		if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAlphaBlendColor(imageA.getHandle(), imageB.getHandle(), r, g, b, a, rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NImage result = NObject.fromHandle(hValue, NImage.class);
			success = result != null;
			return result;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * The result handle sits third in the native call, ahead of the four components, unlike the
	 * Java parameter list, where it comes last.
	 */
	public static void alphaBlend(NImage imageA, NImage imageB, double r, double g, double b, double a, NImage resultImage) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		}
		if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		if (resultImage == null) {
			throw new NullPointerException("resultImage");
		}
		NResult.check(NrgbipAlphaBlendColorDst(imageA.getHandle(), imageB.getHandle(), resultImage.getHandle(), r, g, b, a));
	}

	/**
	 * The colour form of alphaBlendSame: only the two input handles and the four components are
	 * passed.
	 */
	public static void alphaBlendSame(NImage imageA, NImage imageB, double r, double g, double b, double a) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		}
		if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		NResult.check(NrgbipAlphaBlendColorSame(imageA.getHandle(), imageB.getHandle(), r, g, b, a));
	}

	/**
	 * Blends using a colour matrix array passed through to native code unchanged, and returns a
	 * new image under the usual handle-ownership pattern.
	 */
	public static NImage alphaBlend(NImage imageA, NImage imageB, double[] colorMatrix) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		}
		if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAlphaBlendColorMatrix(imageA.getHandle(), imageB.getHandle(), colorMatrix, rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NImage result = NObject.fromHandle(hValue, NImage.class);
			success = result != null;
			return result;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * As with colorMatrixTransform, the matrix precedes resultImage in Java but follows the result
	 * handle in the native call.
	 */
	public static void alphaBlend(NImage imageA, NImage imageB, double[] colorMatrix, NImage resultImage) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		}
		if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		if (resultImage == null) {
			throw new NullPointerException("resultImage");
		}
		NResult.check(NrgbipAlphaBlendColorMatrixDst(imageA.getHandle(), imageB.getHandle(), resultImage.getHandle(), colorMatrix));
	}

	/**
	 * The matrix form of alphaBlendSame: only the two input handles and the matrix are passed.
	 */
	public static void alphaBlendSame(NImage imageA, NImage imageB, double[] colorMatrix) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		}
		if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		NResult.check(NrgbipAlphaBlendColorMatrixSame(imageA.getHandle(), imageB.getHandle(), colorMatrix));
	}

	/**
	 * Each native method returns an int status that callers pass to NResult.check; an
	 * HNObjectByReference parameter receives a newly created handle owned by the caller.
	 */
	private static native int NrgbipTypeOf(HNObjectByReference rhValue);

	private static native int NrgbipInvert(HNObject hImage, HNObjectByReference rhValue);

	/**
	 * The Dst natives take the output image as an extra input handle instead of an out-reference,
	 * so they create no new object.
	 */
	private static native int NrgbipInvertDst(HNObject hImage, HNObject hDstImage);

	private static native int NrgbipInvertSame(HNObject hImage);

	private static native int NrgbipAdjustBrightnessContrast(HNObject hImage, double brightness, double contrast, HNObjectByReference rhValue);

	private static native int NrgbipAdjustBrightnessContrastDst(HNObject hImage, HNObject hDstImage, double brightness, double contrast);

	private static native int NrgbipAdjustBrightnessContrastSame(HNObject hImage, double brightness, double contrast);

	private static native int NrgbipAdjustChannelsBrightnessContrast(HNObject hImage, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast, HNObjectByReference rhValue);

	private static native int NrgbipAdjustChannelsBrightnessContrastDst(HNObject hImage, HNObject hDstImage, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast);

	private static native int NrgbipAdjustChannelsBrightnessContrastSame(HNObject hImage, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast);

	/**
	 * JNA passes the double[] parameters of these natives as pointers to the array's elements for
	 * the duration of the call.
	 */
	private static native int NrgbipColorMatrixTransform(HNObject hImage, double[] colorMatrix, HNObjectByReference rhValue);

	private static native int NrgbipColorMatrixTransformDst(HNObject hImage, HNObject hResultImage, double[] colorMatrix);

	private static native int NrgbipColorMatrixTransformSame(HNObject hImage, double[] colorMatrix);

	private static native int NrgbipAlphaBlend(HNObject hImageA, HNObject hImageB, double alpha, HNObjectByReference rhValue);

	private static native int NrgbipAlphaBlendDst(HNObject hImageA, HNObject hImageB, HNObject hResultImage, double alpha);

	private static native int NrgbipAlphaBlendSame(HNObject hImageA, HNObject hImageB, double alpha);

	private static native int NrgbipAlphaBlendColor(HNObject hImageA, HNObject hImageB, double r, double g, double b, double a, HNObjectByReference rhValue);

	private static native int NrgbipAlphaBlendColorDst(HNObject hImageA, HNObject hImageB, HNObject hResultImage, double r, double g, double b, double a);

	private static native int NrgbipAlphaBlendColorSame(HNObject hImageA, HNObject hImageB, double r, double g, double b, double a);

	private static native int NrgbipAlphaBlendColorMatrix(HNObject hImageA, HNObject hImageB, double[] colorMatrix, HNObjectByReference rhValue);

	private static native int NrgbipAlphaBlendColorMatrixDst(HNObject hImageA, HNObject hImageB, HNObject hResultImage, double[] colorMatrix);

	private static native int NrgbipAlphaBlendColorMatrixSame(HNObject hImageA, HNObject hImageB, double[] colorMatrix);
}
