package com.quatanex.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * <h1>SmufsBTDevice</h1>
 * <p>
 * <b>SmufsBTDevice </b> is main class of the SMUFS BT SDK , which contains all the funtions to interact with mobile fingerscan device.
 * </p>
 */
public final class SmufsBTDevice {

    /**
     * This enumerator holds the connection error codes.
     *
     * @see #getConnectionError()
     * @see #initialize(String, String, Handler)
     */
    public enum Connection_Errors {
        /**
         * code to define success connection.
         */
        CONNECTION_SUCCESSFULL(0),
        /**
         * code to define device not get connected.
         */
        DEVICE_NOT_CONNECTED(1),
        /**
         * code to define invalid firmware version of the device.
         */
        INVALID_FIRMWARE_VERSION(2),
        /**
         * code to define any communication error occured while connecting.
         */
        COMMUNICATION_ERROR(3),
        /**
         * code to define ,incorrect password provided while reconnecting
         */
        INVALID_PASSWORD(4),
        /**
         * code to define device is already in session with desired user.
         */
        SESSION_ALREADY_EXISTS(5),
        /**
         * code to define unknown error occurred while connecting
         */
        UNKNOWN(6);

        protected final int errCode;

        Connection_Errors(int b) {
            errCode = b;
        }
    }

    /**
     * This enumerator holds the device connection status code.
     *
     * @see #initialize(String, String, Handler)
     */
    public enum DEVICE_CONNECTION_STATUS {
        /**
         * code to define device is diconnected.
         */
        DEVICE_CONNECTION_DROPPED(0),

        /**
         * code to define device is disconnected and can not be automatically connected back as the auto connectback feature is disabled
         */
        CAN_NOT_RECONNECT_AS_CONNECTBACK_DISABLED(2),

        /**
         * code to define device is connected back after disconnection.
         */
        DEVICE_CONNECTEDBACK(3),

        /**
         * code to define device is disconnected and failed to reconnect back automatically.
         */
        DEVICE_RECONNECTION_FAILED(4);

        public final int conStatus;

        DEVICE_CONNECTION_STATUS(int b) {
            conStatus = b;
        }
    }

    protected readerThread readingThread = null;

    /**
     * The one and only static instance of smufsBTDevice.
     */
    private static SmufsBTDevice _instance = null;

    private static Connection_Errors m_connError = Connection_Errors.UNKNOWN;

    private final int VER_MAJOR = 2, VER_MINOR = 1, SVN_VERSION = 20;
    /**
     * current logging tag
     */
    private String TAG = "smufs.BTSDK.SmufsBTSDevice";
    /**
     * bluetooth socket instance
     */
    private BluetoothSocket _btSocket;
    /**
     * Device's data output stream.
     */
    protected DataOutputStream outStream;
    /**
     * Device's data input stream.
     */
    protected DataInputStream inStream;


    /**
     * Sleep flag , it indicates whether device is asleep or not
     */
    private boolean _isSleeping;

    /**
     * Reader data buffer.
     */
    protected DataBuffer m_reader_Buffer = new DataBuffer(1024 * 100);
    /**
     * Time out expired thread , used to set timeout while capturing single scan
     */
    private TimeoutExpired timeoutExpiedThread;
    /**
     * when a command sent to device , by default equivalent wait time is given for the device to execute the command.
     */
    protected int defaultPacketTimeout = 1000;
    /**
     * Is capturing scan currently , if yes , donot allow further scans until these scans are completed.
     */
    private boolean isCapturing = false;
    /**
     * Cancel scan requested
     */
    private boolean cancelScanRequested = false;
    /**
     * Capture async thread
     * This thread is internally used to handle asynchronous scans
     */
    private CaptureAsync asyncThread = null;
    /**
     * heart beat thread
     * this thread is used to validate the connectivity between app and device
     */
    private HeartBeat heartBeatmonitor = null;
    /**
     * This count down latch is used for timeout expiration requirement, mainly when the devica does not support any requested
     * operation, threads are made wait for the device to respond.
     */
    private CountDownLatch latchTimeoutExpired = null;
    /**
     * This count down latch is used for timeout expiration requirement, mainly when the devica does not support any requested
     * operation, threads are made wait for the device to respond.
     * This latch is used to wait for scan to retrun either with seccuss or at expiry of timeout
     */
    private CountDownLatch latchScanTimeoutExpired = null;

    /**
     * This contains properties of smufs device.
     */
    DeviceProperties deviceProperties = null;

    /**
     * This handler holds information about device connection status ,this can be used to notify the application regarding
     * the connection status.
     */
    private Handler _deviceDisconnectionHandler = null;
    /**
     * device name is cached for reconnection purpose
     */
    private String _deviceName = null;
    /**
     * Serial communication port UUID
     */
    private final UUID SMUFS_UUID = java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Is connected with the device , true for connected and false for not connected.
     */
    private boolean _isConnected = false;
    /**
     * Bluetooth adapter
     */
    private static BluetoothAdapter _btadapter = null;

    /**
     * Session id returned by the device when the session is opened.
     */
    private int _sessionID = 0;
    /**
     * Minimum firmware version required for communication.
     */
    private byte _minFWVerReuired = 20;
    /**
     * Cached property block data.
     */
    byte[] _gp_propertyblockData = new byte[256];

    /**
     * cached password given by user for re-uses during reconnect operations.
     */
    private String _cachedPWD = "";

    /**
     * Default private constructor.
     */
    private SmufsBTDevice() {
    }


    public static Connection_Errors getConnectionError() {
        return m_connError;
    }

