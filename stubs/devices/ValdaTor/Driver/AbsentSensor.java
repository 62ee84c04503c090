// Stand-in for the physical ValdaTor fingerprint sensor (the device behind ISensor): no sensor is
// attached, so every call fails with the driver's code 55, device not found, and fills nothing.
package ValdaTor.Driver;

public class AbsentSensor implements ISensor
{
	public static final long DEVICE_NOT_FOUND = 55L;

	public long getStatusOfTouchChip(boolean[] pbIsLiveFinger)
	{
		return DEVICE_NOT_FOUND;
	}

	public long setLedOnEx(boolean bOn)
	{
		return DEVICE_NOT_FOUND;
	}

	public long captureImage(byte[] destImage, boolean bModify, int[] pDestWidth, int[] pDestHeight, boolean[] pbInvert)
	{
		return DEVICE_NOT_FOUND;
	}

	public long HowToDetectFinger()
	{
		return DEVICE_NOT_FOUND;
	}

	public long setExposureEx(long dwExposure, long dwReserved)
	{
		return DEVICE_NOT_FOUND;
	}

	public long setIRLedOn()
	{
		return DEVICE_NOT_FOUND;
	}

	public long dumpFrame()
	{
		return DEVICE_NOT_FOUND;
	}

	public long setBrightnessEx(int iBrightness, boolean bSave)
	{
		return DEVICE_NOT_FOUND;
	}

	public long getStatusOfIRLed(boolean[] pbIrOn)
	{
		return DEVICE_NOT_FOUND;
	}

	public long WriteFWData(byte[] buffer, int length, boolean bWrite)
	{
		return DEVICE_NOT_FOUND;
	}
}
