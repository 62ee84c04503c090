package cn.com.pelnofen.fp;

/**
 * A captured fingerprint as FingerprintScanner.capture() returns it in Result.data: 8-bit
 * grayscale pixels, one byte each, rows of width bytes.
 */
public class FingerprintImage {

	public final byte[] raw;
	public final int width;
	public final int height;

	public FingerprintImage(byte[] raw, int width, int height) {
		this.raw = raw;
		this.width = width;
		this.height = height;
	}
}