     /**
     * Initializes (or reconnects) the SmufsBTDevice the specified mobile fingerscan device.
     * If this method returns null, call {@link #getConnectionError()} method to get connection failure reason.
     *
     * @param deviceName                       name of the smufs device to connect to. A system bonded device having this name will be connected.
     * @param devicePassword                   password to open the session with smufs device, if null or empty string provided, then the session will be opened without any user password.
     * @param deviceDisconnectionStatusCallback callback to notify disconnection and connect back status from time to time, provide null if notification is not required.
     * @return the instance of SmufsBTDevice or null if connection fails or exception occurs.
     * @see #getConnectionError()
     * @see Connection_Errors
     * @see DEVICE_CONNECTION_STATUS
     * @see #wakeup(Handler)
     * @see #sleep()
     * @see #disconnect(boolean)
     */
    public static synchronized SmufsBTDevice initialize(String deviceName
            , String devicePassword
            , Handler deviceDisconnectionStatusCallback) {
        if (_instance != null) {
            if (_instance._isAlive()) {
                _instance._isSleeping = false;
                return _instance;
            }
            _instance._Cleanup();
            _instance = null;
        }
        return _initialize(deviceName, devicePassword, deviceDisconnectionStatusCallback, true);
    }
    /**
     * This function changes the password of the smufs requested via parameter "devicePassword".
     *
     * @param devicePassword password to open the session with smufs device, can not be null or empty string provided,
     *                       password length range should between 6 and 15.
     * @return true : if operation succeeded, false otherwise.
     * @see #disableDevicePassword(String)
     */
    public synchronized boolean setDevicePassword(String devicePassword){




        if(devicePassword == null)
            return false;
        try {
            if(devicePassword.length()== 0)
                return false;
            else if(devicePassword.length() < 6 || devicePassword.length() > 15)
                return false;
            byte[] hdata = getPasswordHash(devicePassword);

            if(!sendData(Packet.CreatePacket((byte) 6, _sessionID, hdata))) // set session password
                return false;
            byte packetSeq = (byte)(Packet.PacketNumber - 1);
            Packet rp = TryReadingResponsePacket(defaultPacketTimeout,packetSeq);
            if(rp == null )
                return false;
            else if(rp.command == -3 && rp.totalLength == 21 && rp.data[0] == -112){
                _cachedPWD = devicePassword;
                return true;
            }
            else
                return false;

        } catch (Exception e) {
            SmufsLog.d(TAG + ":: setDevicePassword ", e.getMessage() + "\n" + e.getStackTrace().toString());
            return false;
        }
    }
    /**
     * This function stops the power to sensor of the smufs device. After this, the device can not capture scan.
     *
     * @return true : if operation succeeded , false : if operation failed.
     * @see #StartSensorPower()
     */
    public synchronized boolean CloseSensorPower(){
        try {
            if (!sendData(Packet.CreatePacket((byte) 38, _sessionID, null))) // sensor power off
                return false;
            byte packetSeq = (byte) (Packet.PacketNumber - 1);
            Packet rp = TryReadingResponsePacket(defaultPacketTimeout, packetSeq);
            if (rp == null)
                return false;
            else if (rp.command == -3 && rp.totalLength == 21 && rp.data[0] == -112)
                return true;
            else
                return false;

        } catch (Exception e) {
            SmufsLog.d(TAG + ":: CloseSensorPower ", e.getMessage() + "\n" + e.getStackTrace().toString());
            return false;
        }
    }

    /**
     * This function captures image scan of the finger placed on the sensor of the device.
     * Note that the finger should be placed on sensor, otherwise this function waits for the user to place the finger.
     * If this function is running currently captureing scans ,it always denies this fucntions request.
     *
     * @param asynchronusCall  result of capture scan will be updated with "scanProgresscallback" Handler if this value true,
     *                         If this value if false, then result of capture scan will be returned from this function.
     * @param timeoutms        Timeout in milli seconds, if no scan captured in specified milli seconds, this function will be abort.
     * @param scanProgresscallback Result of operation/snapshot of progress will be notified using this callback.
     * @return Image scan result.
     * Result includes :
     * CAPTURING_ASYNC - if async capturing initiated properly.
     * ALREADY_CAPTURING - If capturing currently in progress.
     * INVALID_CALLBACK_PROVIDED - if async capturing requested with null callback.
     * Either IMAGE_CAPTURED or ERROR_* when operation completes
     * @see FingerImage
     * @see #cancelFingerScan()
     */
    public synchronized FingerImage getFingerScan(boolean asynchronusCall, int timeoutms, Handler scanProgresscallback) {
        FingerImage fi = new FingerImage();
        fi.capture_Status = FingerImage.ImageCaptureStatus.ERROR_UNKNOWN;
        if (_instance != null && _isConnected) {
            if (isCapturing) {
                fi.capture_Status = FingerImage.ImageCaptureStatus.ALREADY_CAPTURING;
                return fi;
            }
            cancelScanRequested = false;
            if (asynchronusCall) {
                if (scanProgresscallback == null) {
                    fi.capture_Status = FingerImage.ImageCaptureStatus.INVALID_CALLBACK_PROVIDED;
                    return fi;
                }
                asyncThread = new CaptureAsync();
                asyncThread.callBack = scanProgresscallback;
                asyncThread.timeout = timeoutms;
                fi.capture_Status = FingerImage.ImageCaptureStatus.CAPTURING_ASYNC;
                asyncThread.start();
                return fi;
            } else {
                return CaptureImageSynchronously(asynchronusCall,timeoutms);
            }
        } else
            return fi;
    }

    private FingerImage CaptureImageSynchronously(boolean asynchronusCall,int timeout) {

        FingerImage fi = new FingerImage();
        fi.capture_Status = FingerImage.ImageCaptureStatus.ERROR_UNKNOWN;
        timeoutExpiedThread = new TimeoutExpired();
        if(timeout <= 10)
            timeout = 10;
        timeoutExpiedThread.timeoutToWait = timeout;
        isCapturing = true;
        try {
            timeoutExpiedThread.start();
            while (timeoutExpiedThread.isAlive()) {
                fi = CaptureSingleScan(false);
                if (fi.capture_Status == FingerImage.ImageCaptureStatus.IMAGE_CAPTURED) {
                    SmufsLog.d(TAG, "CaptureImageSynchronously : TrySyncScan returned with image captured...");
                    return fi;
                } else if (fi.capture_Status == FingerImage.ImageCaptureStatus.SENSOR_NO_POWER
                        || fi.capture_Status == FingerImage.ImageCaptureStatus.ERROR_UNKNOWN
                        || fi.capture_Status == FingerImage.ImageCaptureStatus.GRABIMAGE_FAILED
                        || fi.capture_Status == FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE) {
                    SmufsLog.d(TAG, "CaptureImageSynchronously : TrySyncScan returned with " + fi.capture_Status.toString());
                    return fi;
                }
            }
            SmufsLog.d(TAG, "CaptureImageSynchronously : finally timedout ...");
            fi.capture_Status = FingerImage.ImageCaptureStatus.FINGERIMAGE_TIMEDOUT;
        }
        catch (Exception e)
        {
            SmufsLog.d(TAG, "CaptureImageSynchronously : in catch block .. exception = " + e.getMessage() + "\n" + getStackTraceString(e));
              fi.capture_Status = FingerImage.ImageCaptureStatus.ERROR_UNKNOWN;

        }
        finally
        {
            isCapturing = false;
            latchTimeoutExpired.countDown();
        }
        return fi;
    }

    /**
     * This fucntion tries to start power for the sensor, so that device will be able to capture image.
     *
     * @return true : if operation succeeded , false : if operation failed.
     * @see #CloseSensorPower()
     */
    public synchronized boolean StartSensorPower() {
        try {
            if (!sendData(Packet.CreatePacket((byte) 37, _sessionID, null))) // sensor power on
                return false;
            byte packetSeq = (byte) (Packet.PacketNumber - 1);
            Packet rp = TryReadingResponsePacket(defaultPacketTimeout, packetSeq);
            if (rp == null)
                return false;
            else if (rp.command == -3 && rp.totalLength == 21 && rp.data[0] == -112)
                return true;
            else
                return false;

        } catch (Exception e) {
            SmufsLog.d(TAG + ":: StartSensorPower ", e.getMessage() + "\n" + e.getStackTrace().toString());
            return false;
        }
    }

