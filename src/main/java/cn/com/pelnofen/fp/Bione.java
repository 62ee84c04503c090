package cn.com.pelnofen.fp;

import cn.com.pelnofen.util.Result;

/**
 * The scanner's fingerprint algorithm (feature extraction and quality). Its native library,
 * AraBione, is loaded with the scanner's libraries by FingerprintScanner, so Bione is used once a
 * scanner has been obtained. Codes are FingerprintScanner's (0 is RESULT_OK).
 */
public class Bione {

	private Bione() {
	}

	/**
	 * Releases the algorithm; returns an error code.
	 */
	public static native int exit();

	/**
	 * Result.error is the error code and Result.data the extracted feature.
	 */
	public static native Result extractFeature(FingerprintImage image);

	/**
	 * Quality of the image, from 0 to 100.
	 */
	public static native int getFingerprintQuality(FingerprintImage image);
}
