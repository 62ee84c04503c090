package ValdaTor.Driver;

/**
 * Fake finger detection and brightness control for one sensor. Images are 8-bit grayscale, one
 * byte per pixel, rows of width bytes. Gray levels are means over the image, 0 (black) to 255
 * (white), taken on the inverted image when the sensor reports one.
 */
public class FakeDetect
{
	private static final int MIN_BRIGHTNESS = 0;
	private static final int MAX_BRIGHTNESS = 100;
	/** Gray level the smart brightness steers to, and the band around it that needs no change. */
	private static final int TARGET_GRAY = 128;
	private static final int GRAY_TOLERANCE = 16;
	/** Mean level difference between even and odd rows from which an image counts as lined. */
	private static final int LINED_IMAGE_THRESHOLD = 32;
	/** Gray change a live finger shows between the probe and the capture brightness, per level above 1. */
	private static final int LIVE_DELTA_PER_LEVEL = 4;

	private ISensor m_pFDU;
	private long m_nDeviceId;
	private int m_iImageWidth;
	private int m_iImageHeight;
	private int m_iFakeBrightness;

	/**
	 * fakeBrightness is the brightness the sensor starts each capture with, and the probe
	 * brightness that IsFake compares the capture brightness against.
	 */
	public FakeDetect(ISensor fdu, long deviceId, int imageWidth, int imageHeight, int fakeBrightness)
	{
		m_pFDU = fdu;
		m_nDeviceId = deviceId;
		m_iImageWidth = imageWidth;
		m_iImageHeight = imageHeight;
		m_iFakeBrightness = fakeBrightness;
	}

	public ISensor GetFDU()
	{
		return m_pFDU;
	}

	public int GetFakeBrightness()
	{
		return m_iFakeBrightness;
	}

	public long GetDeviceId()
	{
		return m_nDeviceId;
	}

	/**
	 * Mean gray level of the image, or -1 when the size is not positive or the buffer is shorter
	 * than width * height.
	 */
	public int GetGrayQuality(int width, int height, byte[] image, boolean bInvert)
	{
		if (width <= 0 || height <= 0 || image == null || image.length < width * height)
			return -1;
		long sum = 0;
		for (int i = 0; i < width * height; ++i)
			sum += image[i] & 0xFF;
		int mean = (int) (sum / ((long) width * height));
		return bInvert ? 255 - mean : mean;
	}

	/**
	 * Returns the brightness to set for the next capture, or -1 when the current one is kept: when
	 * no gray level was measured or it is already within the tolerance of the target. A frame
	 * taken with the infrared LED off does not tell the right brightness, so the initial
	 * brightness is used again. Otherwise the last brightness is scaled by target / measured gray
	 * and kept within the sensor's range.
	 */
	public int GetSmartBrightness(int iGrayQuality, int iLastBrightness, int iInitBrightness, boolean bIrOn)
	{
		if (iGrayQuality < 0)
			return -1;
		if (!bIrOn)
			return iInitBrightness == iLastBrightness ? -1 : iInitBrightness;
		if (Math.abs(iGrayQuality - TARGET_GRAY) <= GRAY_TOLERANCE)
			return -1;
		int iNewBrightness = iLastBrightness * TARGET_GRAY / Math.max(iGrayQuality, 1);
		iNewBrightness = Math.max(MIN_BRIGHTNESS, Math.min(MAX_BRIGHTNESS, iNewBrightness));
		return iNewBrightness == iLastBrightness ? -1 : iNewBrightness;
	}

	/**
	 * A lined (two-tone) frame has even and odd rows of clearly different brightness, as when a
	 * transfer mixes two exposures.
	 */
	public boolean IsLinedImage(int width, int height, byte[] image)
	{
		if (width <= 0 || height < 2 || image == null || image.length < width * height)
			return false;
		long even = 0, odd = 0;
		for (int y = 0; y < height; ++y)
		{
			long row = 0;
			for (int x = 0; x < width; ++x)
				row += image[y * width + x] & 0xFF;
			if ((y & 1) == 0)
				even += row;
			else
				odd += row;
		}
		long evenRows = (height + 1) / 2;
		long oddRows = height / 2;
		long meanEven = even / (evenRows * width);
		long meanOdd = odd / (oddRows * width);
		return Math.abs(meanEven - meanOdd) > LINED_IMAGE_THRESHOLD;
	}

	/**
	 * Captures at the probe brightness and at the current brightness. A live finger changes its
	 * gray level with the brightness; a change below LIVE_DELTA_PER_LEVEL * (level - 1) counts as
	 * fake. Fills piDelta with that change, piQuality with the contrast (mean absolute deviation)
	 * and piGrayQuality with the gray level at the current brightness, and leaves the sensor at the
	 * current brightness. When a sensor call fails, or both brightnesses are equal, nothing is
	 * judged: the outputs stay as they are and false is returned, so the capture that follows
	 * reports the sensor's error.
	 */
	public boolean IsFake(int iFakeDetectionLevel, int iCurrentBrightness, int[] piDelta, int[] piQuality, int[] piGrayQuality)
	{
		if (iCurrentBrightness == m_iFakeBrightness)
			return false;
		byte[] image = new byte[m_iImageWidth * m_iImageHeight];
		int[] width = new int[1];
		int[] height = new int[1];
		boolean[] invert = new boolean[1];

		if (CaptureAt(m_iFakeBrightness, image, width, height, invert) != 0L)
			return false;
		int iProbeGray = GetGrayQuality(width[0], height[0], image, invert[0]);
		if (CaptureAt(iCurrentBrightness, image, width, height, invert) != 0L)
			return false;
		int iGray = GetGrayQuality(width[0], height[0], image, invert[0]);
		if (iProbeGray < 0 || iGray < 0)
			return false;

		int iDelta = Math.abs(iGray - iProbeGray);
		if (piDelta != null)
			piDelta[0] = iDelta;
		if (piQuality != null)
			piQuality[0] = GetContrast(width[0], height[0], image);
		if (piGrayQuality != null)
			piGrayQuality[0] = iGray;
		return iDelta < LIVE_DELTA_PER_LEVEL * (iFakeDetectionLevel - 1);
	}

	private long CaptureAt(int iBrightness, byte[] image, int[] width, int[] height, boolean[] invert)
	{
		long ret = m_pFDU.setBrightnessEx(iBrightness, false);
		if (ret == 0L)
			ret = m_pFDU.dumpFrame();
		if (ret == 0L)
			ret = m_pFDU.captureImage(image, false, width, height, invert);
		return ret;
	}

	private static int GetContrast(int width, int height, byte[] image)
	{
		int n = width * height;
		long sum = 0;
		for (int i = 0; i < n; ++i)
			sum += image[i] & 0xFF;
		int mean = (int) (sum / n);
		long deviation = 0;
		for (int i = 0; i < n; ++i)
			deviation += Math.abs((image[i] & 0xFF) - mean);
		return (int) (deviation / n);
	}
}
