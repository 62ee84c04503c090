package ValdaTor.Driver;

/**
 * The fingerprint sensor itself, as the capture and firmware data code drives it. Every call
 * returns 0 on success or a driver error code (for example 55, device not found), and fills its
 * one-element array arguments only on success.
 */
public interface ISensor
{
	/**
	 * Sets pbIsLiveFinger[0] to whether the touch chip senses a finger.
	 */
	long getStatusOfTouchChip(boolean[] pbIsLiveFinger);

	long setLedOnEx(boolean bOn);

	/**
	 * Captures one frame into destImage and reports its size and whether it is inverted.
	 */
	long captureImage(byte[] destImage, boolean bModify, int[] pDestWidth, int[] pDestHeight, boolean[] pbInvert);

	/**
	 * 2 when the sensor detects the finger itself; any other value means the touch chip is asked.
	 */
	long HowToDetectFinger();

	long setExposureEx(long dwExposure, long dwReserved);

	long setIRLedOn();

	/**
	 * Reads and discards one frame, so the next capture sees the new exposure or brightness.
	 */
	long dumpFrame();

	long setBrightnessEx(int iBrightness, boolean bSave);

	/**
	 * Sets pbIrOn[0] to whether the infrared LED is on.
	 */
	long getStatusOfIRLed(boolean[] pbIrOn);

	/**
	 * Transfers the firmware data block of the given length between the device and buffer; with
	 * bWrite false the device's block is read into buffer.
	 */
	long WriteFWData(byte[] buffer, int length, boolean bWrite);
}