    /**
     * This function disables the password for the smufs device/session.
     * Note that this function works only if the smufs device/session is protected with password,
     * i.e. when user tries to open session with a password using {@link #initialize(String, String, Handler)} method.
     *
     * @param devicePassword password to open the session with smufs device, can not be null or empty string provided,
     *                       password length range should between 6 and 15.
     * @return true : if operation succeeded, false otherwise.
     * @see #setDevicePassword(String)
     */
    public synchronized boolean disableDevicePassword(String devicePassword){




        if(devicePassword == null)
            return false;
        try {
            if(devicePassword.length()== 0)
                return false;
            else if(devicePassword.length() < 6 || devicePassword.length() > 15)
                return false;
            byte[] hdata = getPasswordHash(devicePassword);

            if(!sendData(Packet.CreatePacket((byte) 7, _sessionID, hdata))) // disable session password
                return false;
            byte packetSeq = (byte)(Packet.PacketNumber - 1);
            Packet rp = TryReadingResponsePacket(defaultPacketTimeout,packetSeq);
            if(rp == null )
                return false;
            else if(rp.command == -3 && rp.totalLength == 21 && rp.data[0] == -112){
                _cachedPWD = null;
                return true;
            }
            else
                return false;

        } catch (Exception e) {
            SmufsLog.d(TAG + ":: disableDevicePassword ", e.getMessage() + "\n" + e.getStackTrace().toString());
            return false;
        }
    }
    /**
     * This function updates the auto shutdown threshold for the smufs device.
     *
     * @param iBatteryPercent Minimum percent 5, maximum allowed is 20 percent.
     * @return true : if value can be set, false : if parameter is wrong or setting property is failed.
     */
    public synchronized boolean setDeviceAutoShutdown(int iBatteryPercent){
        if(!(iBatteryPercent >= 5 && iBatteryPercent <= 20))
            return false;
        int newth = iBatteryPercent;
        if (((_gp_propertyblockData[1]&0xFF) == 0xef || (_gp_propertyblockData[0]&0xFF) == 0xea))
        {
            _gp_propertyblockData[13] = (byte)(newth&0xFF);

        }
        else
        {
            Packet p = _LoadPropertyBlock();
            if(p == null)
                return false;
            else if(p.command != 84 || p.totalLength != 20 + 256)
                return false;
            _gp_propertyblockData[13] = (byte)(newth&0xFF);

        }
        return _SavePropertyBlock(_gp_propertyblockData);
    }
    /**
     * This function sets the wait time between two auto connect attempts of the smufs device.
     *
     * @param frequencysecs wait time in seconds between two connection attemps , minimum 1 second, maximum 5 seconds.
     * @return true : if value can be set, false : if parameter is wrong or setting property is failed.
     */
    public synchronized boolean setDeviceAutoConnectFrequency(int frequencysecs){
        if(!(frequencysecs > 0 && frequencysecs <= 5))
            return false;

        if (((_gp_propertyblockData[1]&0xFF) == 0xef || (_gp_propertyblockData[0]&0xFF) == 0xea))
        {
            _gp_propertyblockData[203] = (byte)(frequencysecs&0xFF);

        }
        else
        {
            Packet p = _LoadPropertyBlock();
            if(p == null)
                return false;
            else if(p.command != 84 || p.totalLength != 20 + 256)
                return false;
            _gp_propertyblockData[203] = (byte)(frequencysecs&0xFF);

        }
        return _SavePropertyBlock(_gp_propertyblockData);
    }

    /**
     * This function updates the auto connect attempt count.
     *
     * @param count number of attempts, minimum 1 , maximum 50.
     * @return true : if value can be set, false : if parameter is wrong or setting property is failed.
     */
    public synchronized boolean setDeviceAutoConnectCount(int count){

        if(!(count > 0 && count <= 50))
            return false;


        if (((_gp_propertyblockData[1]&0xFF) == 0xef || (_gp_propertyblockData[0]&0xFF) == 0xea))
        {
            _gp_propertyblockData[161] = (byte)(count&0xFF);

        }
        else
        {
            Packet p = _LoadPropertyBlock();
            if(p == null)
                return false;
            else if(p.command != 84 || p.totalLength != 20 + 256)
                return false;

            _gp_propertyblockData[161] = (byte)(count&0xFF);

        }
        return _SavePropertyBlock(_gp_propertyblockData);
    }

    /**
     * This function enables or disables the auto connectback functionality.
     *
     * @param enabled true : enables the feature. false : disables the feature.
     * @return true : if value can be set and save to device. false : otherwise.
     */
    public synchronized boolean setAutoConnectFeature(boolean enabled){


        if (((_gp_propertyblockData[1]&0xFF) == 0xef || (_gp_propertyblockData[0]&0xFF) == 0xea))
        {
            if(enabled)
                _gp_propertyblockData[31] = 0x01;
            else
                _gp_propertyblockData[31] = 0x00;
        }
        else
        {
            Packet p = _LoadPropertyBlock();
            if(p == null)
                return false;
            else if(p.command != 84 || p.totalLength != 20 + 256)
                return false;
            if(enabled)
                _gp_propertyblockData[31] = 0x01;
            else
                _gp_propertyblockData[31] = 0x00;
        }

        return _SavePropertyBlock(_gp_propertyblockData);
    }


    /**
     * This function sets the durationn to turn off the device after it becomes active.
     * <p/>
     *
     * @param timeOutsecs in seconds to stay in active state, between 180 and 900, or zero.
     * @return true : if value can be set and save to device. false : otherwise.
     * @see #getProperties()
     */
    public synchronized boolean setDeviceConnectedTimeout(int timeOutsecs) {
        int newTimeoutval = 0;

        if (timeOutsecs>=180 && timeOutsecs <= 900)
            newTimeoutval = timeOutsecs;
        else if (timeOutsecs == 0)
            newTimeoutval = 0;
        else
            return false;

        if (((_gp_propertyblockData[1]&0xFF) == 0xef || (_gp_propertyblockData[0]&0xFF) == 0xea))
        {
            _gp_propertyblockData[11] = (byte)(newTimeoutval&0xFF);
            _gp_propertyblockData[12] = (byte)((newTimeoutval >> 8)&0xFF);

        }
        else
        {
            Packet p = _LoadPropertyBlock();
            if(p == null)
                return false;
            else if(p.command != 84 || p.totalLength != 20 + 256)
                return false;
            _gp_propertyblockData[11] = (byte)(newTimeoutval&0xFF);
            _gp_propertyblockData[12] = (byte)((newTimeoutval >> 8)&0xFF);

        }

        return _SavePropertyBlock(_gp_propertyblockData);
    }



    /**
         * This function sets the device idle timeout in seconds.
         * <p/>
         *
         * @param timeOutsecs in seconds, between 180 and 900, or zero.
         * @return true : if value can be set and save to device. false : otherwise.
         * @see #getProperties()
         */
        public synchronized boolean setDeviceIdleTimeout(int timeOutsecs) {
        int newTimeoutval = 0;

        if (timeOutsecs >= 180 && timeOutsecs <= 900)
            newTimeoutval = timeOutsecs;
        else if (timeOutsecs == 0)
            newTimeoutval = 0;
        else
            return false;

        if ((_gp_propertyblockData[1] & 0xFF) == 0xef || (_gp_propertyblockData[0] & 0xFF) == 0xea) {
            _gp_propertyblockData[9] = (byte) (newTimeoutval & 0xFF);
            _gp_propertyblockData[10] = (byte) ((newTimeoutval >> 8) & 0xFF);

        } else {
            Packet p = _LoadPropertyBlock();
            if (p == null)
                return false;
            else if (p.command != 84 || p.totalLength != 20 + 256)
                return false;
            _gp_propertyblockData[9] = (byte) (newTimeoutval & 0xFF);
            _gp_propertyblockData[10] = (byte) ((newTimeoutval >> 8) & 0xFF);

        }

        return _SavePropertyBlock(_gp_propertyblockData);
    }

