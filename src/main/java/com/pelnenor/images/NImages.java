package com.pelnenor.images;

import com.pelnenor.images.jna.NRGBData;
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
 * Static helpers over images. The class has no instances.
 */
public final class NImages {

	static {
		Native.register(NImages.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImagesTypeOf(rhValue);
			}
		}, NImages.class, NImage.class, NRGB.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImagesTypeOf(rhValue));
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
	 * Creates an RGB image that shows a grayscale image in colour: each gray level is mapped
	 * linearly between minColor (black) and maxColor (white). The new image wraps the source
	 * pixels rather than copying them.
	 *
	 * @param image A grayscale image.
	 * @param minColor The colour that gray level 0 maps to.
	 * @param maxColor The colour that the highest gray level maps to.
	 * @return A new image instance.
	 */
	public static NImage getGrayscaleColorWrapper(NImage image, NRGB minColor, NRGB maxColor) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (minColor == null) {
			throw new NullPointerException("minColor");
		}
		if (maxColor == null) {
			throw new NullPointerException("maxColor");
		}
		// Each colour is passed as an NRGBData structure that lives only for the call and is
		// disposed afterwards, even if the call throws.
		NRGBData minColorData = new NRGBData();
		try {
			minColorData.setObject(minColor);
			NRGBData maxColorData = new NRGBData();
			try {
				maxColorData.setObject(maxColor);
				HNObjectByReference rhValue = new HNObjectByReference();
				NResult.check(NImagesGetGrayscaleColorWrapper(image.getHandle(), minColorData, maxColorData, rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					NImage value = NObject.fromHandle(hValue, NImage.class);
					hValue = null;
					return value;
				} finally {
					NObject.unref(hValue);
				}
			} finally {
				maxColorData.dispose();
			}
		} finally {
			minColorData.dispose();
		}
	}

	private static native int NImagesTypeOf(HNObjectByReference rhValue);

	private static native int NImagesGetGrayscaleColorWrapper(HNObject hImage, NRGBData pMinColor, NRGBData pMaxColor, HNObjectByReference rhImage);

	private NImages() {
	}
}
