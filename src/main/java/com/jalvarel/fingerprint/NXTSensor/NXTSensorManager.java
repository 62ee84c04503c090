package com.jalvarel.fingerprint.NXTSensor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * This class serves as an interface for NEXT Biometrics sensors.
 * It is intended to be used with an Android device's GUI, hence Android APIs are needed.
 *
 * Implementation idea
 * 1) Receive a context from the parent. Might be an Activity or a Service. Use is required for connection.
 * 2) Register a USB connection permission request broadcast receiver
 * 3) Try to connect on receiving the connection permission
 */
public final class NXTSensorManager
{
  /**
   * Timeout in milliseconds for every request and reply, except the image data read, which uses
   * 2000.
   */
  public static final int REQUEST_TIMEOUT = 1000;
  /**
   * The sleep between finger checks in milliseconds. It is also the amount added toward the await
   * timeout on each pass.
   */
  public static final int FINGER_PRESENT_POLL_RATE = 500;
  public static final int FINGER_AWAIT_DEFAULT_TIMEOUT = 1000;

  private static final String TAG = NXTSensorManager.class.getSimpleName();
  private static final String ACTION_USB_PERMISSION = "com.jalvarel.fingerprint.USB_PERMISSION";
  private static final byte[] SCALED_TOUCH_INFO_MSG = new byte[8];
  private static final byte[] SENSOR_RESET_MSG = new byte[8];
  /**
   * Both fixed requests use the common 8-byte header: SOF, CMD, SEQ, PAD, then the length. The
   * byte -128 is 0x80, the SOF value written as (byte) 0x80 in the other requests.
   */
  static
  {
    SCALED_TOUCH_INFO_MSG[0] = -128;
    SCALED_TOUCH_INFO_MSG[1] = 56;
    SCALED_TOUCH_INFO_MSG[2] = 1;
    SCALED_TOUCH_INFO_MSG[3] = 0;
    SCALED_TOUCH_INFO_MSG[4] = 8;
    SCALED_TOUCH_INFO_MSG[5] = 0;
    SCALED_TOUCH_INFO_MSG[6] = 0;
    SCALED_TOUCH_INFO_MSG[7] = 0;

    // GENERAL HEADER
    SENSOR_RESET_MSG[0] = -128;
    SENSOR_RESET_MSG[1] = 10; // CMD = RESET
    SENSOR_RESET_MSG[2] = 2; // SEQ = DONT CARE
    SENSOR_RESET_MSG[3] = 0; // PAD
    SENSOR_RESET_MSG[4] = 8; // LEN = LSB of 8
    SENSOR_RESET_MSG[5] = 0; // LEN = MSB of 8
    SENSOR_RESET_MSG[6] = 0; // PIDX = DONTCARE
    SENSOR_RESET_MSG[7] = 0; // PAD
  }

  private UsbDevice mSensor;
  private Context mContext;
  private UsbManager mUsbManager;
  private UsbDeviceConnection mConnection;
  private UsbInterface mInterface;
  private PendingIntent mPermissionIntent;

  private UsbEndpoint mBulkInEndpoint;
  private UsbEndpoint mBulkOutEndpoint;

  private boolean mConnected;
  //Number of registrations of mUsbReceiver
  private byte mReceiversCount;

  private SensorConnectionCallback mConnCallback;

  public static String getErrorDescription(int errorCode)
  {
    switch (errorCode)
    {
      case 0:
        return "NO ERRORS OCCURED";
      case 0x10:
        return "Error in parameter fields";
      case 0x11:
        return "Data length error";
      case 0x12:
        return "Error in data field";
      case 0x30:
        return "Unknown command";
      case 0x31:
        return "Conditions of use are not satisfied";
      case 0x32:
        return "Communications error";
      case 0x33:
        return "Sensor H/W failure";
      case 0x34:
        return "DCA internal error";
      case 0x35:
        return "MCU internal error";
      case 0x36:
        return "MCU/FLASH internal error";
      case 0x37:
        return "User authentication error";
      case 0x38:
        return "Device is not calibrated or has failed";
      default:
        // Codes not listed still produce text, with the numeric value appended.
        return "Unknown error code: " + errorCode;
    }
  }

  /**
   * Interprets status bytes returned by the sensor.
   * @param sensorStatus
   * @return Status message
   */
  public static String getSensorStatusDescription(byte sensorStatus)
  {
    switch (sensorStatus)
    {
      case 0x00:
        return "IDLE";
      case 0x07:
        return "AWAITING DATA";
      case 0x03:
        return "CAPTURE READY";
      case 0x06:
        return "FP DATA READY";
      case 0x04:
        return "BUSY";
      default:
        return "UNKNOWN";
    }
  }

  public interface SensorConnectionCallback
  {
    void onConnectionStatusChanged(boolean connected);
  }

  public NXTSensorManager (Context context)
  {
    // Callbacks are made only when the context implements SensorConnectionCallback. Otherwise
    // connection changes are reported to no one.
    mContext = context;
    mUsbManager = (UsbManager) mContext.getSystemService (Context.USB_SERVICE);
    if (mContext instanceof SensorConnectionCallback)
    {
      mConnCallback = (SensorConnectionCallback)mContext;
    }
    else
    {
      mConnCallback = null;
    }
  }

  /**
   * Method which connects USB device and establishes
   * connection.
   */
  public synchronized void  connect()
  {
    // The receiver must be registered before requestPermission, or the grant or denial broadcast
    // would have no listener.
    registerReceiver();
    //Find connected device, if there is any
    mSensor = findFPSensorDevice ();

    if (mSensor != null)
    {
      mUsbManager.requestPermission (mSensor, mPermissionIntent);
    }
    else
    {
      // With no matching device, no permission is requested and the callback reports false right
      // away.
      if (mConnCallback != null)
      {
        mConnCallback.onConnectionStatusChanged(false);
      }
    }
  }

