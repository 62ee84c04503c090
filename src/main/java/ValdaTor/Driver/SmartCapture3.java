/*
 * Runs fingerprint captures on a sensor, with optional live and fake finger checks from a
 * detector. Start reads the touch chip and sets the LED, each GetImage checks for a finger and
 * then captures either at a fixed exposure or through a brightness-adjusting pass, and End turns
 * the LED off. The object keeps the LED state, the last touch state and a flag that says whether
 * the next capture must first reapply the starting brightness or exposure, so each call depends on
 * what earlier calls left. Statuses are longs where 0 is success, 57 is set when no finger is
 * found and 62 when a fake is detected.
 */
package ValdaTor.Driver;

public class SmartCapture3
{
	private static final int FAKE_DETECTION_LEVEL_0 = 0;
	private static final int FAKE_DETECTION_LEVEL_1 = 1;
	private static final int FAKE_DETECTION_LEVEL_2 = 2;

	private FakeDetect	m_pFakeDetector;
	private ISensor	    m_pFDU;
	/**
	 * Mirrors the last LED state sent so SetLedOn only calls the sensor on a change; it starts
	 * false, so an early SetLedOn(false) sends nothing.
	 */
	private boolean		m_bLedOn;
	private int			m_iInitBrightness;
	private long	 	m_nDeviceId;
	/**
	 * Touch state from the previous check, compared in IsLiveFinger to spot a finger that was just
	 * placed.
	 */
	private boolean     m_bIsLiveFinger;
	/**
	 * When true, the next capture reapplies the starting brightness or exposure and dumps two
	 * frames; Start and a brightness change in CaptureSmartImage set it, and CaptureNormalImage
	 * clears it.
	 */
	private boolean 	m_bSetInitBrightnessForCapture;
	
	public SmartCapture3(FakeDetect pFakeDetector)
	{
		m_pFakeDetector = pFakeDetector;
		m_pFDU = pFakeDetector.GetFDU();
		m_iInitBrightness = pFakeDetector.GetFakeBrightness();
		m_bSetInitBrightnessForCapture = true;
		m_nDeviceId = m_pFakeDetector.GetDeviceId();
	}
	
	public void close()
	{
	}
	
	public long Start(int nFakeDetectionLevel)
	{
		m_bSetInitBrightnessForCapture = true;
		boolean[] isLiveFinger = new boolean[1];
		// The touch chip status is ignored here; only the finger flag is kept.
		m_pFDU.getStatusOfTouchChip(isLiveFinger);
		m_bIsLiveFinger = isLiveFinger[0];
		
		// At level 0 the LED goes on at once; higher levels leave it off until IsLiveFinger
		// confirms a touch.
		if (nFakeDetectionLevel == FAKE_DETECTION_LEVEL_0)
			SetLedOn(true);
		else
			SetLedOn(false);

		return 0L;
	}
	
	public long End()
	{
		SetLedOn(false);
		return 0L;
	}
	
	public long SetLedOn(boolean bOn)
	{
		long ret = 0L;
		
		// Returns 0 when nothing changes; the cached state is updated even if the sensor call
		// reports an error.
		if (bOn != m_bLedOn)
		{
			ret	= m_pFDU.setLedOnEx(bOn);
			m_bLedOn = bOn;
		}
		
		return ret;
	}
	