    private Packet TryReadingResponsePacket(int timeout, int readFrequncy, byte packetSeq) {
        Packet p = null;
        timeoutExpiedThread = new TimeoutExpired();
        timeoutExpiedThread.timeoutToWait = timeout;
        try {
            timeoutExpiedThread.start();
            while (timeoutExpiedThread.isAlive()) {
                if (cancelScanRequested)
                    return null;
                p = DataPacket.getPacket(m_reader_Buffer, packetSeq);
                if (p != null)
                    return p;


                Thread.sleep(readFrequncy);
            }
        } catch (InterruptedException ie) {
            SmufsLog.d(TAG, "interrupted Exception in TryReadingResponsePacket :: " + ie.getMessage() + "\n" + ie.getStackTrace().toString());
        } catch (Exception e) {
            SmufsLog.d(TAG, "Exception in TryReadingResponsePacket :: " + e.getMessage() + "\n" + e.getStackTrace().toString());
        }
        finally
        {
            latchTimeoutExpired.countDown();
        }
        return p;
    }


    /**
     * This function puts app to sleep mode, that means closes all the resources(bluetooth connection/threads/handlers etc..).
     *
     * @return true : if success, false : if operation fails.
     * @see #wakeup(Handler)
     * @see #initialize(String, String, Handler)
     * @see #disconnect(boolean)
     */
    public boolean sleep() {
        try {
            cancelFingerScan();
            SmufsLog.d(TAG, "going to sleep, close in and out stremas ...");
            StopHeartbeat();

            _Cleanup();
            _isSleeping = true;


            return true;
        } catch (Exception e) {
            SmufsLog.d(TAG + "::sleep", e.getStackTrace().toString());
            return false;
        }
    }

    /**
     * This function re-intializes smufs BT instance i,e opens the BT connection and resources which closed as the
     * result of {@link #sleep()} method.
     * Note that this method is implemented assuming the application does not exit. So if the application exits after sleep method is called , application has to
     * call {@link #initialize(String, String, Handler)} method to continue BT connections.
     * <p/>
     * When a callback is provided, wakeup is asynchronus call, result is obtained via {@link DEVICE_CONNECTION_STATUS} object.
     *
     * @param deviceDisconnectionStatusCallback callback to notify disconnection and connect back status from time to time, provide null if notification is not required.
     * @return true : if this the async operation initiated properly. false : if operation error occured while initiating this async operation.
     * @see #initialize(String, String, Handler)
     * @see #sleep()
     * @see #disconnect(boolean)
     */
    public synchronized boolean wakeup(Handler deviceDisconnectionStatusCallback) {
        if (_instance == null) {
            return false;
        } else if (!_isSleeping) {
            return true;
        } else {

            if (deviceDisconnectionStatusCallback != null) {
                wakeupAsync async = new wakeupAsync();
                async._callback = deviceDisconnectionStatusCallback;
                async.start();
                return true;
            }
            else if (_initialize(_deviceName, _cachedPWD, _deviceDisconnectionHandler, false) != null) {
                    _isSleeping = false;
                    return true;
                } else {
                    _instance = null;
                    return false;
            }
        }
    }

    /**
     * This function will terminate all the instance variables and BT connection etc... All the fields will be ,
     * reinitialized to default values. after calling this function object cant be used unless initialize() method is invoked.
     *
     * @param shutdownFirst if this flag set true, device will be shutdown first , then disconnected, so next time user has to press power button to turn-on the device manually.
     * @return true : if success, false : if operation fails.
     * @see #sleep()
     * @see #wakeup(Handler)
     * @see #initialize(String, String, Handler)
     */
    public synchronized boolean disconnect(boolean shutdownFirst) {
        try {
            if (shutdownFirst)
                _ShutdownDevice();
            SmufsLog.d(TAG, "disconnecting device");
            StopHeartbeat();
            _Cleanup();
            _instance = null;
            return true;
        } catch (Exception e) {
            SmufsLog.d(TAG + "::disconnect", e.getStackTrace().toString());
            return false;
        }
    }

    private void StopHeartbeat() {
        // stop alive check thread
        try {
            while (heartBeatmonitor.isAlive()) {
                heartBeatmonitor.interrupt();
                Thread.sleep(100);
                SmufsLog.d(TAG, "waiting for heartBeatmonitor thread to terminate...");
            }
            //to make sure on next start a new thread object will be created
            heartBeatmonitor = null;
        } catch (Exception e) {
            SmufsLog.d(TAG + "::StopHeartbeat exception", e.getStackTrace().toString());
        }
    }

    private void _ShutdownDevice() {
        try {
            SmufsLog.d(TAG, "shutting down the device");

            sendData(Packet.CreatePacket((byte) 20, _sessionID, null)); // shutdown, the response is not awaited

        } catch (Exception e) {
            SmufsLog.d(TAG + "::_ShutdownDevice", e.getStackTrace().toString());
        }
    }

    private void _CloseIOStreams() {
        try {
            SmufsLog.d(TAG, "in _CloseIOStreams");
            if (readingThread != null && readingThread.isAlive())
                readingThread.interrupt();
            if (inStream != null)
                inStream.close();
            if (outStream != null)
                outStream.close();

            inStream = null;
            outStream = null;

            while (readingThread.isAlive()) {
                Thread.sleep(100);
            }
            _isConnected = false;
            readingThread = null;
        } catch (Exception e) {
            SmufsLog.d(TAG, "_CloseIOStreams : in exception ,  " + e.getMessage() + "\n" + getStackTraceString(e));
        }
    }



    private void _Cleanup() {
        try {
            SmufsLog.d(TAG, "in _Cleanup");

            _CloseIOStreams();

            if (_btDevice != null)
                _btDevice = null;
            if (_btSocket != null)
                _btSocket.close();
            _btSocket = null;
        } catch (Exception e) {
            SmufsLog.d(TAG, "_Cleanup : in exception ,  " + e.getMessage() + "\n" + getStackTraceString(e));
        }
    }