  public boolean isConnected()
  {
    return mConnected;
  }

  public synchronized void unregReceiver()
  {
    // The count guard keeps unregisterReceiver from being called on a receiver that is not
    // registered, which Android rejects with IllegalArgumentException.
    if (mReceiversCount >= 1)
    {
      mContext.unregisterReceiver (mUsbReceiver);
      Log.i(TAG, "unregistered USB permission receiver");
      mReceiversCount--;
    }
  }

  public synchronized void registerReceiver()
  {
    // Registration happens at most once, so mReceiversCount only ever holds 0 or 1 and repeated
    // connect calls do not stack receivers.
    if (mReceiversCount == 0)
    {
      mPermissionIntent = PendingIntent.getBroadcast (mContext, 0, new Intent (ACTION_USB_PERMISSION), 0);
      IntentFilter filter = new IntentFilter (ACTION_USB_PERMISSION);
      mContext.registerReceiver (mUsbReceiver, filter);
      Log.i(TAG, "Registered USB permission receiver");
      mReceiversCount++;
    }
  }

  private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver ()
  {
    @Override
    public void onReceive (Context context, Intent intent)
    {
      String action = intent.getAction ();
      if (ACTION_USB_PERMISSION.equals (action))
      {
        // This lock is the receiver instance itself, not the manager.
        synchronized (this)
        {
          UsbDevice device = (UsbDevice) intent.getParcelableExtra (UsbManager.EXTRA_DEVICE);

          if (intent.getBooleanExtra (UsbManager.EXTRA_PERMISSION_GRANTED, false))
          {
            // A granted permission that arrives without a device extra is ignored, and no callback
            // is made. The connection is made to mSensor, not to the device named in the intent.
            if (device != null)
            {
              mConnected = connectToSensor ();
              if (mConnCallback != null)
              {
                mConnCallback.onConnectionStatusChanged (mConnected);
              }
            }
          }
          else
          {
            Log.d (TAG, "Permission denied for device " + device);
            Toast.makeText (mContext, "Device access permisison denied", Toast.LENGTH_SHORT).show();
            if (mConnCallback != null)
            {
              mConnCallback.onConnectionStatusChanged (false);
            }
          }
        }
      }
    }
  };

