// Stand-in for the Integrated Biometrics IBScanUltimate SDK's open scanner. No scanner is
// attached, so the stand-in library never opens one; the calls fail with DEVICE_NOT_FOUND.
package com.integratedbiometrics.ibscanultimate;

public class IBScanDevice {

	public enum ImageType {
		ROLL_SINGLE_FINGER,
		FLAT_SINGLE_FINGER,
		FLAT_TWO_FINGERS,
		FLAT_THREE_FINGERS,
		FLAT_FOUR_FINGERS
	}

	public enum ImageResolution {
		RESOLUTION_500
	}

	public enum ImageFormat {
		GRAY
	}

	public enum PropertyId {
		ENABLE_POWER_SAVE_MODE
	}

	public enum PlatenState {
	}

	public enum FingerCountState {
		FINGER_COUNT_OK,
		TOO_MANY_FINGERS,
		TOO_FEW_FINGERS,
		NON_FINGER
	}

	public enum FingerQualityState {
		FINGER_NOT_PRESENT,
		FAIR,
		POOR
	}

	/**
	 * One image: pixels of the given format, rows of width pixels, resolutions in pixels per inch.
	 */
	public static class ImageData {
		public byte[] buffer;
		public int width;
		public int height;
		public double resolutionX;
		public double resolutionY;
		public ImageFormat format;
	}

	public static class SegmentPosition {
	}

	private IBScanDevice() {
	}

	private static IBScanException notFound() {
		return new IBScanException(IBScanException.Type.DEVICE_NOT_FOUND);
	}

	public void setProperty(PropertyId propertyId, String value) throws IBScanException {
		throw notFound();
	}

	public void setScanDeviceListener(IBScanDeviceListener listener) {
	}

	public void close() throws IBScanException {
		throw notFound();
	}

	public boolean isCaptureActive() throws IBScanException {
		throw notFound();
	}

	public void beginCaptureImage(ImageType imageType, ImageResolution resolution, int captureOptions) throws IBScanException {
		throw notFound();
	}

	public void cancelCaptureImage() throws IBScanException {
		throw notFound();
	}

	public void setLEDs(long leds) throws IBScanException {
		throw notFound();
	}
}