    /**
     * Cancel any ongoing scans, if current object is not capturing any scans, then this command does nothing.
     * <p/>
     * Suppose user invokes {@link #getFingerScan(boolean, int, Handler)} asynchronusCall mode, the cancellation request can make thread wait till capture scan thread terminates.
     *
     * @see #getFingerScan(boolean, int, Handler)
     */
    public void cancelFingerScan() {
        try {
            if (isCapturing) {
                SmufsLog.d(TAG, "Cancel scan requested...");
                cancelScanRequested = true;

                while (asyncThread.isAlive()) {
                    asyncThread.interrupt();
                    Thread.sleep(100);
                    SmufsLog.d(TAG, "Waiting foe capture thread to terminate...");
                }
                Thread.sleep(300);
                m_reader_Buffer.reset();
            }
        } catch (Exception e) {
            SmufsLog.d(TAG, "in exception , CancelFingerScan := " + e.getMessage() + "\n" + getStackTraceString(e));
        }
        finally
        {
            cancelScanRequested = false;
        }
    }

    /**
     * Checks wheather SmufsBTDevice is connected to device or not.
     *
     * @return true if device is connected , false otherwise.
     * @see #initialize(String, String, Handler)
     * @see #wakeup(Handler)
     * @see #sleep()
     * @see #disconnect(boolean)
     */
    public synchronized boolean isConnected(){

        return _isAlive();
    }

    private boolean _isAlive(){
        try {
            if(!sendData(Packet.CreatePacket((byte) 16, _sessionID, null))) // are you alive
                return false;
            byte packetSeq = (byte)(Packet.PacketNumber - 1);
            Packet p = TryReadingResponsePacket(defaultPacketTimeout,packetSeq);
            if(p == null )
            {
                SmufsLog.d(TAG,"returning false in isAlive  failed to get response packet for SMUFS_AREYOUALIVE");
                return false;
            }
            else
                return (p.command == -3 && p.totalLength == 21 && p.data[0] == -112)  ;

        } catch (Exception e) {
            SmufsLog.d(TAG, e.getMessage() + "\n" + e.getStackTrace().toString());
            return false;
        }
    }



    private Packet TryReadingResponsePacket(int timeout, byte packetSeq) {
        return TryReadingResponsePacket(timeout, 50, packetSeq);
    }
    /**
     * Gets the SDK version in the format, e.g. for version 1.5 build 20, it will return as 0x01050014
     *
     * @return the SDK version in the format, e.g. for version 1.5 build 20, it will return as 0x01050014
     */
    public int getSDKVersion() {
        return ( ( VER_MAJOR << 24))
                | (VER_MINOR << 16)
                | (SVN_VERSION);
    }

        /**
     * Gets the device properties.
     *
     * @return Properties of the device , or null if device is not connected yet or an exception occurs.
     * @see DeviceProperties
     */
    public synchronized DeviceProperties getProperties() {
        try {
            Packet p = _LoadPropertyBlock();
            if (p == null)
                return null;
            else if (p.command == 84 && p.totalLength == 20 + 256) {
                DeviceProperties deviceProperties = new DeviceProperties(p.data);
                return deviceProperties;
            } else
                return null;
        } catch (Exception e) {
            SmufsLog.d(TAG, "::getProperties exception = " + e.getMessage() + "\n" + getStackTraceString(e));
            return null;
        }
    }

    private static String getStackTraceString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Sends data to the device
     *
     * @param buffer packet to be sent
     */
    private boolean sendData(byte[] buffer) {
        try {
            m_reader_Buffer.reset();
            outStream.write(buffer);
            return true;
        } catch (IOException ioe) {
            _isConnected = false;
            SmufsLog.d(TAG, "sendData : in io exception, seems like device disconnected " + ioe.getMessage() + "\n" + getStackTraceString(ioe));
        } catch (Exception e) {
            SmufsLog.d(TAG, "sendData : : in exception , sendData := " + e.getMessage() + "\n" + getStackTraceString(e));
        }
        return false;
    }

    private void PostDeviceConnectionStatus(DEVICE_CONNECTION_STATUS _status) {
        if (_deviceDisconnectionHandler != null) {
            Message m = new Message();
            m.obj = _status;
            _deviceDisconnectionHandler.sendMessage(m);
        }
    }

    private Message FillMessage(FingerImage fi, int receivedBytes, int totalBytes) {
        Message m = new Message();
        m.obj = fi;
        m.arg1 = receivedBytes;
        m.arg2 = totalBytes;
        return m;
    }



    private boolean _StartIOStreams(String devicePassword) {
        try {
            inStream = new DataInputStream(_btSocket.getInputStream());
            outStream = new DataOutputStream(_btSocket.getOutputStream());
            if (readingThread == null)
                readingThread = new readerThread();

            readingThread.setPriority(Thread.MAX_PRIORITY);
            readingThread.start();
            _isConnected = true;

            int errCode = _OpenSession(devicePassword);

            if (errCode == -112) {
                if (_isAlive()) {

                        DeviceProperties dp = getProperties();
                        if (dp.DeviceVersion1 >= _minFWVerReuired) {
                            m_connError = Connection_Errors.CONNECTION_SUCCESSFULL;
                            return true;
                        } else {
                            m_connError = Connection_Errors.INVALID_FIRMWARE_VERSION;
                            _Cleanup();
                        }

                } else {
                    m_connError = Connection_Errors.COMMUNICATION_ERROR;
                    _Cleanup();
                }
            } else if (errCode == -107
                    || errCode == -104) {
                m_connError = Connection_Errors.INVALID_PASSWORD;
                _Cleanup();
            } else if (errCode == -106) {
                m_connError = Connection_Errors.SESSION_ALREADY_EXISTS;
                _Cleanup();
            } else {
                m_connError = Connection_Errors.UNKNOWN;
                _Cleanup();
            }

        } catch (Exception e) {
            SmufsLog.d(TAG, "::_StartIOStreams exception = " + e.getMessage() + "\n" + getStackTraceString(e));
        }
        return false;
    }

    private void StartheartBeat() {
        if (heartBeatmonitor == null)
            heartBeatmonitor = new HeartBeat();
        if (!heartBeatmonitor.isAlive())
            heartBeatmonitor.start();
    }

    private static SmufsBTDevice _initialize(String deviceName
            , String devicePassword
            , Handler deviceDisconnectionStatusCallback
            , boolean createNewInstance) {
        if (createNewInstance) {
            _instance = new SmufsBTDevice();
        }
        _instance._btDevice = _instance.getDeviceforName(deviceName);
        if (_instance._btDevice == null) {
            SmufsLog.d(_instance.TAG, "_initialize : can not find S cmufsDevice" + deviceName);
            _instance = null;
            return null;
        }

        try {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            if (Build.VERSION.SDK_INT >= 17) {
                _instance._btSocket = (BluetoothSocket) _instance._btDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(_instance._btDevice,1);
            } else {
                _instance._btSocket = _instance._btDevice.createRfcommSocketToServiceRecord(_instance.SMUFS_UUID);
            }
            _instance._btSocket.connect();
            Thread.sleep(250);
            if (_instance._StartIOStreams(devicePassword)) {
                _instance._deviceDisconnectionHandler = deviceDisconnectionStatusCallback;
                _instance._deviceName = deviceName;
                _instance._cachedPWD = devicePassword;
                _instance.StartheartBeat();
                _instance._isSleeping = false;
                return _instance;
            }
        } catch (Exception e) {
            m_connError = Connection_Errors.UNKNOWN;
            SmufsLog.d(_instance.TAG, "::_initialize exception = " + e.getMessage() + "\n" + getStackTraceString(e));
        }
        return null;
    }