  /**
   * Sends SCALED TOUCH INFO request to the sensor
   * @return Touch info response content
   */
  public NXTResponseTouchInfo getScaledTouchInfo () throws NXTException,
    NXTResponseException
  {
    // The request needs a prior successful connectToSensor, because mConnection and the endpoints
    // are null until then. Unlike startCapture, this method does not check mConnected.
    if (mConnection.bulkTransfer(mBulkOutEndpoint,
            SCALED_TOUCH_INFO_MSG,
            SCALED_TOUCH_INFO_MSG.length,
            REQUEST_TIMEOUT) < 0)
    {
      // A failed send is an NXTException. A missing or wrong-type reply is an
      // NXTResponseException. Every request method follows this split.
      throw new NXTException ("Failed sending TOUCH_INFO command");
    }
    else
    {
      byte[] buffer = new byte[32]; // Write it to buffer and form TOUCH INFO RESPONSE from it
      Arrays.fill(buffer, (byte)0);
      if (mConnection.bulkTransfer(mBulkInEndpoint,
              buffer,
              buffer.length,
              REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to GET_SCALED_TOUCH_INFO command");
      }

      // The second byte of each reply is its response type, and each request accepts only its own
      // one.
      if (buffer[1] != 0x37)
      {
        throw new NXTResponseException("TOUCH_INFO response expected, instead got " + Integer.toHexString(buffer[1] & 0xff));
      }

      return new NXTResponseTouchInfo (buffer);
    }
  }

  /**
   * Sends ATTRIBUTE request to sensor and parses their response
   * @return Device Info response content
   * @throws NXTException
   */
  public NXTResponseDeviceInfo getAttributes () throws NXTException, NXTResponseException
  {
    ByteBuffer buff = ByteBuffer.allocate (8);
    buff.order (ByteOrder.LITTLE_ENDIAN);

    buff.put ((byte) 0x80);//SOF = BASE
    buff.put ((byte) 0x13); // CMD = GET_ATTRIBUTES
    buff.put ((byte) 0x3);//SEQ = DONTCARE
    buff.put ((byte) 0x0);//PAD
    // LEN is a 4-byte little-endian int, so 8 is written as 08 00 00 00. These are the same bytes
    // SENSOR_RESET_MSG spells out one at a time.
    buff.putInt (8); //LEN = DWORD

    if (mConnection.bulkTransfer (mBulkOutEndpoint,
            buff.array (),
            buff.array ().length,
            REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException ("Failed sending GET_ATTRIBUTES command");
    }
    else
    {
      // The device-info reply is read into 92 bytes. Any bytes the sensor does not send stay zero.
      byte[] buffer = new byte[92]; // Write it to buffer and form DEVICE INFO RESPONSE from it
      Arrays.fill (buffer, (byte) 0);
      if (mConnection.bulkTransfer (mBulkInEndpoint,
              buffer,
              buffer.length,
              REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to GET_ATTRIBUTES command");
      }

      if (buffer[1] != 0x23) //Assert on the expected command
      {
        throw new NXTResponseException("DEVICE_INFO response expected, instead got " + Integer.toHexString(buffer[1] & 0xff));
      }

      return new NXTResponseDeviceInfo(buffer);
    }
  }

  /**
   * Runs diagnostic on sensor and parses response
   * @param deadThreshold default param is 0x64 (100 dec)
   * @param includeFFPixels true (included), this will include FF pixels in the test
   * @param numberOfScans typical default param is 0x0A (10 dec) for 10 scan lines
   * @return Parsed response message of diagnostic info content
   * @throws NXTException Indicates a general problem with the USB connection
   */
  private NXTResponseDiagnostic runDeadPixelDiagnostic(byte deadThreshold,
      boolean includeFFPixels,
      byte numberOfScans) throws NXTException, NXTResponseException
  {
    ByteBuffer buff = ByteBuffer.allocate (12);
    buff.order (ByteOrder.LITTLE_ENDIAN);

    //BASE
    buff.put ((byte) 0x80); // SOF = BASE
    buff.put ((byte) 0x7); // CMD = DIAGNOSTIC
    buff.put ((byte) 0x4); // SEQ = don't care
    buff.put ((byte) 0x0); // PAD
    // 12 = 4 base + 4 LEN + 4 diagnostic fields: type, threshold, FF flag and scan count.
    buff.putInt (12); // LEN (BUFFER SIZE) = 12 bytes (4 Base + 4 Diagnostic Base + 4 Test parameters
    //DIAGNOSTIC BASE1
    buff.put ((byte) 2); // DIAGTYPE = DEAD PIXEL DIAGNOSTIC
    buff.put (deadThreshold); //DEADTHRESHOLD
    buff.put ((byte) (includeFFPixels ? 1 : 0)); //DEADFFINC = include FF pixels if nonzero
    buff.put (numberOfScans); // NOSCANS = SCANS to be performed

    if (mConnection.bulkTransfer (mBulkOutEndpoint, buff.array (),
            buff.array ().length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException ("Failed sending DEAD PIXEL DIAGNOSTIC command");
    }

    //Wait until time for test finish
    try
    {
      // This blocks the calling thread for 7 seconds while the sensor runs its scans. An interrupt
      // is only printed, and the read then goes ahead as if the wait had finished.
      TimeUnit.SECONDS.sleep (7);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace ();
    }

    byte[] buffer = new byte[16];
    Arrays.fill (buffer, (byte) 0);

    //We should receive a message from the bulk IN endpoint
    if (mConnection.bulkTransfer (mBulkInEndpoint, buffer,
            buffer.length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTResponseException("No response to DEAD PIXEL DIAGNOSTIC command");
    }

    if (buffer[1] != 0x29)
    {
      throw new NXTResponseException("DIAGNOSTIC response expected, instead got " + Integer.toHexString(buffer[1] & 0xff));
    }

    return new NXTResponseDiagnostic(buffer);
  }

  /**
   *  Runs diagnostic on sensor and parses response
   */
  private NXTResponseDiagnostic runCommunicationDiagnostic(byte param1, byte param2)
      throws NXTException, NXTResponseException
  {
    ByteBuffer buff = ByteBuffer.allocate (12);
    buff.order (ByteOrder.LITTLE_ENDIAN);

    //BASE
    buff.put ((byte) 0x80); // SOF = BASE
    buff.put ((byte) 0x7); // CMD = DIAGNOSTIC
    buff.put ((byte) 0x5); // SEQ = don't care
    buff.put ((byte) 0x0); // PAD
    buff.putInt (12); //LEN (BUFFER SIZE) = 12 bytes (4 Base + 4 Diagnostic Base + 4 Test parameters)
    //DIAGNOSTIC BASE1
    buff.put ((byte) 3); // DIAGTYPE = COMMUNICATIONS DIAGNOSTIC
    buff.put (param1); //PAR1 = don't care
    buff.put (param2); //PAR2 = don't care
    buff.put ((byte) 0x0); //PAD

    if (mConnection.bulkTransfer (mBulkOutEndpoint,
            buff.array (),
            buff.array ().length,
            REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException ("Failed sending DIAGNOSTIC command");
    }

    byte[] buffer = new byte[16];
    Arrays.fill (buffer, (byte) 0);

    //We should receive a message from the bulk IN endpoint
    if(mConnection.bulkTransfer (mBulkInEndpoint,buffer, buffer.length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTResponseException("No response to DIAGNOSTIC command");
    }

    if (buffer[1] != 0x29)
    {
      throw new NXTResponseException("DIAGNOSTIC response expected, instead got " + Integer.toHexString(buffer[1] & 0xff));
    }

    return new NXTResponseDiagnostic (buffer);
  }

  /**
   * This method sends a soft reset command to the sensor.
   * This operation is CRITICALLY VITAL to correct
   * operations of the sensor device
   */
  public void softResetSensor() throws NXTException
  {
    if (mConnection.bulkTransfer(mBulkOutEndpoint, SENSOR_RESET_MSG, SENSOR_RESET_MSG.length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException("Failed sending SOFT_RESET command");
    }
  }

  /**
   *  This method checks whether there is a finger present on the sensor
   */
  public boolean isFingerPresent() throws NXTException, NXTResponseException
  {
    NXTResponseTouchInfo touchInfo = getScaledTouchInfo();
    // A touch counts when scaledTouchDelta is at least 40, inclusive.
    return touchInfo.scaledTouchDelta >= 40;
  }

  /**
   * Get the current sensor status (busy, idle, capture_ready, etc.)
   */
  public byte getSensorStatus() throws NXTException
  {
    byte[] buffer = new byte[8];
    Arrays.fill (buffer, (byte) 0);

    // 0xC1 = 0x80 (device to host) | 0x40 (vendor) | 0x01 (interface recipient). Only the first of
    // the 8 returned bytes is used.
    if (mConnection.controlTransfer (
            0xC1, // request type: device to host, vendor, interface
            0x02, // GET_STATUS command
            0, // WVALUE  = DONT CARE
            0x00, // WINDEX = regIndex(0)
            buffer, // buffer
            buffer.length, // size of an empty buffer
            REQUEST_TIMEOUT /*timeout length*/) < 0)
    {
      throw new NXTException ("Failed sending GET_STATUS command");
    }
    // This is the raw signed byte. Its known values are listed in getSensorStatusDescription, and
    // callers compare it with 0x0, 0x03 and 0x06.
    return buffer[0]; //Return status byte communicated by the sensor
  }

  /**
   * Method starts capture finger print process. Accoldingly it takes an await
   * finger time period in Milliseconds. If timeout == 0 sensor captures right
   * away. If time out < 0 sensor waits for the finger forever. Otherwise captures
   * if area if so. If timeout reaches wo finger known, NXTException is thrown and
   * sensor is reset to avoid sensor's AWAITING state to be blocked
   * @param timeout Await finger time out
   * @param readoutType
   */
  public NXTResponseFingerPrint startCapture(int timeout,
          NXTSensorConstants.SensorReadoutType readoutType) throws NXTException, NXTResponseException
  {
    int idlestatus;

    if (!mConnected)
    {
      throw new NXTException("Sensor is not connected");
    }
    else if ((idlestatus = getSensorStatus()) != 0x0) //should return IDLE
    {
      throw new NXTException("Sensor is not idle; Status code=" + idlestatus);
    }

    //TRY TO READ SENSOR DATA
    int timeAwaiting = 0;
    boolean fingerPresent = false;
    // Timeout rules: 0 captures at once, 1 to 999 is raised to 1000, and a negative value polls
    // with no limit. Each poll is one touch-info request plus a 500 ms sleep.
    if (timeout == 0)
    {
      return startCapture(readoutType);
    }
    //Minimum positive timeout is 1 second
    else if (timeout < 1000 && timeout > 0)
    {
      timeout = 1000;
    }

    if (timeout < 0)
    {
      while (!isFingerPresent())
      {
        try
        {
          TimeUnit.MILLISECONDS.sleep(FINGER_PRESENT_POLL_RATE);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
          Thread.currentThread().interrupt();
          throw new NXTException("Finger await interrupted");
        }
      }
    }
    else if (timeout > 0)
    {
      //Program stuck in loop until time to await does not exceed
      //of if finger is not detected
      while (!(fingerPresent = isFingerPresent()) && timeAwaiting < timeout)
      {
        try
        {
          TimeUnit.MILLISECONDS.sleep(FINGER_PRESENT_POLL_RATE);
          timeAwaiting += FINGER_PRESENT_POLL_RATE;
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }

    //Check, has timeout been exceeded. Send reset if yes which releases sensor from the AWAIT_DATA mode
    if (timeout > 0 && timeAwaiting >= timeout && !fingerPresent)
    {
      softResetSensor();
      throw new NXTException("Finger await timeout");
    }

    return startCapture(readoutType);
  }

  public NXTResponseFingerPrint startCapture(NXTSensorConstants.SensorReadoutType readoutType)
      throws NXTException, NXTResponseException
  {
    int sensorStatus;

    if (!mConnected)
    {
      throw new NXTException("Sensor is not connected");
    }
    else
    {
      sensorStatus = getSensorStatus();
      if (sensorStatus != 0x0) //should return IDLE
      {
        throw new NXTException("Sensor is not idle; Status code=" + sensorStatus);
      }
    }

    ByteBuffer headerBuff = ByteBuffer.allocate (32);
    headerBuff.order (ByteOrder.LITTLE_ENDIAN);
    //Header
    headerBuff.put ((byte) 0x80); // SOF = BASE
    headerBuff.put ((byte) 0x12); // CMD = START_CAPTURE
    headerBuff.put ((byte) 0x6); // SEQ = Don't care
    headerBuff.put ((byte) 0x0); // PAD

    // 32 = 8 header + 1 FPT + 16 vector + 3 pad + 4 timeout. LEN must match the allocated size.
    headerBuff.putInt (32); // LEN (BUFFER SIZE) = 32 bytes (headerBuff 8 + capture message 24
    //Capture message
    headerBuff.put ((byte) 4); //FPT = FULL SENSOR READOUT
    byte[] vector = new byte[16];
    Arrays.fill (vector, (byte) 0);
    // The readout type goes on the wire as its enum ordinal, so reordering the constants of
    // SensorReadoutType changes which readout the sensor performs.
    vector[0] = (byte) readoutType.ordinal ();// Select the desired FPT VECTOR ONLY THE FIRST BYTE IS USED
    headerBuff.put (vector);
    headerBuff.put (new byte[3]); //PAD ZERO BYTES
    headerBuff.putInt (0);//TIMEOUT NOT USED

    byte[] buffer = headerBuff.array ();

    int sentBytes = mConnection.bulkTransfer (mBulkOutEndpoint, buffer, buffer.length,
            REQUEST_TIMEOUT);
    if (sentBytes < 0)
    {
      throw new NXTException ("FP_CAPTURE: Failed sending START_CAPTURE command");
    }
    else
    {
      byte[] responseBuff = new byte[32]; // Write it to buffer and form SENSOR STATUS RESPONSE from it

      if (mConnection.bulkTransfer (mBulkInEndpoint, responseBuff,
              responseBuff.length, REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("FP_CAPTURE: No response to START_CAPTURE command");
      }

      if (responseBuff[1] != 0x20)
      {
        throw new NXTResponseException("FP_CAPTURE: SENSOR_STATUS response expected, instead got " + Integer
                .toHexString (responseBuff[1] & 0xff));
      }

      // A reply of the right type can still report a failure. A non-zero errors field is turned
      // into text through getErrorDescription.
      NXTResponseGeneralAck response = new NXTResponseGeneralAck (responseBuff);
      if (response.errors != 0)
      {
        throw new NXTException("FP_CAPTURE: SENSOR_STATUS error:\n" + getErrorDescription(response.errors));
      }

      // Only CAPTURE READY (0x03) lets the data loop start.
      if (response.sensorStatus != 0x03)
      {
        throw new NXTException("FP_CAPTURE: CAPTURE_READY status expected, got:" + response.sensorStatus);
      }

      //Actual image capture
      byte[] capturedData = new byte[4096];//Initial capacity per 4k for buffer
      // The buffer holds at most 46080 bytes of image data. If the chunks add up to more, put
      // throws BufferOverflowException. array() always returns all 46080 bytes, with any unfilled
      // tail left as zeros.
      ByteBuffer fingerData = ByteBuffer.allocate (46080);
      NXTResponseSensorData sensorResponse;

      // Each pass reads one SENSOR_DATA chunk of up to 4096 bytes. The loop ends on the first
      // chunk whose moreData is 0, and the scan direction is taken from that last chunk.
      do
      {
        sensorStatus = getSensorStatus();
        // The status must read FP DATA READY (0x06) before every chunk, not just the first, so any
        // other status between chunks aborts the capture.
        if (sensorStatus != 0x6) //Should return FP_DATA_READY
        {
          throw new NXTException("FP_CAPTURE: Not ready to receive data, status=" + sensorStatus);
        }

        Arrays.fill (capturedData,(byte)0);
        //Can take any time to receive data from device
        if (mConnection.bulkTransfer (mBulkInEndpoint, capturedData, capturedData.length, 2000) < 0)
        {
          throw new NXTResponseException("FP_CAPTURE: Received no FP data");
        }

        if (capturedData[1] != 0x21)//Do we receive SENSOR_DATA response? Cmd = 0x21
        {
          throw new NXTResponseException ("FP_CAPTURE: SENSOR_DATA response expected, instead got "
                  + Integer.toHexString (capturedData[1] & 0xff));
        }

        sensorResponse = new NXTResponseSensorData (capturedData);
        fingerData.put (sensorResponse.data);
      }
      while (sensorResponse.moreData != 0);

      return new NXTResponseFingerPrint(fingerData.array(), sensorResponse.getScanDir()); //Return sensor image data to the caller
    }
  }

  /**
   * This method turns on sensor LED light in blinking state.
   * showCapture - 0 (previously captured FP will be stamped after capture is over),
   * 1 previously captured fp will be stamped before capturing finger print
   * colorPattern - ONLY ONE NIBBLE IS USED
   * Below are pattern options to set the color pattern of led.
   * 0x01 | solid red
   * 0x02 | blinking red
   * 0x03 | solid green
   * 0x04 | blinking green
   * 0x05 | solid yellow
   * 0x06 | blinking yellow
   * 0x07 | solid blue
   * 0x08 | blinking blue
   */
  public NXTResponseGeneralAck showLEDState(boolean showCapture) throws NXTException, NXTResponseException
  {
    ByteBuffer buff = ByteBuffer.allocate (12);//12 bytes in total (4 base + 4 attribute + 4 value)
    buff.order (ByteOrder.LITTLE_ENDIAN);
    //Base building
    buff.put ((byte) 0x80); //SOF = BASE
    buff.put ((byte) 0xD);//CMD = SHOW_LED_STATE
    buff.put ((byte) 0x7);//SEQ = DONT CARE
    buff.put ((byte) 0x0);//PAD
    buff.putInt (buff.array ().length); //BUFFER SIZE = LEN
    //Show LED state payload msg (8 bytes. 4 attributes, 4 values)
    buff.put ((byte) (showCapture ? 0x1 : 0x0)); //SHOWCAPTURE
    // The color pattern is fixed at blinking yellow, and only showCapture varies. LEN comes from
    // the array length, which is 12.
    buff.put ((byte) 0x6);//COLORPATTERN = Blinking yellow
    //Pad value
    buff.put ((byte) 0x0);
    buff.put ((byte) 0x0);

    byte[] showLED_FPmsg = buff.array ();

    if (mConnection.bulkTransfer (mBulkOutEndpoint, showLED_FPmsg,
            showLED_FPmsg.length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException ("Failed sending SHOW_LED_STATE command");
    }
    else
    {
      byte[] respBuffer = new byte[32]; // Write it to buffer and form SENSOR STATUS RESPONSE from it
      Arrays.fill (respBuffer, (byte) 0);
      if (mConnection.bulkTransfer (mBulkInEndpoint, respBuffer, respBuffer.length, REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to SHOW_LED_STATE command");
      }

      if (respBuffer[1] != 0x20)
      {
        throw new NXTResponseException("SENSOR_STATUS response expected, instead got " + Integer.toHexString(respBuffer[1] & 0xff));
      }
      return new NXTResponseGeneralAck (respBuffer);//Return sensor acknowledge response
    }
  }

  /**
   * Once sent, this method waits for the application's CRC to be received
   * @return NXTResponseCRCInfo
   */
  public NXTResponseCRCInfo getAppCRC() throws NXTException, NXTResponseException
  {
    ByteBuffer buff = ByteBuffer.allocate (8); //minimum header length is 8 bytes
    buff.order (ByteOrder.LITTLE_ENDIAN);

    buff.put ((byte) 0x80); //SOF=BASE
    buff.put ((byte) 0x35); //CMD=GET_APP_CRC
    buff.put ((byte) 0x8); //SEQ = don't care
    buff.put ((byte) 0x0); //PAD

    buff.putInt (buff.array ().length); //BUFFER SIZE LEN

    if (mConnection.bulkTransfer (mBulkOutEndpoint,
            buff.array (), buff.array ().length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException("Failed sending GET_APP_CRC command");
    }
    else
    {
      // The CRC reply is 20 bytes long and must carry type 0x36.
      byte[] respBuff = new byte[20]; // Response length for CRC = 20 bytes
      // Write it to buffer and form CRC INFO RESPONSE from it
      Arrays.fill (respBuff,(byte) 0);
      if (mConnection.bulkTransfer (mBulkInEndpoint, respBuff,
              respBuff.length, REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to GET_APP_CRC command");
      }

      if (respBuff[1] != 0x36)
      {
        throw new NXTResponseException("CRC_INFO response expected, instead got " + Integer.toHexString(respBuff[1] & 0xff));
      }
      return new NXTResponseCRCInfo (respBuff);
    }
  }

  /**
   * Once this method is called, the firmware response confirming the challenge value is being validated
   * @param chalKey The challenge key to be sent to the sensor, methods will validate size of this array beforehand
   * @return The response indicating the status of key validation
   * @throws NXTException
   * @throws NXTResponseException Malformed response from sensor
   */
  public NXTResponseGeneralAck sendChallenge(byte[] chalKey) throws NXTException, NXTResponseException
  {
    // Exactly 8 bytes are required, and null or any other length fails before the transfer. 16 = 8
    // header + 8 challenge.
    if (chalKey == null || chalKey.length != 8)
    {
      throw new NXTException ("SEND_CHALLENGE: incorrect challenge parameter size");
    }

    ByteBuffer buff = ByteBuffer.allocate (16); //Total 16 bytes = header 8 + value 8
    buff.order (ByteOrder.LITTLE_ENDIAN);
    //Start building message
    buff.put ((byte) 0x80); //SOF = BASE
    buff.put ((byte) 0x16); //CMD = SEND_CHALLENGE
    buff.put ((byte) 0x9); //SEQ = DONTCARE
    buff.put ((byte) 0x0); //PAD
    buff.putInt (16); //LEN, as did mentioned before
    buff.put (chalKey);

    if (mConnection.bulkTransfer (mBulkOutEndpoint, buff.array (),
            buff.array ().length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException ("Failed sending SEND_CHALLENGE command");
    }
    else
    {
      byte[] respBuff = new byte[16];
      Arrays.fill (respBuff,(byte) 0);
      //Form SENSOR STATUS RESPONSE from received buffer
      if (mConnection.bulkTransfer (mBulkInEndpoint, respBuff,
              respBuff.length, REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to SEND_CHALLENGE command");
      }

      if (respBuff[1] != 0x20)
      {
        throw new NXTResponseException ("SENSOR_STATUS response expected, instead got "
                + Integer.toHexString (respBuff[1] & 0xff));
      }
      return new NXTResponseGeneralAck (respBuff);
    }
  }

  /**
   * Send set  plain image mode request to sensor
   * @return General ACK response
   * @throws NXTException
   * @throws NXTResponseException
   */
  public NXTResponseGeneralAck setPlainImage() throws NXTException, NXTResponseException
  {
    ByteBuffer buff = ByteBuffer.allocate (12); //Total 12 bytes = header 8 + value 4
    buff.order (ByteOrder.LITTLE_ENDIAN);
    //Start building message
    buff.put ((byte) 0x80); //SOF = BASE
    buff.put ((byte) 0x27); //CMD = SET_PLAIN_IMAGE
    buff.put ((byte) 0x0A); //SEQ = DONTCARE
    buff.put ((byte) 0x0); //PAD
    buff.putInt (buff.array().length); //TOTAL LENGTH WANTED
    // The three pad bytes keep the payload at 4 bytes, so the total matches the 12 written as LEN.
    buff.put ((byte)0x1);//Plain image mode BITMASK
    //Pad value
    buff.put ((byte) 0x0);
    buff.put ((byte) 0x0);
    buff.put ((byte) 0x0);

    if (mConnection.bulkTransfer (mBulkOutEndpoint, buff.array (),
        buff.array ().length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException("Failed sending SET_PLAIN_IMAGE command");
    }
    else
    {
      byte[] respBuff = new byte[16];
      Arrays.fill (respBuff,(byte) 0);
      //Form SENSOR STATUS RESPONSE from received buffer
      if (mConnection.bulkTransfer (mBulkInEndpoint, respBuff, respBuff.length, REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to SET_PLAIN_IMAGE command");
      }

      if (respBuff[1] != 0x20)
      {
        throw new NXTResponseException ("SENSOR_STATUS response expected, instead got " + Integer.toHexString(respBuff[1] & 0xff));
      }
      return new NXTResponseGeneralAck (respBuff);
    }
  }

  public NXTResponseGeneralAck setStretchMode(NXTSensorConstants.SensorStretchMode mode) throws NXTException, NXTResponseException
  {
    ByteBuffer buff = ByteBuffer.allocate (12); //Total 12 bytes = header 8 + value 4
    buff.order (ByteOrder.LITTLE_ENDIAN);
    //Start building message
    buff.put ((byte) 0x80); //SOF = BASE
    buff.put ((byte) 0x04); //CMD = SET_STRETCH_MODE
    buff.put ((byte) 0x0B); //SEQ = DONTCARE
    buff.put ((byte) 0x0); //PAD
    buff.putInt (buff.array().length); //TOTAL LENGTH WANTED
    // The stretch mode is sent as its enum ordinal, so reordering SensorStretchMode changes the
    // mode that is set.
    buff.put ((byte)mode.ordinal());//Stretch mode ordinal
    //Pad value
    buff.put ((byte) 0x0);
    buff.put ((byte) 0x0);
    buff.put ((byte) 0x0);

    if (mConnection.bulkTransfer (mBulkOutEndpoint, buff.array (),
            buff.array ().length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException("Failed sending SET_STRETCH_MODE command");
    }
    else
    {
      byte[] respBuff = new byte[16];
      Arrays.fill (respBuff,(byte) 0);
      //Form SENSOR STATUS RESPONSE from received buffer
      if (mConnection.bulkTransfer (mBulkInEndpoint, respBuff, respBuff.length, REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to SET_STRETCH_MODE command");
      }
      if (respBuff[1] != 0x20)
      {
        throw new NXTResponseException ("SENSOR_STATUS response expected, instead got " + Integer.toHexString(respBuff[1] & 0xff));
      }
      return new NXTResponseGeneralAck (respBuff);
    }
  }

  public NXTResponseStretchMode getStretchMode() throws NXTException, NXTResponseException
  {
    ByteBuffer buff = ByteBuffer.allocate (8); //Header only, 8 bytes
    buff.order (ByteOrder.LITTLE_ENDIAN);
    //Start building message
    buff.put ((byte) 0x80); //SOF = BASE
    buff.put ((byte) 0x08); //CMD = STRETCH_MODE
    buff.put ((byte) 0x0C); //SEQ = DONTCARE
    buff.put ((byte) 0x0); //PAD
    buff.putInt (buff.array().length); //TOTAL LENGTH WANTED

    if (mConnection.bulkTransfer (mBulkOutEndpoint, buff.array (),
            buff.array ().length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException("Failed sending GET_STRETCH_MODE command");
    }
    else
    {
      byte[] respBuff = new byte[16];
      Arrays.fill (respBuff,(byte) 0);
      //Form STRETCH MODE RESPONSE from received buffer
      if (mConnection.bulkTransfer (mBulkInEndpoint, respBuff, respBuff.length, REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to GET_STRETCH_MODE command");
      }
      if (respBuff[1] != 0x2A)
      {
        throw new NXTResponseException("STRETCH_MODE response expected, instead got " + Integer.toHexString(respBuff[1] & 0xff));
      }
      return new NXTResponseStretchMode(respBuff);
    }
  }

  /**
   * Method authenticates a given user using a certain authentication code.
   * The authentication code must be an 8-byte array.
   */
  private NXTResponseGeneralAck authenticateUser(NXTSensorConstants.UserMode userMode, byte[] authCode)
      throws NXTException, NXTResponseException
  {
    // The size is checked before anything is sent, so a wrong-sized code never reaches the sensor.
    if (authCode == null || authCode.length != 8)
    {
      throw new NXTException ("AUTH_USER: incorrect authCode parameter size");
    }

    // 20 = 8 header + 4 user type and padding + 8 auth code.
    ByteBuffer buffer = ByteBuffer.allocate (20); //length = 20 (header 8 + attributes 4 + value 8)
    buffer.order (ByteOrder.LITTLE_ENDIAN);

    buffer.put ((byte) 0x80); //SOF = BASE
    buffer.put ((byte) 0x19); //CMD = AUTH_USER
    buffer.put ((byte) 0xD); //SEQ = DONTCARE
    buffer.put ((byte) 0x0); //PAD

    // Writes 20, the capacity, as LEN.
    buffer.putInt (buffer.capacity ());

    // The user mode is sent as its enum ordinal, so the order of the UserMode constants is part of
    // the protocol.
    buffer.put ((byte) userMode.ordinal());//USERTYPE
    buffer.put ((byte) 0x0); //PAD
    buffer.put ((byte) 0x0); //PAD
    buffer.put ((byte) 0x0); //PAD

    buffer.put (authCode);

    byte[] buff = buffer.array ();

    if (mConnection.bulkTransfer (mBulkOutEndpoint, buff,
            buff.length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException ("Failed sending AUTH_USER command");
    }
    else
    {
      byte[] respBuff = new byte[16];
      Arrays.fill (respBuff,(byte) 0);
      if (mConnection.bulkTransfer (mBulkInEndpoint, respBuff,
              respBuff.length, REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to AUTH_USER command");
      }

      if (respBuff[1] != 0x20)
      {
        throw new NXTResponseException("SENSOR_STATUS response expected, instead got " + Integer.toHexString(respBuff[1] & 0xff));
      }
      return new NXTResponseGeneralAck (respBuff);
    }
  }

  private NXTResponseAuth authenticateSensor(byte[] challenge) throws NXTException, NXTResponseException
  {
    if (challenge == null || challenge.length != 8)
    {
      throw new NXTException ("AUTH_SENSOR: incorrect challenge parameter size");
    }

    ByteBuffer buffer = ByteBuffer.allocate (16);
    buffer.order (ByteOrder.LITTLE_ENDIAN);

    //HEADER
    buffer.put ((byte) 0x80); //SOF = BASE
    buffer.put ((byte) 0x17); //CMD = AUTH_SENSOR
    buffer.put ((byte) 0xE); //SEQ = DONTCARE
    buffer.put ((byte) 0x0); //PAD

    buffer.putInt (buffer.capacity ()); //LEN

    buffer.put (challenge); //DATA

    byte[] buff = buffer.array ();

    if (mConnection.bulkTransfer (mBulkOutEndpoint, buff,
            buff.length, REQUEST_TIMEOUT) < 0)
    {
      throw new NXTException ("Failed sending AUTH_SENSOR command");
    }
    else
    {
      // The sensor-auth reply is 20 bytes long, unlike the 16-byte general acknowledgements.
      byte[] respBuff = new byte[20];
      Arrays.fill (respBuff,(byte) 0);
      //Form SENSOR AUTH RESPONSE from received buffer
      if (mConnection.bulkTransfer (mBulkInEndpoint, respBuff,
              respBuff.length, REQUEST_TIMEOUT) < 0)
      {
        throw new NXTResponseException("No response to AUTH_SENSOR command");
      }

      if (respBuff[1] != 0x26)
      {
        throw new NXTResponseException("SENSOR_AUTH response expected, instead got " + Integer.toHexString(respBuff[1] & 0xff));
      }
      return new NXTResponseAuth (respBuff);
    }
  }

  /**
   * DEBUG call
   *
   * @return USB devices information
   */
  public String getDeviceUSBInfo()
  {
    StringBuilder str = new StringBuilder();
    // With no sensor found, this returns an empty string.
    if (mSensor != null)
    {
      int ints = mSensor.getInterfaceCount ();
      str.append ("NEXT Biometrics sensor\n").append ("Interface count: " + ints);

      for (int i = 0; i < ints; i++)
      {
        UsbInterface intf = mSensor.getInterface (i);
        int ends = intf.getEndpointCount ();
        str.append ("\n\n\tINTERFACE #" + i);
        for (int j = 0; j < ends; j++)
        {
          UsbEndpoint end = intf.getEndpoint (j);
          str.append ("\n\t\tENDPOINT #" + j);

          switch (end.getType ())
          {
            case UsbConstants.USB_ENDPOINT_XFER_BULK:
              str.append ("\n\t\t\tTYPE = BULK");
              break;
            case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
              str.append ("\n\t\t\tTYPE = CONTROL");
              break;
            case UsbConstants.USB_ENDPOINT_XFER_INT:
              str.append ("\n\t\t\tTYPE = INTERRUPT");
              break;
            default:
              str.append ("\n\t\t\tTYPE = UNKNOWN");
              break;
          }

          switch (end.getDirection ())
          {
            case UsbConstants.USB_DIR_IN:
              str.append ("\n\t\t\tDIR = INBOUND");
              break;
            case UsbConstants.USB_DIR_OUT:
              str.append ("\n\t\t\tDIR = OUTBOUND");
              break;
            default:
              str.append ("\n\t\t\tDIR = UNKNOWN");
              break;
          }
        }
      }
    }
    return str.toString ();
  }

  /**
   * This method does actual work. It tries to establish connection with given device.
   */
  private boolean connectToSensor ()
  {
    // Only interface 0 is used. getDeviceUSBInfo lists every interface, but the connection never
    // looks past the first.
    mInterface = mSensor.getInterface (0);
    if (mInterface == null)
    {
      return false;
    }
    else //Enumerates endpoints on given interface 0
    {
      int epCount = mInterface.getEndpointCount ();
      for (int i = 0; i < epCount; i++)
      {
        UsbEndpoint endpoint = mInterface.getEndpoint (i);
        // Non-bulk endpoints are skipped. If several bulk endpoints share a direction, the last
        // one enumerated is the one kept.
        if (endpoint.getType () == UsbConstants.USB_ENDPOINT_XFER_BULK)
        {
          if (endpoint.getDirection () == UsbConstants.USB_DIR_IN)
          {
            mBulkInEndpoint = endpoint;
          }
          else
          {
            mBulkOutEndpoint = endpoint;
          }
        }
      }
      mConnection = mUsbManager.openDevice (mSensor);     //Actual connection opening
      if (mConnection != null)
      {
        // Passing true for force lets Android detach a kernel driver that holds the interface.
        boolean couldconnect = mConnection.claimInterface (mInterface, true);
        if (!couldconnect)
        {
          Toast.makeText(mContext,
              "Failed to establish FP Sensor connection", Toast.LENGTH_SHORT).show();
          mConnection.close();
          mConnection = null;
        }
        return couldconnect;
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * This method tries to find USB-like device that matches NEXT Biometrics
   * specifications. It returns null if no devices are registered,
   * regardless to their connection status
   */
  private UsbDevice findFPSensorDevice ()
  {
    //Received possible USB devices
    HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList ();

    // HashMap iteration order is unspecified. If several devices match, which one is returned is
    // not fixed.
    Iterator<UsbDevice> deviceIterator = deviceList.values ().iterator ();
    while (deviceIterator.hasNext ())
    {
      UsbDevice device = deviceIterator.next ();
      if (device.getProductId () == 4112 ||
              device.getProductId () == 8224)
      {
        if (device.getVendorId()== 10637)
        {
          return device;
        }
      }
    }
    return null;
  }

  /**
   * Safely terminates connection with the sensor device.
   * User should get new intent to establish connection.
   */
  public void terminateConnection()
  {
    // The receiver is unregistered first, so a late permission broadcast cannot reconnect after
    // teardown.
    unregReceiver();
    // Cleanup runs only for a live connection. The interface is released before the connection is
    // closed, and connect() is needed afterwards.
    if (mSensor != null && mConnection != null && mConnected)
    {
      mConnection.releaseInterface (mInterface);
      mConnection.close();
      mConnected = false;
      mSensor = null;
      mConnection = null;
      mBulkInEndpoint = null;
      mBulkOutEndpoint = null;
      Log.i(TAG, "FP Sensor connection terminated, interface released");
    }
  }
}