	private boolean IsLiveFinger(int iFakeDetectionLevel, int iCurrentBrightness, boolean bSingleCapture, boolean[] pbDumpRequired, int[] piGrayQuality,  long[] pdwStatus)
	{
		long dwStatus = 0L;
		boolean bDumpRequired = false;
		boolean bIsLiveFinger = false;
		int[] iDelta = new int[1];
		int[] iQuality = new int[1];
		int[] iGrayQuality = new int[1];

		iDelta[0] = 0;
		iQuality[0] = 0;
		iGrayQuality[0] = -1;

		// Level 0 skips every check and reports live; a negative level matches neither branch and
		// returns false with status 0.
		if (iFakeDetectionLevel == FAKE_DETECTION_LEVEL_0)
		{
			bIsLiveFinger = true;
			if (bSingleCapture)
				bDumpRequired = true; // dump 2 frames
		}
		else if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_1)
		{
			//Check touch finger
			boolean[] liveFinger = new boolean[1];
			dwStatus = m_pFDU.getStatusOfTouchChip(liveFinger);
			bIsLiveFinger = liveFinger[0];

			// A failing touch chip call keeps its own status, so neither 57 nor the LED step
			// applies.
			if (dwStatus == 0L)
			{
				if (bIsLiveFinger)
				{
					dwStatus = 0L;
					if (bSingleCapture)
					{
						bDumpRequired = true;
					}
					else if (bIsLiveFinger != m_bIsLiveFinger)
					{
						// finger was just placed, dump 2 frames
						bDumpRequired = true;
					}
				}
				else
				{
					// no finger found
					dwStatus = 57L;
				}
			}

			// Stored even when the chip call failed.
			m_bIsLiveFinger = bIsLiveFinger;

			if (dwStatus == 0L)
			{
				SetLedOn(true);
				// From level 2 the detector's verdict replaces the touch result: live forces a
				// frame dump, fake sets 62 and turns the LED back off.
				if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_2)
				{
					//Run fake detection 2
					boolean bIsFakeFinger = m_pFakeDetector.IsFake(iFakeDetectionLevel, iCurrentBrightness, iDelta, iQuality, iGrayQuality);
					bIsLiveFinger = !bIsFakeFinger;
					if (bIsLiveFinger)
						bDumpRequired = true;
					else
					{
						// fake finger detected
						dwStatus = 62L;
						SetLedOn(false);
					}
				}
			}
		}

		if (pbDumpRequired != null)
		{
			pbDumpRequired[0] = bDumpRequired;
		}

		// Gray quality stays -1 unless the detector filled it in.
		if (piGrayQuality != null)
		{
			piGrayQuality[0] = iGrayQuality[0];
		}

		if (pdwStatus != null)
		{
			pdwStatus[0] = dwStatus;
		}

		return bIsLiveFinger;
	}
	
	public long GetStatusOfTouchChip(int iFakeDetectionLevel, boolean[] pbIsLiveFinger)
	{
		long dwStatus = 0L;
		boolean[] bIsLiveFinger = {false};

		// Level 0 reports a live finger without asking the chip.
		if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_1)
		{
			dwStatus = m_pFDU.getStatusOfTouchChip(bIsLiveFinger);
		}
		else
		{
			bIsLiveFinger[0] = true;
		}

		if (pbIsLiveFinger != null)
		{
			pbIsLiveFinger[0] = bIsLiveFinger[0];
		}

		return dwStatus;
	}

	public long CaptureImage(int iFakeDetectionLevel, byte[] destImage, boolean bModify, int[] pDestWidth, int[] pDestHeight, boolean[] pbInvert)
	{	
		long dwStatus = 0L;
		dwStatus = m_pFDU.captureImage(destImage, bModify, pDestWidth, pDestHeight, pbInvert);
		if (dwStatus == 0L)
		{
			boolean bIsLiveFinger;
			// 2: sensor has built-in finger detection
			if(m_pFDU.HowToDetectFinger() == 2L)
				bIsLiveFinger = true;
			else
			{
				boolean[] isLiveFinger = new boolean[1];
				dwStatus = GetStatusOfTouchChip(iFakeDetectionLevel, isLiveFinger);
				bIsLiveFinger = isLiveFinger[0];
			}

			if (!bIsLiveFinger)
			{
				dwStatus = 57L;
			}
		}
		return dwStatus;
	}
	
	public long CaptureNormalImage(int iFakeDetectionLevel, byte[] buffer, long dwCurrentExposure, boolean bDump, boolean bModify)
	{
		int[] iWidth = new int[1];
		int[] iHeight = new int[1];
		boolean[] bInvert = new boolean[1];

		long dwStatus = 0L;
    	iWidth[0] = 0;
    	iHeight[0] = 0;
    	bInvert[0] = true;
    	
    	// Level 2 and up resets exposure on every call; below that only the first call after the
    	// flag is set does, e.g. after Start the first call sets exposure and dumps, and a second
    	// call with bDump false does neither.
    	if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_2)
			{ 
				//Set brightness and dump
				m_pFDU.setExposureEx(dwCurrentExposure, 0L);
				bDump = true;
			}
    	else if ((m_bSetInitBrightnessForCapture) || (m_nDeviceId == 4L))
        {
            m_pFDU.setExposureEx(dwCurrentExposure, 0L);
            bDump = true;
            m_bSetInitBrightnessForCapture = false;
            
            // Device 4 resets on every call and takes an extra capture whose status is discarded
            // before the real one.
            if (m_nDeviceId == 4L)
			{
				//Capture for autogain
				CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);
			}
        }
    	
    	m_pFDU.setIRLedOn();
    	
		if (bDump)
		{
			//Dump 2 frames
			m_pFDU.dumpFrame();
			m_pFDU.dumpFrame();
		}
		
		dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);

		return dwStatus;
	}
	
	public long CaptureSmartImage(int iFakeDetectionLevel, byte[] buffer, int iCurrentBrightness, int iGrayQuality, boolean bModify)
	{
		long dwStatus = 0L;
    	int[] iWidth = new int[1];
		int[] iHeight = new int[1];
		boolean[] bInvert = new boolean[1];

		boolean bDoCapture = true;
		boolean[] bIrStatus = {true};

		int iNewBrightness;
		int iLastBrightness = m_iInitBrightness;
		iWidth[0] = 0;
		iHeight[0] = 0;
		bInvert[0] = true;
		
		// Up to level 1 a first image at the starting brightness supplies the gray quality; from
		// level 2 the value passed in, which came from the detector, is used instead.
		if (iFakeDetectionLevel <= FAKE_DETECTION_LEVEL_1)		
		{
			if ((m_bSetInitBrightnessForCapture) || (m_nDeviceId == 4L))
            {
				dwStatus = m_pFDU.setBrightnessEx(m_iInitBrightness, false);
				if (dwStatus == 0L)
				{
					//Dump 2 frames
					m_pFDU.dumpFrame();
					m_pFDU.dumpFrame();
				}
            }

			if (dwStatus == 0L)
			{
				//Get IR status
				m_pFDU.getStatusOfIRLed(bIrStatus);
				
				dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);			
			}

			if(dwStatus == 0L)
			{
				iGrayQuality = m_pFakeDetector.GetGrayQuality(iWidth[0], iHeight[0], buffer, bInvert[0]);
			}
		}
    	 
        if(dwStatus == 0L)
        {
        	// A negative result means keep the brightness: at level 1 the first image is returned
        	// without a recapture; a value of 0 or more sets the brightness, dumps two frames and
        	// captures again.
        	iNewBrightness = m_pFakeDetector.GetSmartBrightness(iGrayQuality, iLastBrightness, m_iInitBrightness, bIrStatus[0]);
        	//Re-set IR on
        	m_pFDU.setIRLedOn();
        	
        	if(iNewBrightness >= 0)
        	{
	        	//Set new brightness
	        	m_bSetInitBrightnessForCapture = true;
	        	dwStatus = m_pFDU.setBrightnessEx(iNewBrightness, false);
        	}
	        else  // no need to set brightness.
	        {
	        	m_bSetInitBrightnessForCapture = false;
	        	if (iFakeDetectionLevel <= FAKE_DETECTION_LEVEL_1 )
	        		bDoCapture = false;
	        }
	        
	        //Without a brightness change the image captured above is used, else capture a new image
	        if(bDoCapture)
	        {
				if (dwStatus == 0L) 
				{
					//Dump 2 frames
					m_pFDU.dumpFrame();
					m_pFDU.dumpFrame();
								
					dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);
				}
	        }
			if (dwStatus == 0L) 
			{
				// A lined image gets one recapture, which is not checked again.
				boolean bIsTwoToneImage = m_pFakeDetector.IsLinedImage(iWidth[0], iHeight[0], buffer);
				if (bIsTwoToneImage)
				{
					dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);				
				}
			}
        }

		return dwStatus;
	}
	
	public long GetImage(byte[] buffer, int iFakeDetectionLevel, int iCurrentBrightness, long dwCurrentExposure, boolean bSingleCapture, boolean bModify, boolean bGetSmartImage)
	{
		int[] iGrayQuality = new int[1];
		long[] dwStatus = new long[1];
		boolean[] bDumpRequired = {false};

		dwStatus[0] = 0L;
		iGrayQuality[0] = -1;
		
		// When no live finger is found, its status (57, 62 or a chip error) is returned and
		// nothing is captured.
		if (IsLiveFinger(iFakeDetectionLevel, iCurrentBrightness, bSingleCapture, bDumpRequired, iGrayQuality, dwStatus))
		{
			if (bGetSmartImage)
				dwStatus[0] = CaptureSmartImage(iFakeDetectionLevel, buffer, iCurrentBrightness, iGrayQuality[0], bModify);
			else
				dwStatus[0] = CaptureNormalImage(iFakeDetectionLevel, buffer, dwCurrentExposure, bDumpRequired[0], bModify);

			// The LED is switched off after each capture from level 1, while at level 0 it stays
			// on until End.
			if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_1)
			{
			    SetLedOn(false);
			}
		}

		return dwStatus[0];	
	}
}