    private BluetoothDevice _btDevice = null;
    /**
     * returns the bluetooth device for smufs "devName"
     *
     * @param devName bluetooth device name of smufs
     * @return bluetooth device instance of smufs , null if no paired device found
     */
    private BluetoothDevice getDeviceforName(String devName) {

        _btadapter = BluetoothAdapter.getDefaultAdapter();
        if (_btadapter == null) {
            SmufsLog.d(TAG, "getDeviceforName : btadapter is null");
            return null;
        }

        SmufsLog.d(TAG, "getDeviceforName : getting already bonded BT devices");
        Set<BluetoothDevice> bondedDevice = _btadapter.getBondedDevices();
        for (BluetoothDevice bt : bondedDevice) {
            if (bt.getName().compareToIgnoreCase(devName) == 0) {
                SmufsLog.d(TAG, "getDeviceforName : Found desired bonded device," + bt.getName() + ":::" + bt.getAddress());
                return bt;
            }

        }

        SmufsLog.d(TAG, "getDeviceforName : can not find desired boned device : " + devName);
        return null;
    }

    private int _OpenSession(String devicePassword) {
        try {
            byte[] hdata = getPasswordHash(devicePassword);

            if(!sendData(Packet.CreatePacket((byte) 8, 0, hdata))) // open session
                return -1;
            byte packetSeq = (byte)(Packet.PacketNumber - 1);
            Packet p = TryReadingResponsePacket(defaultPacketTimeout,packetSeq);
            if(p == null )
            {
                SmufsLog.d(TAG,"returning -1 in _OpenSession as failed to get response packet for SMUFS_OPENSEESION");
                return -1;
            }
            else if(p.command == -3) // status response, its first data byte is the result code
            {
                _sessionID = 0;
                return p.data[0];
            }
            else if(p.command == 80) // session opened, data holds the session id
            {
                _sessionID = ((p.data[3] & 0xFF) << 24) + ((p.data[2] & 0xFF) << 16) + ((p.data[1] & 0xFF) << 8) + (p.data[0] & 0xFF);
                return -112;
            }
            else
                return -1;

        } catch (Exception e) {
            SmufsLog.d(TAG, e.getMessage() + "\n" + e.getStackTrace().toString());
            return -1;
        }
    }

    private byte[] getPasswordHash(String devicePassword){
        byte[] hdata = null;
        try {
            if(devicePassword == null)
                hdata = null;
            else if(devicePassword.length() > 0) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                hdata = md5.digest(devicePassword.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            SmufsLog.d(TAG + ":: getPasswordHash ", e.getMessage() + "\n" + e.getStackTrace().toString());
            return null;
        }
        return hdata;
    }


    private Packet _LoadPropertyBlock() {
        try {
            if (!sendData(Packet.CreatePacket((byte) 17, _sessionID, null))) // get device properties
                return null;
            byte packetSeq = (byte) (Packet.PacketNumber - 1);
            Packet p = TryReadingResponsePacket(defaultPacketTimeout, packetSeq);
            if (p == null) {
                SmufsLog.d(TAG, "returning null in _LoadPropertyBlock as failed to get response packet for SMUFS_GET_DEVICE_PROPERTIES");
                return null;
            } else {
                if (p != null)
                    System.arraycopy(p.data, 0, _gp_propertyblockData, 0, 256);
                return p;
            }

        } catch (Exception e) {
            SmufsLog.d(TAG, "::_LoadPropertyBlock exception = " + e.getMessage() + "\n" + getStackTraceString(e));
            return null;
        }
    }

    boolean _SavePropertyBlock(byte[] pBlockData) {
        try {
            if (!sendData(Packet.CreatePacket((byte) 18, _sessionID, pBlockData))) // set device properties
                return false;
            byte packetSeq = (byte) (Packet.PacketNumber - 1);
            Packet p = TryReadingResponsePacket(defaultPacketTimeout, packetSeq);
            if (p == null)
                return false;
            else
                return (p.command == -3 && p.totalLength == 20 + 1 && p.data[0] == -112);
        } catch (Exception e) {
            SmufsLog.d(TAG, "::_SavePropertyBlock exception = " + e.getMessage() + "\n" + getStackTraceString(e));
            return false;
        }
    }

    private FingerImage _CallbackIfRequired(boolean asynchronusCall, FingerImage.ImageCaptureStatus status, int recievedBytes, int totalBytes) {

        FingerImage fi = new FingerImage();
        fi.capture_Status = status;
        try {
            if (cancelScanRequested) {
                fi.capture_Status = FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE;
                recievedBytes = 0;
                totalBytes = 0;
            }
            if (asynchronusCall) {
                callbackMessageArray.put(FillMessage(fi, recievedBytes, totalBytes));
            }
            SmufsLog.d(TAG, "_CallbackIfRequired : returning fi with " + fi.capture_Status.toString());

            return fi;
        } catch (Exception e) {
            SmufsLog.d(TAG, "::_CallbackIfRequired exception = " + e.getMessage() + "\n" + getStackTraceString(e));
            return null;
        }
    }

    private FingerImage CaptureSingleScan(boolean asynchronusCall) {
        FingerImage fi = new FingerImage();
        DataBuffer wsqimage = new DataBuffer(1024 * 30);
        isCapturing = true;
        synchronized (_instance)  // to make sure only one thread is running
        {
            try {
                if (cancelScanRequested) {
                    return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE, 0, 0);
                }

                fi.capture_Status = FingerImage.ImageCaptureStatus.ERROR_UNKNOWN; // default
                if (!sendData(Packet.CreatePacket((byte) 21, _sessionID, null))) // grab image
                    return fi;
                byte packetSeq = (byte) (Packet.PacketNumber - 1);
                Packet p = TryReadingResponsePacket(2000, 200, packetSeq);
                if (cancelScanRequested) {
                    return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE, 0, 0);
                }
                if (p == null) {
                    return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.ERROR_UNKNOWN, 0, 0);
                } else {
                    {
                        if (p.command == -3 && p.totalLength == 21 && p.data[0] == FingerImage.ImageCaptureStatus.FINGER_NOT_ON_SENSOR.GetValue()) {
                            return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.FINGER_NOT_ON_SENSOR, 0, 0);
                        } else if (p.command == -3 && p.totalLength == 21 && p.data[0] == FingerImage.ImageCaptureStatus.SENSOR_NO_POWER.GetValue()) {
                            return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.SENSOR_NO_POWER, 0, 0);
                        } else if (p.command == -3 && p.totalLength == 21 && p.data[0] == FingerImage.ImageCaptureStatus.GRABIMAGE_FAILED.GetValue()) {
                            return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.GRABIMAGE_FAILED, 0, 0);
                        } else
                        {
                            // the image is captured and being compressed, its data follows in four packets
                            if (p.command == -3 && p.totalLength == 21 && p.data[0] == 49) {
                                _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.COMPRESSING_WSQ, 0, 0);
                                fi.capture_Status = FingerImage.ImageCaptureStatus.CAPTURING_ASYNC;
                            } else {
                                return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.ERROR_UNKNOWN, 0, 0);
                            }
                        }
                    }
                }
                {
                    {
                        ++packetSeq;

                        Packet p1 = TryReadingResponsePacket(2000, 100, packetSeq);
                        if (cancelScanRequested)
                            return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE, 0, 0);
                        else if (p1 == null) {
                            SmufsLog.d(TAG, "TrySyncScan : failed to read or timedout in reading packet1 ...");
                            return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.ERROR_UNKNOWN, 0, 0);
                        } else {
                            wsqimage.put(p1.data, p1.realDataLen);
                            _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.CAPTURING_ASYNC, p1.realDataLen, 25600);
                            ++packetSeq;
                            Packet p2 = TryReadingResponsePacket(1000, 50, packetSeq);
                            if (cancelScanRequested)
                                return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE, 0, 0);
                            else if (p2 == null) {
                                SmufsLog.d(TAG, "TrySyncScan : failed to read or timedout in reading packet2 ...");
                                return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.ERROR_UNKNOWN, 0, 0);
                            } else {
                                wsqimage.put(p2.data, p2.realDataLen);
                                _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.CAPTURING_ASYNC, p1.realDataLen + p2.realDataLen, 25600);
                                ++packetSeq;
                                Packet p3 = TryReadingResponsePacket(2000, 50, packetSeq);
                                if (cancelScanRequested)
                                    return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE, 0, 0);
                                else if (p3 == null) {
                                    SmufsLog.d(TAG, "TrySyncScan : failed to read or timedout in reading packet3 ...");
                                    return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.ERROR_UNKNOWN, 0, 0);
                                } else {
                                    wsqimage.put(p3.data, p3.realDataLen);
                                    _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.CAPTURING_ASYNC, p1.realDataLen + p2.realDataLen + p3.realDataLen, 25600);
                                    ++packetSeq;
                                    Packet p4 = TryReadingResponsePacket(2000, 50, packetSeq);
                                    if (cancelScanRequested)
                                        return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE, 0, 0);
                                    else if (p4 == null) {
                                        SmufsLog.d(TAG, "TrySyncScan : failed to read or timedout in reading packet4 ...");
                                        return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.ERROR_UNKNOWN, 0, 0);
                                    } else {
                                        wsqimage.put(p4.data, p4.realDataLen);

                                        int realWSQLen = p1.realDataLen + p2.realDataLen + p3.realDataLen + p4.realDataLen;
                                        if (cancelScanRequested)
                                            return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE, 0, 0);
                                        else {
                                            _CallbackIfRequired(asynchronusCall,FingerImage.ImageCaptureStatus.CAPTURING_ASYNC,realWSQLen, realWSQLen);

                                            SmufsLog.d(TAG, "TrySyncScan :  image captured ...");
                                            fi.putWSQImage(wsqimage.get(realWSQLen), 0, realWSQLen);
                                            fi.capture_Status = FingerImage.ImageCaptureStatus.IMAGE_CAPTURED;
                                            if (cancelScanRequested)
                                                return _CallbackIfRequired(asynchronusCall, FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE, 0, 0);
                                            if (asynchronusCall)
                                                callbackMessageArray.put(FillMessage(fi, realWSQLen, realWSQLen));

                                            return fi;
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception scanEx) {
                SmufsLog.d(TAG, "TrySyncScan : in exception ,  " + scanEx.getMessage() + "\n" + getStackTraceString(scanEx));
                return fi;
            } finally {
                isCapturing = false;
            }
        }
    }

    /**
     * Reader thread, this is the sole thread spawned against one instance of input stream.
     * So  data read across communication buffer is always in sequence.
     */
    private class readerThread extends Thread {
        byte tmp[] = new byte[10 * 1024];
        int count = 0;

        public void run() {
            try {
                while (!readingThread.isInterrupted()) {

                    count = inStream.read(tmp);

                    m_reader_Buffer.put(tmp, count);

                }
            } catch (IOException ioe) {
                SmufsLog.d(TAG, "readerThread : in io exception, seems like device disconnected " + ioe.getMessage() + "\n" + getStackTraceString(ioe));
            } catch (Exception e) {
                SmufsLog.d(TAG, "readerThread : exception : " + e.getMessage() + "\n" + getStackTraceString(e));
            }
        }
    }

    /**
     * Call back thread, this thread handles asynch messages i.e. messages which involves feedback operations.
     */
    ArrayBlockingQueue<Message> callbackMessageArray = new ArrayBlockingQueue<Message>(10); // callback messages are queued and sent one by one
    private class callBackThread extends Thread
    {
        Message m;
        protected Handler callBack = null;

        public void run() {
            try {
                while (true) {
                    m = callbackMessageArray.take();
                    callBack.sendMessage(m);
                }

            } catch (InterruptedException e) {
                callbackMessageArray.clear();
                SmufsLog.d(TAG,"callBackThread : sleep is interrupted, so quiting thread...");
            } catch (Exception e) {
                SmufsLog.d(TAG, "callBackThread : exception...");
            }
        }
    }

    /**
     * Heartbeat thread, it keeps track about whether the connected smufs device is alive or not.
     * should be started once , wheather there is capture scan request or stop capture request, if not ,
     * there could be race condition which leads unpredictable behaviour,
     * Note that heart beat and capture scan operations are mutually exclusive, so heart beat thread will run only when
     * no scan operation is in progress.
     */
    protected class HeartBeat extends Thread {
        private final int beatRate = 3000;

        protected HeartBeat() {
        }

        public void run() {
            try {
                while (true) {
                    Thread.sleep(beatRate);
                    if ( _instance == null) {
                        SmufsLog.d(TAG, "Exiting HeartBeat Thread as instance is null");
                        return;
                    }
                    else
                    {
                        synchronized (_instance) {
                            int i = 4;
                            boolean isAliveres = _isAlive();
                            while (!isAliveres) {
                                SmufsLog.d(TAG, "HeartBeat Thread : Something wrong isalive returned false...");
                                Thread.sleep(200);
                                i--;
                                m_reader_Buffer.reset();
                                if (i <= 0) {
                                    _isConnected = false;
                                    break;
                                } else
                                    isAliveres = _isAlive();
                            }

                            if (!isAliveres && !_isConnected)   //if alive is false but isconnected is false, it says that device is really off, so it makes sure alive call not failed during post command
                            {
                                PostDeviceConnectionStatus(SmufsBTDevice.DEVICE_CONNECTION_STATUS.DEVICE_CONNECTION_DROPPED);
                                SmufsLog.d(TAG, "definitely disconnected ... isalive and isconnected are false");
                                if (_gp_propertyblockData == null) {
                                    SmufsLog.d(TAG, "Exiting HeartBeat Thread local property block is null, shud not be the case ... ");
                                    _Cleanup();
                                    Thread.sleep(100L);
                                    PostDeviceConnectionStatus(DEVICE_CONNECTION_STATUS.DEVICE_RECONNECTION_FAILED);

                                    return;
                                } else {
                                    DeviceProperties dp = new DeviceProperties(_gp_propertyblockData);
                                    if (!dp.AutoConnectBackFeature) {
                                        PostDeviceConnectionStatus(DEVICE_CONNECTION_STATUS.CAN_NOT_RECONNECT_AS_CONNECTBACK_DISABLED);
                                        SmufsLog.d(TAG, "Exiting HeartBeat Thread as Auto connect is false, heart beat is not required any more... ");
                                        return;
                                    } else {
                                        if (!AttemptReconnection(dp.AutoConnectBackAttemptCount, dp.AutoConnectBackFrequency)){
                                            PostDeviceConnectionStatus(DEVICE_CONNECTION_STATUS.DEVICE_RECONNECTION_FAILED);
                                            SmufsLog.d(TAG, "Exiting HeartBeat Thread as AttemptReconnection failed, heart beat is not required any more... ");
                                            return;
                                        }
                                        PostDeviceConnectionStatus(DEVICE_CONNECTION_STATUS.DEVICE_CONNECTEDBACK);
                                    }
                                }
                            }
                            SmufsLog.d(TAG, "HeartBeat : OK");
                        }
                    }
                }
            } catch (Exception e) {
                SmufsLog.d(TAG, "HeartBeat : in catch block .. exception = " + e.getMessage() + "\n" + getStackTraceString(e));
            }

        }

        private boolean AttemptReconnection(int autoConnectBackAttemptCount, int autoConnectBackFrequency) {
            try {
                _Cleanup();
                for (int i = 1; i < autoConnectBackAttemptCount; i++) {
                    SmufsLog.d(TAG, "Attempting to reconect , Attempt : " + i);
                    if (SmufsBTDevice._initialize(_deviceName, _cachedPWD, _deviceDisconnectionHandler, false) != null) {
                        SmufsLog.d(TAG, "Successfully connected ...");
                        return true;
                    } else {
                        Thread.sleep(autoConnectBackFrequency * 1000);
                    }
                }
                return false;
            } catch (Exception e) {
                SmufsLog.d(TAG, "HeartBeat : AttemptReconnection in catch block .. exception = " + e.getMessage() + "\n" + getStackTraceString(e));
            }
            return false;
        }
    }

    private class CaptureAsync extends Thread {
        protected Handler callBack;
        protected FingerImage fi = new FingerImage();
        protected int timeout = 0;

        public void run() {
            isCapturing = true;
            TimeoutScanExpired timeoutScanExpiedThread = new TimeoutScanExpired();
            if (timeout <= 10)
                timeout = 10;
            timeoutScanExpiedThread.timeoutToWait = timeout;
            callBackThread cb = new callBackThread(); // call back thread start
            cb.callBack = callBack;
            callbackMessageArray.clear();
            cb.start();
            try {
                timeoutScanExpiedThread.start();
                while (timeoutScanExpiedThread.isAlive()) {
                    if (cancelScanRequested) {
                        fi.capture_Status = FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE;
                        callBack.sendMessage(FillMessage(fi, 0, 0));
                        return;
                    }
                    fi = CaptureSingleScan(true);
                    if (cancelScanRequested)
                        return;
                    else if (fi == null) {
                        fi = new FingerImage();
                        fi.capture_Status = FingerImage.ImageCaptureStatus.ERROR_UNKNOWN; // default
                    }

                    if (fi.capture_Status == FingerImage.ImageCaptureStatus.IMAGE_CAPTURED) {
                        SmufsLog.d(TAG, "CaptureAsync : TrySyncScan returned with image captured...");
                        latchTimeoutExpired.countDown();
                        return;
                    } else if (fi.capture_Status == FingerImage.ImageCaptureStatus.SENSOR_NO_POWER
                            || fi.capture_Status == FingerImage.ImageCaptureStatus.ERROR_UNKNOWN
                            || fi.capture_Status == FingerImage.ImageCaptureStatus.GRABIMAGE_FAILED
                            || fi.capture_Status == FingerImage.ImageCaptureStatus.USER_CANCELED_CAPTURE) {
                        SmufsLog.d(TAG, "CaptureAsync : TrySyncScan returned with " + fi.capture_Status.toString());
                        latchTimeoutExpired.countDown();
                        return;
                    }else if(fi.capture_Status == FingerImage.ImageCaptureStatus.FINGER_NOT_ON_SENSOR) {
                        SmufsLog.d(TAG, "CaptureAsync : TrySyncScan returned with " + fi.capture_Status.toString());
                    }
                }

                SmufsLog.d(TAG, "CaptureAsync : finally timedout ...");
                fi.capture_Status = FingerImage.ImageCaptureStatus.FINGERIMAGE_TIMEDOUT;
                callBack.sendMessage(FillMessage(fi, 0, 0));
            } catch (Exception e) {
                SmufsLog.d(TAG, "CaptureAsync : in catch block .. exception = " + e.getMessage() + "\n" + getStackTraceString(e));
                fi.capture_Status = FingerImage.ImageCaptureStatus.ERROR_UNKNOWN;
                callBack.sendMessage(FillMessage(fi, 0, 0));
            } finally {
                isCapturing = false;
                latchScanTimeoutExpired.countDown();
                cb.interrupt();
            }
        }
    }

    private class TimeoutScanExpired extends Thread {
        public int timeoutToWait = 0;

        public void run() {
            try {
                latchScanTimeoutExpired = new java.util.concurrent.CountDownLatch(1);
                latchScanTimeoutExpired.await(timeoutToWait, TimeUnit.MILLISECONDS);

                SmufsLog.d(TAG, "TimeoutScanExpired : quiting thread...");
            } catch (Exception e) {
                SmufsLog.d(TAG, "in exception , TimeoutScanExpired := " + e.getMessage() + "\n" + getStackTraceString(e));
            }
        }
    }

    private class TimeoutExpired extends Thread {
        public int timeoutToWait = 0;

        public void run() {
            try {
                latchTimeoutExpired = new java.util.concurrent.CountDownLatch(1);
                latchTimeoutExpired.await(timeoutToWait, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                SmufsLog.d(TAG, "in exception , TimeoutExpired := " + e.getMessage() + "\n" + getStackTraceString(e));
            }
        }
    }

    protected class wakeupAsync extends Thread {
        public Handler _callback = null;
        private final int MaxTrialCount = 3;
        public void run() {
            if(_instance == null)
                return;
            else
            {
                synchronized (_instance) {
                    try {
                        for (int i = 0; i < MaxTrialCount; ++i)
                            if (SmufsBTDevice._initialize(_deviceName, _cachedPWD, _deviceDisconnectionHandler, false) != null) {
                                PostDeviceConnectionStatus(DEVICE_CONNECTION_STATUS.DEVICE_CONNECTEDBACK);
                                return;
                            }
                            else
                                Thread.sleep(500);
                        PostDeviceConnectionStatus(DEVICE_CONNECTION_STATUS.DEVICE_RECONNECTION_FAILED);
                        _instance = null;

                    } catch (Exception e) {
                        SmufsLog.d(_instance.TAG, "::wakeupAsync exception = " + e.getMessage() + "\n" + getStackTraceString(e));
                    }
                }
            }
        }
    }
 }
