/*
 * Connects an app to two bound Android services and forwards requests to them over Messengers. The
 * device service drives card, MRZ, ePassport, NFC, fingerprint and iris hardware, and the
 * algorithms service scores quality, converts iris images and does enroll and match. Most public
 * request methods store the caller's listener in a single field, put the arguments in a Bundle on
 * a Message whose what code names the operation, and send it with replyTo set to local_messenger.
 * Replies arrive on IncomingHandler, go to handleMessage, and a switch on what chooses the result
 * method that decodes arg1 and the Bundle and calls the stored listener. initializeBiometrics must
 * run first, and its configuration reply fills the capability fields. cardCommandSync is the one
 * blocking call: its reply goes to a separate looper thread that releases a latch.
 */
package com.zalrafen.biometrics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zalrafen.sdk.DocumentData;
import com.zalrafen.sdk.MRZData;
import com.zalrafen.sdk.PersonalData;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * BiometricsManager class implements the service connection and the message handler for the
 * com.zalrafen.biometrics lib.
 */
@SuppressLint("NewApi")
public class BiometricsManager implements Biometrics {

    /**
     * Log tag shared by every log call here, including those inside the static nested handler
     * classes.
     */
    private static final String TAG = BiometricsManager.class.getName();

    // The service needs to report a versionCode of at least MINIMUM_VERSION_CODE
    private static final int MINIMUM_VERSION_CODE = 3;

    // Minimum SDK version name
    private static final String MINIMUM_VERSION_NAME = "1.03";

    private static final String DEVICE_LIBRARY_VERSION = "2.0.1";

    // intent call arguments
    private static final int RESULT_CODE_FIRST = 9000;
    private static final int RESULT_CODE_LAST = 9099;
    private static final int RC_TAKE_PHOTO = 9001;

    private static int DEFAULT_FACE_PREVIEW_WIDTH = 320;
    private static int DEFAULT_FACE_PREVIEW_HEIGHT = 240;

    /**
     * Holds "???" until getConfigurationResult copies the service's values, so getSDKVersion,
     * getDeviceId_2 and getProductName return that placeholder before the first configuration
     * reply.
     */
    private String version_name = "???";
    /**
     * Stays 0 until a configuration reply arrives, and 0 is below MINIMUM_VERSION_CODE, so a reply
     * that lacks VERSION_CODE reports FAIL to the init listener.
     */
    private int version_code;
    private String device_id = "???";
    private String product_name = "???";

    /**
     * Written on the sync looper thread by onCardSyncCommandResult and read by the thread waiting
     * in cardCommandSync, so it is volatile to make the write visible across threads.
     */
    private volatile CardCommandResponse cardSyncResponseData;

    /**
     * Capability flags answered by the has* getters; they keep these defaults until the
     * configuration reply overwrites all of them, and has_usb_camera is the only one that starts
     * as true.
     */
    private boolean has_card_reader = false;
    private boolean has_fingerprint_scanner = false;
    private boolean has_face_camera = false;
    private boolean has_iris_scanner = false;
    private boolean has_usb_camera = true;
    private boolean has_usb_file_access_enabling = false;
    private boolean has_fmd_matcher = false;
    private boolean has_nfc_card = false;
    /**
     * Set to true as soon as the device service binding connects, before any configuration reply
     * or version check; finalizeBiometrics does not reset it.
     */
    private boolean biometrics_initialized = false;
    private boolean has_mrz_reader = false;

    /**
     * Holds a single request made while the device service is not connected; a second request
     * before connection replaces the first, and onServiceConnected sends whichever is held.
     */
    private Message delayed_msg = null;
    /**
     * Set by onServiceDisconnected for either service; the send methods use it to trigger a
     * rebind, and finalizeBiometrics uses it to allow an unbind after remote_messenger was
     * cleared.
     */
    private boolean disconnected = false;

    private FingerprintScannerType fingerprint_scanner_type;
    /**
     * Besides receiving onInitialized, a non-null value tells the send methods that initialization
     * was requested, which is what lets them park a request and reconnect.
     */
    private Biometrics.OnInitializedListener initialized_listener;
    /**
     * Each listener field holds one callback per operation: a new request replaces the previous
     * listener, so a reply to an earlier request of the same kind reaches the latest caller.
     */
    private Biometrics.CardReaderStatusListner cardReaderStatusListener;
    private Biometrics.OnEktpCardReadListener ektpCardReadListner = null;
    private Biometrics.OnCardStatusListener card_status_listener = null;
    private Biometrics.OnNfcUpdateListener nfc_update_listener;
    private Biometrics.OnCardCommandListener card_command_listener;
    private Biometrics.OnCardCommandSyncResultListener card_sync_command_listener;
    /**
     * The three fingerprint listener styles are mutually exclusive: each grabFingerprint overload
     * sets its own slot and clears the other two.
     */
    private Biometrics.OnFingerprintGrabbedListener fingerprint_grabbed_listener;
    private Biometrics.OnFingerprintGrabbedFullListener fingerprint_grabbed_full_listener;
    private Biometrics.OnFingerprintGrabbedWSQListener wsq_fingerprint_listener;
    private Biometrics.OnIrisesCapturedListener irises_captured_listener;
    /**
     * Set by the file-path getFingerQuality, which goes to the algorithms service; the Bitmap
     * overload uses get_finger_quality_listener instead.
     */
    private Biometrics.OnFingerQualityListener old_finger_quality_listener;
    private Biometrics.OnConvertToJpegListener convert_to_jpeg_listener;
    private Biometrics.OnConvertToWsqListener convert_to_wsq_listener;
    private Biometrics.OnConvertToKind7Listener convert_to_kind7_listener;
    private Biometrics.OnCheckAlgorithmLicensesListener check_algorithm_licenses_listener;
    private Biometrics.OnGetFingerQualityListener get_finger_quality_listener;
    private Biometrics.OnGetFaceQualityListener get_face_quality_listener;
    private Biometrics.OnMatchListener match_listener;
    private Biometrics.OnEnrollListener enroll_listener;
    private Biometrics.OnConvertToFmdListener convert_to_fmd_listener;
    private Biometrics.OnCompareFmdListener compare_fmd_listener;
    private Biometrics.MRZStatusListener mrzReaderStatusListener;
    private Biometrics.PreferencesListener preferencesListener;
    private Biometrics.OnMrzReadListener mrz_read_listener;
    private Biometrics.OnMrzDocumentStatusListener mrzDocumentStatusListner = null;
    private Biometrics.EpassportReaderStatusListner epReaderStatusListner;
    private Biometrics.OnEpassportCardStatusListener ePassportCardStatusListener = null;
    private Biometrics.OnEpassportCommandListener epCommandListener;
    private Biometrics.ICAODocumentListener icaoDocumentReaderListener;
    private Biometrics.OnDecompressWsqListener onDecompressWsqListener;
    private String photo_path_name;
    /**
     * Explicit component intent for the device service, used by startService in
     * initializeBiometrics and by stopService in finalizeBiometrics; binding uses a separate
     * action-plus-package intent.
     */
    private Intent credence_service_intent = new Intent();
    private Object object = new Object();
    private Biometrics.OnFmdToCcfConversionListener onFmdToCcfConversionListener;
    private Biometrics.OnCcfToFmdConverionListener onCcfToFmdConverionListener;
    /**
     * A new latch with count 1 is created by each cardCommandSync call and counted down by
     * onCardSyncCommandResult.
     */
    private CountDownLatch cardSyncResponse;

    /**
     * Constructor with an Activity reference.
     *
     * @param activity Activity context of the calling Activity.
     */
    public BiometricsManager(Activity activity) {
        // Field initializers run before a constructor body, so syncLooper already exists here;
        // starting it gives the sync reply handler its own looper thread.
        syncLooper.start();
        // Keeps the activity's base context, so service start, bind and unbind calls go through
        // that context and not through the activity.
        this.context = activity.getBaseContext();
        // Setup Credence Service intent
        credence_service_intent.setComponent(new ComponentName(
                "com.zalrafen.service",
                "com.zalrafen.service.SERVICE"));

    }

    /**
     * Constructor with a Context reference.
     *
     * @param context Context of the calling Activity/Application.
     */
    public BiometricsManager(Context context) {
        // Same setup as the Activity constructor, using the given context directly for service
        // binding.
        syncLooper.start();
        this.context = context;
        // Setup Credence Service intent
        credence_service_intent.setComponent(new ComponentName(
                "com.zalrafen.service",
                "com.zalrafen.service.SERVICE"));
    }

    /**
     * Called via the app to begin the initialization process for the library.
     *
     * @param listener OnInitializedListener instance with callback.
     */
    public void initializeBiometrics(OnInitializedListener listener) {
        // Keep around for callback
        initialized_listener = listener;
        // When the device service is already connected only the listener is replaced and no
        // configuration request goes out, so the new listener hears onInitialized only if a later
        // configuration reply arrives.
        if (remote_messenger != null) {
            Log.d(TAG, "initializeBiometrics - already connected");
            return;
        }

        // Each service is started before it is bound, so by Android's rules it keeps running after
        // the binding is released and stops only through stopService.
        Log.d(TAG, "initializeBiometrics");

        // Start the Credence service before binding to it
        context.startService(credence_service_intent);

        // The bind intent names both action and package, which makes it explicit enough for
        // bindService; it reaches the same service the explicit component intent started.
        Intent service_intent = new Intent();
        service_intent.setAction("com.zalrafen.service.SERVICE");
        service_intent.setPackage("com.zalrafen.service");
        // The same service_connection object is used for both bindings, and onServiceConnected
        // tells the two apart by package name.
        context.bindService(service_intent, service_connection, Context.BIND_AUTO_CREATE);

        // The algorithms service is started and bound the same way; its messenger is kept
        // separately in algorithms_messenger.
        Intent algorithm_intent = new Intent();
        algorithm_intent.setComponent(new ComponentName(
                "com.zalrafen.algorithms",
                "com.zalrafen.algorithms.SERVICE"));
        context.startService(algorithm_intent);
        service_intent = new Intent();
        service_intent.setAction("com.zalrafen.algorithms.SERVICE");
        service_intent.setPackage("com.zalrafen.algorithms");
        context.bindService(service_intent, service_connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called via the app to finalize com.zalrafen.biometrics library and also to stop service
     *
     */
    public void finalizeBiometrics(boolean stop_service) {
        // With stop_service false only the binding is released, and the service started in
        // initializeBiometrics keeps running for the next initializeBiometrics call.
        Log.d(TAG, "finalizeBiometrics - stop_service: " + stop_service);

        // Unbinds on the same context field used for binding. Android rejects an unbind of a
        // connection that is not bound there, so this is guarded by remote_messenger and by the
        // disconnected flag, since a binding outlives an unexpected disconnect.
        if (remote_messenger != null || disconnected) {
            Log.d(TAG, "finalizeBiometrics - requesting Unbind Service:" + service_connection.toString());
            context.unbindService(service_connection);
            // Clearing remote_messenger lets a later initializeBiometrics bind again, since that
            // method returns early while it is set.
            remote_messenger = null;
            // Resetting the flag stops the guard above from unbinding a second time when
            // finalizeBiometrics is called again.
            disconnected = false;
        }

        if (stop_service) {
            // Only the device service is stopped through its explicit intent; the algorithms
            // service started in initializeBiometrics is not stopped here.
            context.stopService(credence_service_intent);
            Log.d(TAG, "finalizeBiometrics - requesting Stop Service");
        }

        // With the listener cleared, later requests are neither parked nor used to reconnect;
        // sendMessageToService just logs and drops them.
        initialized_listener = null;
    }

    /**
     * Sends one request to the device service, or, when not connected, parks it and possibly
     * rebinds, as long as initialization was requested.
     */
    private void sendMessageToService(Message msg) {
        Log.d(TAG, "sendMessageToService(Message)");

        //
        // Sanity-check remote_messenger
        //
        if (remote_messenger == null) {
            Log.w(TAG, "sendMessageToService - no remote_messenger");
            // A null initialized_listener means initializeBiometrics was never called or
            // finalizeBiometrics ran, so the message is dropped and no listener is ever called for
            // it.
            if (initialized_listener != null) {
                // We may have just been disconnected from remote service, try and reconnect
                if (disconnected) {
                    // The flag is cleared before rebinding so that further sends made before the
                    // connection comes back do not start more bindings.
                    disconnected = false;
                    initializeBiometrics(initialized_listener);
                }

                // Save message so that, once we connect, we can automatically send. This
                // also prevents the caller from having to call initializeBiometrics(initialized_listener)
                // method again.
                delayed_msg = msg;
            }
            return;
        }

        //
        // Set replyTo field so that we get a message back for async processing of the biometric data
        //
        try {
            // replyTo is set on every send, so replies reach IncomingHandler and handleMessage on
            // the thread that created this manager.
            msg.replyTo = local_messenger;
            Log.d(TAG, "sending message to service");
            remote_messenger.send(msg);
        } catch (RemoteException e) {
            // A send failure is only logged: the stored listener stays set and is not told that
            // its request was lost.
            Log.e(TAG, "sendMessageToService exception - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same connection handling as sendMessageToService, except that the reply target is the given
     * messenger and not local_messenger.
     */
    private void sendSyncMessageToService(Message msg, Messenger localMessenger) {
        Log.d(TAG, "sendSyncMessageToService(Message)");

        //
        // Sanity-check remote_messenger
        //
        if (remote_messenger == null) {
            Log.w(TAG, "sendSyncMessageToService - no remote_messenger");
            if (initialized_listener != null) {
                // We may have just been disconnected from remote service, try and reconnect
                if (disconnected) {
                    disconnected = false;
                    initializeBiometrics(initialized_listener);
                }

                // Save message so that, once we connect, we can automatically send. This
                // also prevents the caller from having to call initializeBiometrics(initialized_listener)
                // method again.
                delayed_msg = msg;
            }
            return;
        }

        //
        // Set replyTo field so that the reply is delivered to the given messenger
        //
        try {
            // cardCommandSync passes a messenger on the sync looper's handler here, so the reply
            // reaches handleSyncMessage on that thread.
            msg.replyTo = localMessenger;
            remote_messenger.send(msg);
            Log.d(TAG, "sent sync message to service");
        } catch (RemoteException e) {
            Log.e(TAG, "sendSyncMessageToService exception - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Unlike the device path, this neither parks nor rebinds when the algorithms service is not
     * connected; it returns false, and only matchBiometric acts on that result.
     */
    private boolean sendMessageToAlgorithms(Message msg) {
        if (algorithms_messenger == null) {
            Log.w(TAG, "sendMessageToAlgorithms - no algorithms_messenger");
            return false;
        }

        try {
            // Set replyTo field so that we get a message back for async processing of the biometric data
            msg.replyTo = local_messenger;
            algorithms_messenger.send(msg);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "sendMessageToAlgorithms exception- " + e.getMessage());
            return false;
        }
    }

    /**
     * Routes every asynchronous reply by what code to its result method; each code equals the one
     * the matching request sent, for example readMRZ sends 26 and case 26 calls readMrzResult.
     */
    private void handleMessage(Message msg) {
        if (msg == null) {
            Log.d(TAG, "BiometricsManager:: Got NULL message");
            return;
        }

        // Java matches a switch by value, not by position, so the default case listed first only
        // catches codes with no case of their own.
        switch (msg.what) {
            default: {
                Log.w(TAG, "handleMessage - unexpected message: " + msg.what);
                break;
            }

            case 18: {
                Log.d(TAG, "GOT THE READ_NFC MESSAGE");
                grabNfcResult(msg);
                break;
            }

            case 24: {
                Log.d(TAG, "GOT THE CARD_OPEN_COMMAND MESSAGE");
                onCardReaderOpenStatusResult(msg);
                break;
            }

            case 27: {
                Log.d(TAG, "GOT THE CARD_CLOSE_COMMAND MESSAGE");
                onCardCloseStusResult(msg);
                break;
            }

            case 12: {
                cardCommandResult(msg);
                break;
            }

            // Serves the cardCommand overload that takes an OnCardCommandSyncResultListener; only
            // the data bytes are passed on, not the status words or the result code.
            case 47: {
                if (card_sync_command_listener != null)
                    card_sync_command_listener.onCardSyncCommandResult(msg.getData().getByteArray("data"));
                break;
            }

            case 30: {
                Log.d(TAG, "GOT THE OPEN_MRZ MESSAGE");
                onMrzOpenStatusResult(msg);
                break;
            }

            case 26: {
                Log.d(TAG, "GOT THE READ_MRZ MESSAGE");
                readMrzResult(msg);
                break;
            }

            case 31: {
                Log.d(TAG, "GOT THE CLOSE_MRZ MESSAGE");
                onMrzCloseStusResult(msg);
                break;
            }

            case 32: {
                Log.d(TAG, "GOT THE EPASS_CARD_OPEN MESSAGE");
                onEpReaderOpenStatusResult(msg);
                break;
            }

            case 33: {
                Log.d(TAG, "GOT THE EPASS_CARD_COMMAND MESSAGE");
                ePassportCommandResult(msg);
                break;
            }

            case 34: {
                Log.d(TAG, "GOT THE CARD_CLOSE_COMMAND MESSAGE");
                onEpReaderCloseStatusResult(msg);
                break;
            }

            case 35: {
                Log.d(TAG, "GOT THE MRZ_STATUS_CHANGE MESSAGE");
                mrzDocumentStatusChangeResult(msg);
                break;
            }

            case 4: {
                Log.d(TAG, "GOT THE GRAB_FINGERPRINT MESSAGE");
                grabFingerprintResult(msg);
                break;
            }

            case 36: {
                Log.d(TAG, "GOT THE CLOSE_FINGERPRINT MESSAGE");
                onFingerprintCloseStusResult(msg);
                break;
            }

            case 5: {
                captureIrisesResult(msg);
                break;
            }

            case 41: {
                Log.d(TAG, "GOT THE CLOSE_IRIS MESSAGE");
                onIrisScannerCloseStatusResult(msg);
                break;
            }

            case 14: {
                convertToJpegResult(msg);
                break;
            }

            case 6: {
                convertToWsqResult(msg);
                break;
            }

            case 39: {
                Log.d(TAG, "GOT THE ICAO_READER_READ MESSAGE");
                onICAOReaderRead(msg);
                break;
            }

            case 1: {
                getConfigurationResult(msg);
                break;
            }

            case 48: {
                onDecompressWsq(msg);
                break;
            }

            case 8: {
                getFaceQualityResult(msg);
                break;
            }

            case 9: {
                getFingerQualityResult(msg);
                break;
            }

            case 7: {
                convertToKind7Result(msg);
                break;
            }

            case 13: {
                checkAlgorithmLicensesResult(msg);
                break;
            }

            case 20: {
                Log.d(TAG, "GOT THE ENROLL_BIOMETRICS message back");
                enrollResult(msg);
                break;
            }

            case 21: {
                Log.d(TAG, "GOT THE MATCH_BIOMETRICS message back");
                matchResult(msg);
                break;
            }

            case 16: {
                Log.d(TAG, "GOT THE CONVERT_FMD MESSAGE");
                convertToFmdResult(msg);
                break;
            }

            case 17: {
                Log.d(TAG, "GOT THE COMPARE_FMD MESSAGE");
                compareFmdResult(msg);
                break;
            }

            // Get and set replies share onPreferences and the single preferencesListener, so the
            // most recent preferences call receives both kinds of reply.
            case 28:
                Log.d(TAG, "GOT THE GET_PREFERENCES MESSAGE");
                onPreferences(msg);
                break;

            case 29:
                Log.d(TAG, "GOT THE SET_PREFERENCES MESSAGE");
                onPreferences(msg);
                break;

            case 43:
                onBcFmdToCcfConversion(msg);
                break;

            case 44:
                onBcCcfToFmdConversion(msg);
                break;

            // Codes 22, 37, 19 and 35 have no request method here; the service sends them on its
            // own, and they reach only the listeners set through the register methods.
            case 22:
                cardStatusChangeResult(msg);
                break;
            case 37:
                Log.d(TAG, "GOT THE SCARD_STATUS_CHANGE MESSAGE");
                epassportCardChangeResult(msg);
                break;
            case 19:
                Log.d(TAG, "GOT THE NFC_STATUS_UPDATE MESSAGE");
                updateNfcResult(msg);
                break;

            //
            // Various results for notifications (e.g. CardReader may have been closed
            // due to screen or system off)
            //
            case 96:
                Log.d(TAG, "GOT THE SCREEN_OFF message back");
                onCloseNotification(CloseReasonCode.SCREEN_OFF);
                break;

            case 97:
                Log.d(TAG, "GOT THE SYSTEM_OFF message back");
                onCloseNotification(CloseReasonCode.SYSTEM_OFF);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; no request here starts an activity whose result this would handle.
        Log.d(TAG, "onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    public void registerCardStatusListener(Biometrics.OnCardStatusListener listener) {
        // The register methods only store the listener, and status changes that arrive while a
        // slot is null are logged and dropped.
        Log.d(TAG, "registerCardStatusListener");
        card_status_listener = listener;
    }

    public void registerMrzReadListener(Biometrics.OnMrzReadListener mrzReadListener) {
        Log.d(TAG, "registerMrzReadListener");
        mrz_read_listener = mrzReadListener;
    }

    public void registerMrzDocumentStatusListener(Biometrics.OnMrzDocumentStatusListener listener) {
        Log.d(TAG, "registerMrzDocumentStatusListener");
        mrzDocumentStatusListner = listener;
    }

    public void registerEpassportCardStatusListener(Biometrics.OnEpassportCardStatusListener listener) {
        Log.d(TAG, "registerEpassportCardStatusListener");
        ePassportCardStatusListener = listener;
    }

    public String getSDKVersion() {
        // Returns the service-reported version name, or "???" before the first configuration
        // reply.
        return version_name;
    }

    /**
     * Returns the API version of the supported device libraries
     */
    public String getDeviceLibraryVersion() {
        // Returns a fixed literal that no service reply changes.
        return "1.19.0";
    }

    public String getDeviceId_2() {
        // Returns the DEVICE_ID from the configuration reply, "???" before it, or null if the
        // reply lacked that key.
        return device_id;
    }

    public boolean hasCardReader() {
        // This and the getters below are meaningful only after getConfigurationResult has run;
        // before that they return the field defaults.
        return has_card_reader;
    }

    public boolean hasMrzReader() {
        return has_mrz_reader;
    }

    public boolean hasFingerprintScanner() {
        return has_fingerprint_scanner;
    }

    public FingerprintScannerType getFingerprintScannerType() {
        // Null until the configuration reply arrives, then NONE or one of the four mapped scanner
        // types.
        return fingerprint_scanner_type;
    }

    public boolean hasIrisScanner() {
        return has_iris_scanner;
    }

    public boolean hasNfcCard() {
        return has_nfc_card;
    }

    public boolean hasUsbCamera() {
        return has_usb_camera;
    }

    public boolean hasFmdMatcher() {
        return has_fmd_matcher;
    }

    public boolean hasUsbFileAccessEnabling() {
        return has_usb_file_access_enabling;
    }

    public String getProductName() {
        return product_name;
    }

    public boolean biometricsInitialized() {
        // True once the device service binding connected, even if the version check in
        // getConfigurationResult later reports FAIL.
        return biometrics_initialized;
    }

    void onPause() {
        Log.d(TAG, "onPause");

        // Sends code 98 with no listener; handleMessage has no case for a reply to it.
        Message msg = Message.obtain(null, 98, 0, 0);
        sendMessageToService(msg);
    }

    public void cancelCapture() {
        Log.d(TAG, "cancelCapture");

        // Code 99 has no listener or reply case, so the caller learns nothing about whether the
        // capture stopped.
        Message msg = Message.obtain(null, 99, 0, 0);
        sendMessageToService(msg);
    }

    public boolean cameraFlashControl(boolean flash_state) {
        Message msg = Message.obtain(null, 25, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("FLASH_STATE", flash_state);
        msg.setData(bundle);
        sendMessageToService(msg);

        // True means only that the message was passed to sendMessageToService, which may also park
        // or drop it.
        return true;
    }

    public void cardOpenCommand(Biometrics.CardReaderStatusListner cardReaderStatusListener) {
        // This listener stays set for the reader's lifetime: it gets the open reply, and the close
        // reply, onCloseNotification or a service disconnect report the close.
        this.cardReaderStatusListener = cardReaderStatusListener;
        Message msg = Message.obtain(null, 24, 0, 0);
        sendMessageToService(msg);
    }

    public void cardCloseCommand() {
        // The close reply is delivered to the listener given to cardOpenCommand, which
        // onCardCloseStusResult then clears.
        Message msg = Message.obtain(null, 27, 0, 0);
        sendMessageToService(msg);
    }

    public void cardCommand(ApduCommand apdu_command, boolean protocol_t0_t1, OnCardCommandListener listener) {
        // The reply comes back as code 12 and reaches cardCommandResult, which keeps this listener
        // for later commands.
        card_command_listener = listener;
        Message msg = Message.obtain(null, 12, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("APDU", apdu_command);
        bundle.putBoolean("PROTOCOL_T0_T1", protocol_t0_t1);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public CardCommandResponse cardCommandSync(final ApduCommand apdu_command, final boolean protocol_t0_t1,
                                               int timeOut) {
        // Cleared before sending so that a timeout returns null and not the previous call's
        // response.
        cardSyncResponseData = null;
        cardSyncResponse = new CountDownLatch(1);
        // The request is sent from its own short-lived thread, while the calling thread blocks on
        // the latch below.
        final Thread cardSyncCommandThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain(null, 47, 0, 0);
                Bundle bundle = new Bundle();
                bundle.putParcelable("APDU", apdu_command);
                bundle.putBoolean("PROTOCOL_T0_T1", protocol_t0_t1);
                msg.setData(bundle);
                // Replies to this request go to the sync looper's handler, not to local_messenger.
                // That keeps them out of handleMessage, whose case 47 serves cardCommand's listener.
                Messenger syncMessenger = new Messenger(syncLooper.getSyncHandler());
                Log.d(TAG, "Prepared card sync message to Service");
                sendSyncMessageToService(msg, syncMessenger);
            }
        });
        cardSyncCommandThread.start();
        try {
            Log.d(TAG, "Waiting for " + timeOut + "ms until the cardSyncResponse counts down");
            // The boolean from await is ignored, so success and timeout are told apart only by
            // cardSyncResponseData; for example, with timeOut 2000 and a reply after 300 ms the
            // response is returned after about 300 ms, and with no reply null is returned after
            // about 2000 ms.
            cardSyncResponse.await(timeOut, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "cardSyncResponse timed out after waiting for " + timeOut + " ms ");
            e.printStackTrace();
        }
        try {
            // Joining ensures the sending thread has finished before returning; it only sends a
            // message, so this is quick.
            cardSyncCommandThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "unable to join the cardSyncCommandThread");
            e.printStackTrace();
        }
        if (cardSyncResponseData != null && cardSyncResponseData.data != null) {
            Log.d(TAG, "Returning card sync command response data of length " + cardSyncResponseData.data.length);
        } else {
            Log.w(TAG, "Returning card sync command response data as null");
        }
        return cardSyncResponseData;
    }

    public void cardCommand(ApduCommand apdu_command, boolean protocol_t0_t1,
                            OnCardCommandSyncResultListener listener) {
        // Uses code 47 like cardCommandSync but sends through local_messenger, so the reply is
        // handled by handleMessage case 47 and not by the sync looper.
        card_sync_command_listener = listener;
        Message msg = Message.obtain(null, 47, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("APDU", apdu_command);
        bundle.putBoolean("PROTOCOL_T0_T1", protocol_t0_t1);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void ektpCardReadCommand(int command, byte[] data, Biometrics.OnEktpCardReadListener listener) {
        // arg1 carries the caller's command on this request, while the reply's arg1 is read as a
        // result code by grabNfcResult.
        Log.d(TAG, "BiometricsManager sendNfcReadCommand Invoked.");
        ektpCardReadListner = listener;
        Message msg = Message.obtain(null, 18, 0, 0);
        msg.arg1 = command;
        Bundle bundle = new Bundle();
        bundle.putByteArray("NFC_DATA", data);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void updateNfcStatus(OnNfcUpdateListener listener) {
        // Only logs; the listener is not stored and no message is sent.
        Log.d(TAG, "BiometricsManager update nfc Invoked.");
    }

    public void grabFingerprint(ScanType scan_type, OnFingerprintGrabbedListener listener) {
        // The three grabFingerprint overloads build the same code 4 message and differ only in
        // which listener slot receives grabFingerprintResult.
        fingerprint_grabbed_listener = listener;
        fingerprint_grabbed_full_listener = null;
        wsq_fingerprint_listener = null;

        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        // Any scan type other than the three tested, including SINGLE_FINGER and null, is sent as
        // "SINGLE_FINGER".
        String scan_type_str = "SINGLE_FINGER";

        if (scan_type == ScanType.TWO_FINGERS) {
            scan_type_str = "TWO_FINGERS";
        } else if (scan_type == ScanType.TWO_FINGERS_SPLIT) {
            scan_type_str = "TWO_FINGERS_SPLIT";
        } else if (scan_type == ScanType.ROLL_SINGLE_FINGER) {
            scan_type_str = "ROLL_SINGLE_FINGER";
        }

        bundle.putString("ScanType", scan_type_str);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void grabFingerprint(ScanType scan_type, OnFingerprintGrabbedFullListener listener) {
        // Selects the full-result callback, which also receives the per-finger bitmaps, templates
        // and file paths of a two-finger split scan.
        fingerprint_grabbed_full_listener = listener;
        fingerprint_grabbed_listener = null;
        wsq_fingerprint_listener = null;

        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        String scan_type_str = "SINGLE_FINGER";

        if (scan_type == ScanType.TWO_FINGERS) {
            scan_type_str = "TWO_FINGERS";
        } else if (scan_type == ScanType.TWO_FINGERS_SPLIT) {
            scan_type_str = "TWO_FINGERS_SPLIT";
        } else if (scan_type == ScanType.ROLL_SINGLE_FINGER) {
            scan_type_str = "ROLL_SINGLE_FINGER";
        }

        bundle.putString("ScanType", scan_type_str);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void grabFingerprint(ScanType scan_type, OnFingerprintGrabbedWSQListener listener) {
        // Selects the WSQ callback, which also receives the WSQ file path and NFIQ score from the
        // reply.
        wsq_fingerprint_listener = listener;
        fingerprint_grabbed_listener = null;
        fingerprint_grabbed_full_listener = null;

        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        String scan_type_str = "SINGLE_FINGER";

        if (scan_type == ScanType.TWO_FINGERS) {
            scan_type_str = "TWO_FINGERS";
        } else if (scan_type == ScanType.TWO_FINGERS_SPLIT) {
            scan_type_str = "TWO_FINGERS_SPLIT";
        } else if (scan_type == ScanType.ROLL_SINGLE_FINGER) {
            scan_type_str = "ROLL_SINGLE_FINGER";
        }

        bundle.putString("ScanType", scan_type_str);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void closeFingerprintReader() {
        // The reply, code 36, goes to whichever fingerprint listener the last grabFingerprint call
        // left set, and that listener stays set afterwards.
        Message msg = Message.obtain(null, 36, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void convertFmdToCcf(byte[] fmdTemplate, Biometrics.OnFmdToCcfConversionListener listener) {
        // The reply, code 43, carries the converted template under BC_FMD_TO_CCF_OUTPUT.
        onFmdToCcfConversionListener = listener;
        Message message = Message.obtain(null, 43);
        Bundle bundle = new Bundle();
        bundle.putByteArray("BC_FMD_TO_CCF_INPUT", fmdTemplate);
        message.setData(bundle);
        sendMessageToService(message);
    }

    public void convertCcfToFmd(byte[] ccfTemplate, Biometrics.OnCcfToFmdConverionListener listener) {
        // The reply, code 44, carries the converted template under BC_CCF_TO_FMD_OUTPUT.
        onCcfToFmdConverionListener = listener;
        Message message = Message.obtain(null, 44);
        Bundle bundle = new Bundle();
        bundle.putByteArray("BC_CCF_TO_FMD_INPUT", ccfTemplate);
        message.setData(bundle);
        sendMessageToService(message);
    }

    /**
     * Starts an iris capture for the selected eyes.
     */
    public void captureIrises(EyeSelection eye_selection, OnIrisesCapturedListener listener) {
        // The listener receives both the capture reply (code 5) and the close reply (code 41) from
        // closeIrisScanner.
        irises_captured_listener = listener;
        Log.d(TAG, "BiometricsManager::captureIrises");

        Message msg = Message.obtain(null, 5, 0, 0);
        Bundle bundle = new Bundle();
        // Only LEFT_EYE and RIGHT_EYE are mapped; any other selection, including null, is sent as
        // "BOTH_EYES".
        String eye_selection_str = "BOTH_EYES";

        if (eye_selection == EyeSelection.LEFT_EYE) {
            eye_selection_str = "LEFT_EYE";
        } else if (eye_selection == EyeSelection.RIGHT_EYE) {
            eye_selection_str = "RIGHT_EYE";
        }

        bundle.putString("EyeSelection", eye_selection_str);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void closeIrisScanner() {
        Message msg = Message.obtain(null, 41, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void getFingerQuality(Bitmap bitmap, Biometrics.OnGetFingerQualityListener listener) {
        // The Bitmap goes to the device service as a Parcelable, and the reply delivers a single
        // NFIQ integer through getFingerQualityResult.
        get_finger_quality_listener = listener;
        Message msg = Message.obtain(null, 9, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("FP_BITMAP", bitmap);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void getFingerQuality(String filePath, Biometrics.OnFingerQualityListener listener) {
        old_finger_quality_listener = listener;
        Message msg;

        msg = Message.obtain(null, 9, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("FP_FILEPATH", filePath);
        msg.setData(bundle);
        // The send result is ignored, so if the algorithms service is not connected this listener
        // is never called.
        sendMessageToAlgorithms(msg);
    }

    /**
     * Converts the input image to JPEG output with the given quality.
     */
    public void convertToJpeg(String input_pathname, int quality, OnConvertToJpegListener listener) {
        // With a null listener nothing is sent, since there would be nowhere to deliver the
        // result.
        if (listener == null) {
            return;
        }

        convert_to_jpeg_listener = listener;
        Message msg = Message.obtain(null, 14, 0, 0);
        Bundle bundle = new Bundle();

        // The input path travels under the key FACE_PNG, and convertToJpegResult reads the output
        // path from the same key in the reply.
        bundle.putString("FACE_PNG", input_pathname);
        bundle.putInt("FACE_QUALITY", quality);

        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void enableFileAccessOverUsb(boolean enable) {
        // Fire-and-forget: code 15 has no listener and no reply case.
        Message msg = Message.obtain(null, 15, 0, 0);
        Bundle bundle = new Bundle();

        bundle.putBoolean("USB_FILE_ACCESS", enable);

        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void convertToFmd(Bitmap inputBitmapImage, FmdFormat format, OnConvertToFmdListener listener) {
        // Both convertToFmd overloads send code 16 and share convert_to_fmd_listener; the service
        // tells them apart by whether FP_BITMAP or WSQ_ARRAY is present.
        convert_to_fmd_listener = listener;
        Log.d(TAG, "convertToFmd");
        Message msg = Message.obtain(null, 16, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("FP_BITMAP", inputBitmapImage);
        bundle.putString("FP_FORMAT", fmdFormatToString(format));
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void convertToFmd(byte[] wsqArray, FmdFormat format, Biometrics.OnConvertToFmdListener listener) {
        Log.d(TAG, "convertToFmd(WSQ BYTE ARRAY)");
        convert_to_fmd_listener = listener;

        Log.d(TAG, "creating message to send to C-Service");
        Message msg = Message.obtain(null, 16, 0, 0);
        Bundle bundle = new Bundle();
        Log.d(TAG, "adding wsq array to bundle");
        // Takes WSQ-compressed bytes in place of a Bitmap; the FMD template comes back under
        // FMD_DATA_1.
        bundle.putByteArray("WSQ_ARRAY", wsqArray);
        bundle.putString("FP_FORMAT", fmdFormatToString(format));
        msg.setData(bundle);
        sendMessageToService(msg);

    }

    public void compareFmd(byte[] fmd1, byte[] fmd2, FmdFormat format, OnCompareFmdListener listener) {
        // Both templates must be in the named format; the reply delivers a score read by
        // compareFmdResult.
        compare_fmd_listener = listener;
        Message msg = Message.obtain(null, 17, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putByteArray("FMD_DATA_1", fmd1);
        bundle.putByteArray("FMD_DATA_2", fmd2);
        bundle.putString("FP_FORMAT", fmdFormatToString(format));
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Maps the enum to the string the service expects; null or any unlisted format falls back to
     * "ANSI_378_2004".
     */
    private String fmdFormatToString(FmdFormat format) {
        String fmd_format = "ANSI_378_2004";

        if (format == FmdFormat.ANSI_378_2004) {
            fmd_format = "ANSI_378_2004";
        } else if (format == FmdFormat.ISO_19794_2_2005) {
            fmd_format = "ISO_19794_2_2005";
        }

        return fmd_format;
    }

    public void readMRZ(OnMrzReadListener listener) {
        Log.d(TAG, "Biometrics Manager : readMRZ()");
        // Also replaces any listener set through registerMrzReadListener, since both use the same
        // field.
        mrz_read_listener = listener;
        Message msg = Message.obtain(null, 26, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void openMRZ(MRZStatusListener listener) {
        // This listener gets the open reply (code 30) and the close reply (code 31), and
        // onCloseNotification reports screen or system shutdowns to it.
        mrzReaderStatusListener = listener;
        Message msg = Message.obtain(null, 30, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void closeMRZ() {
        // The close reply clears mrzReaderStatusListener after notifying it.
        Message msg = Message.obtain(null, 31, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void setPreferences(String key, String value, PreferencesListener listener) {
        // The reply echoes key and value back, so one listener can handle replies for several
        // keys.
        preferencesListener = listener;
        Message msg = Message.obtain(null, 29, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("PREFERENCES_KEY", key);
        bundle.putString("PREFERENCES_VALUE", value);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void getPreferences(String key, PreferencesListener listener) {
        // Replaces any listener still waiting for a setPreferences reply, because both methods
        // share the field.
        preferencesListener = listener;
        Message msg = Message.obtain(null, 28, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("PREFERENCES_KEY", key);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void ePassportOpenCommand(EpassportReaderStatusListner epReaderStatusListner) {
        // The listener gets both the open and close replies; unlike the card reader path, the
        // close reply does not clear it.
        this.epReaderStatusListner = epReaderStatusListner;
        Message msg = Message.obtain(null, 32, 0, 0);
        sendMessageToService(msg);
    }

    public void ePassportCloseCommand() {
        Message msg = Message.obtain(null, 34, 0, 0);
        sendMessageToService(msg);
    }

    public void ePassportCommand(ApduCommand apdu_command, boolean protocol_t0_t1, OnEpassportCommandListener listener) {
        // Mirrors cardCommand: the reply, code 33, is decoded the same way by
        // ePassportCommandResult.
        epCommandListener = listener;
        Message msg = Message.obtain(null, 33, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("APDU", apdu_command);
        bundle.putBoolean("PROTOCOL_T0_T1", protocol_t0_t1);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Requests reading of an ICAO document using the given access data.
     */
    public void readICAODocument(String dateOfBirth, String documentNumber, String expiration,
                                 ICAODocumentListener icaoDocumentReaderListener) {
        // The listener stays set because onICAOReaderRead receives several code 39 replies per
        // read: progress steps and then a final OK or FAIL.
        Log.d(TAG, "readICAODocument");
        this.icaoDocumentReaderListener = icaoDocumentReaderListener;

        Message msg = Message.obtain(null, 39, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("DOCUMENT_NUMBER", documentNumber);
        bundle.putString("EXPIRATION", expiration);
        bundle.putString("DATE_OF_BIRTH", dateOfBirth);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void checkAlgorithmLicenses(OnCheckAlgorithmLicensesListener listener) {
        // Goes to the algorithms service; if it is not connected no message is sent and the
        // listener is never called.
        check_algorithm_licenses_listener = listener;
        Message msg = Message.obtain(null, 13, 0, 0);
        sendMessageToAlgorithms(msg);
    }

    /**
     * Converts the input fingerprint image file to WSQ with the given bitrate.
     */
    public void convertToWsq(String input_pathname, float bitrate, OnConvertToWsqListener listener) {
        // The listener is stored before the bitrate check so that an out-of-range value can be
        // reported to it synchronously.
        convert_to_wsq_listener = listener;

        // Check the validity of bitrate pass to convertToWsq
        if ((bitrate < 0.00f) || (bitrate > 1.00f)) {
            Log.d(TAG, "convertToWsq - bitrate " + String.valueOf(bitrate) + " failed");
            convert_to_wsq_listener.onConvertToWsq(ResultCode.FAIL, null);
            return;
        }

        Log.d(TAG, "convertToWsq - bitrate " + String.valueOf(bitrate));
        Message msg = Message.obtain(null, 6, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("FP_FILEPATH", input_pathname);
        bundle.putFloat("WSQ_BITRATE", bitrate);
        msg.setData(bundle);
        sendMessageToService(msg);
    }


    /**
     * Decompresses a WSQ file; the result is returned as a byte array.
     */
    public void decompressWsq(String input_pathname, OnDecompressWsqListener listener) {
        // The reply, code 48, carries the decompressed bytes under FP_ARRAY.
        onDecompressWsqListener = listener;

        Message msg = Message.obtain(null, 48, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("WSQ_FILEPATH", input_pathname);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    public void convertToKind7(String left_input_pathname, String right_input_pathname,
                               OnConvertToKind7Listener listener) {
        // Both iris paths go to the algorithms service; the reply carries output paths and
        // optional quality arrays per eye.
        convert_to_kind7_listener = listener;
        Message msg = Message.obtain(null, 7, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("IRIS_LEFT_FILEPATH", left_input_pathname);
        bundle.putString("IRIS_RIGHT_FILEPATH", right_input_pathname);
        msg.setData(bundle);
        sendMessageToAlgorithms(msg);
    }

    public void getFaceQuality(String input_pathname, OnGetFaceQualityListener listener) {
        // Goes to the algorithms service, and the reply's FACE_QUALITY double array becomes a
        // FaceQuality.
        get_face_quality_listener = listener;
        Message msg = Message.obtain(null, 8, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("FACE_FILEPATH", input_pathname);
        msg.setData(bundle);
        sendMessageToAlgorithms(msg);
    }

    public void enrollBiometric(String name, String gps, String fingerprintFileName, String leftIrisFileName,
                                String rightIrisFileName, String faceFileName,
                                OnEnrollListener listener) {
        // Each file name is relative to the external storage root; for example "face.png" becomes
        // that root path followed by "/face.png".
        String prefix = Environment.getExternalStorageDirectory().getPath() + "/";
        enroll_listener = listener;
        Message msg;
        Bundle bundle;
        msg = Message.obtain(null, 20, 0, 0);
        bundle = new Bundle();
        bundle.putString("SUBJECT NAME", name);
        bundle.putString("GPS", gps);
        // Null file names are left out of the bundle, so a subject can be enrolled with any subset
        // of the four modalities.
        if (fingerprintFileName != null)
            bundle.putString("FP_FILEPATH", prefix + fingerprintFileName);
        if (leftIrisFileName != null)
            bundle.putString("IRIS_LEFT_FILEPATH", prefix + leftIrisFileName);
        if (rightIrisFileName != null)
            bundle.putString("IRIS_RIGHT_FILEPATH", prefix + rightIrisFileName);
        if (faceFileName != null)
            bundle.putString("FACE_FILEPATH", prefix + faceFileName);
        msg.setData(bundle);
        // The send result is ignored, so when the algorithms service is not connected
        // enroll_listener is never called.
        sendMessageToAlgorithms(msg);
    }

    public void matchBiometric(String fingerprintFileName, String leftIrisFileName, String rightIrisFileName,
                               String faceFileName, OnMatchListener listener) {
        // Uses the same external storage prefix as enrollBiometric for all four file names.
        String prefix = Environment.getExternalStorageDirectory().getPath() + "/";
        match_listener = listener;
        Message msg;
        Bundle bundle;
        msg = Message.obtain(null, 21, 0, 0);
        bundle = new Bundle();

        bundle.putString("FP_FILEPATH", prefix + fingerprintFileName);
        bundle.putString("IRIS_LEFT_FILEPATH", prefix + leftIrisFileName);
        bundle.putString("IRIS_RIGHT_FILEPATH", prefix + rightIrisFileName);
        bundle.putString("FACE_FILEPATH", prefix + faceFileName);
        msg.setData(bundle);
        // When the algorithms service is not connected the listener is called at once, with 2 as
        // the raw int result code, the same int form matchResult forwards from arg1.
        if (!sendMessageToAlgorithms(msg)) {
            match_listener.onMatch(2, null, 0L, null, 0, 0, 0, null);
        }
    }

    /**
     * Set and cleared only by service_connection for the algorithms package; null means requests
     * to that service fail immediately.
     */
    private Messenger algorithms_messenger;

    /**
     * Handler's no-argument constructor binds to the current thread's Looper, so this manager must
     * be constructed on a thread that has one, and every async reply runs on that thread.
     */
    private final Handler handler = new IncomingHandler(this);

    /**
     * Passed as replyTo on every asynchronous request to either service.
     */
    private final Messenger local_messenger = new Messenger(handler);

    /**
     * Non-null only while the device service is connected; the send methods and
     * initializeBiometrics use it as the connection test.
     */
    private Messenger remote_messenger;

    /**
     * Static, so it holds no implicit reference to the manager; the WeakReference lets the manager
     * be collected even while the Messenger built on this handler is still reachable.
     */
    private static class IncomingHandler extends Handler {

        private final WeakReference<BiometricsManager> outer;

        IncomingHandler(BiometricsManager service) {
            outer = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.d(TAG, "BiometricsManager:: Got NULL message");
            } else if (outer.get() != null) {
                outer.get().handleMessage(msg);
            } else {
                Log.d(TAG, "BiometricsManager:: BiometricsManager is NULL");
            }
        }
    }


    /**
     * Gives sync replies their own looper, so a caller blocked in cardCommandSync, even on the
     * main thread, does not stop the reply that releases its latch from being handled.
     */
    private static class SyncLooperThread extends Thread {
        private final WeakReference<BiometricsManager> outer;
        /**
         * Created inside run on the looper thread, so it stays null until that thread has called
         * Looper.prepare and built the handler.
         */
        private Handler mSyncHandler = null;

        private Handler getSyncHandler() {
            return mSyncHandler;
        }

        SyncLooperThread(BiometricsManager biometricsManager) {
            outer = new WeakReference<>(biometricsManager);
        }

        @Override
        public void run() {
            Looper.prepare();
            // Created after Looper.prepare on this thread, so handleMessage, and with it
            // onCardSyncCommandResult, runs on this thread.
            mSyncHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null) {
                        Log.d(TAG, "SyncLooperThread:: Got NULL message");
                    } else {
                        outer.get().handleSyncMessage(msg);
                    }
                }
            };
            // Processes sync replies on this thread until its looper quits.
            Looper.loop();
        }
    }

    /**
     * Initialized as a field before the constructor bodies run, so they can start it.
     */
    private SyncLooperThread syncLooper = new SyncLooperThread(this);

    /**
     * One connection object serves both bindings; each callback branches on the package name of
     * the connected service.
     */
    private ServiceConnection service_connection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected - " + className.getClassName() + ", " + className.getPackageName());
            // A connection to the algorithms service only records its messenger; no message is
            // sent and no flag changes.
            if (className.getPackageName().equals("com.zalrafen.algorithms")) {
                algorithms_messenger = new Messenger(service);
            } else {
                // The device service counts as initialized from here, before any configuration
                // reply has arrived.
                biometrics_initialized = true;
                remote_messenger = new Messenger(service);
                Message msg;
                // A parked request is sent in place of the configuration request, so in that case
                // no configuration reply follows and the init listener is not called on this
                // connection.
                if (delayed_msg != null) {
                    msg = delayed_msg;
                    delayed_msg = null;
                } else {
                    msg = Message.obtain(null, 1, 0, 0);
                }
                // remote_messenger is already set, so this send goes straight out, with replyTo
                // set to local_messenger.
                sendMessageToService(msg);
            }
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected - " + className.getClassName() + ", " + className.getPackageName());
            // Set for either service, so the next device request made while remote_messenger is
            // null will rebind both services.
            disconnected = true;
            if (className.getPackageName().equals("com.zalrafen.algorithms")) {
                algorithms_messenger = null;
            } else {
                remote_messenger = null;
            }
            // Any disconnect, including one of the algorithms service, reports the card reader as
            // closed with SYSTEM_OFF; the listener stays set.
            if (cardReaderStatusListener != null) {
                cardReaderStatusListener.onCardReaderClosed(ResultCode.OK, CloseReasonCode.SYSTEM_OFF);
            }
        }
    };

    /**
     * Copies the configuration reply into the capability fields; keys missing from the bundle give
     * false, null or 0 under Bundle's defaults.
     */
    private void getConfigurationResult(Message msg) {
        Bundle bundle = msg.getData();
        version_name = bundle.getString("VERSION_NAME");
        version_code = bundle.getInt("VERSION_CODE");
        device_id = bundle.getString("DEVICE_ID");
        product_name = bundle.getString("PRODUCT_NAME");
        has_card_reader = bundle.getBoolean("CARD_READER");
        has_fingerprint_scanner = bundle.getBoolean("FINGERPRINT_SCANNER");
        has_face_camera = bundle.getBoolean("FACE_CAMERA");
        has_usb_camera = bundle.getBoolean("USB_CAMERA");
        has_usb_file_access_enabling = bundle.getBoolean("USB_FILE_ACCESS");
        has_iris_scanner = bundle.getBoolean("IRIS_SCANNER");
        has_nfc_card = bundle.getBoolean("NFC_CARD");
        has_mrz_reader = bundle.getBoolean("MRZ_READER");

        String fp_type = bundle.getString("FINGERPRINT_SCANNER_TYPE");
        // Preset to NONE so that null or any unlisted scanner type string leaves it as NONE.
        fingerprint_scanner_type = FingerprintScannerType.NONE;

        if (fp_type == null) {
            fingerprint_scanner_type = FingerprintScannerType.NONE;
        } else if (fp_type.equals("FAP10")) {
            fingerprint_scanner_type = FingerprintScannerType.FAP10;
        } else if (fp_type.equals("FAP20")) {
            fingerprint_scanner_type = FingerprintScannerType.FAP20;
        } else if (fp_type.equals("FAP30")) {
            fingerprint_scanner_type = FingerprintScannerType.FAP30;
        } else if (fp_type.equals("FAP45")) {
            fingerprint_scanner_type = FingerprintScannerType.FAP45;
        }

        has_fmd_matcher = bundle.getBoolean("FMD_MATCHER");

        Log.d(TAG, "handleGetVersion - code: " + version_code + ", name: " + version_name);

        ResultCode result;
        // For example, a VERSION_CODE of 2 or a missing key (0) gives FAIL, while 3 or 5 gives OK;
        // the flags above are updated either way.
        if (version_code >= MINIMUM_VERSION_CODE)
            result = ResultCode.OK;
        else
            result = ResultCode.FAIL;

        // The third argument is the literal "1.03", equal to MINIMUM_VERSION_NAME.
        if (initialized_listener != null)
            initialized_listener.onInitialized(result, version_name, "1.03");
    }

    private void onPreferences(Message msg) {
        Log.d(TAG, "onPreferences");
        // Without a listener the reply is dropped before it is decoded.
        if (this.preferencesListener == null)
            return;

        ResultCode rc = getResultCode(msg);
        String key = null;
        String value = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            key = bundle.getString("PREFERENCES_KEY");
            value = bundle.getString("PREFERENCES_VALUE");
        }
        preferencesListener.onPreferences(rc, key, value);
    }

    private void onCardReaderOpenStatusResult(Message msg) {
        // The open reply only notifies the listener; it stays set for later close reports.
        if (cardReaderStatusListener != null) {
            ResultCode rc = getResultCode(msg);
            cardReaderStatusListener.onCardReaderOpen(rc);
        }
    }

    private void cardCommandResult(Message msg) {
        Log.d(TAG, "cardCommandResult");

        // The listener stays set after the callback, so the next cardCommand reply reaches it too
        // unless another call replaces it.
        if (card_command_listener == null || msg == null)
            return;

        ResultCode rc = getResultCode(msg);
        byte[] data = null;
        // The status words stay 0 when the reply has no bundle or lacks sw1 or sw2, since getByte
        // also returns 0 for a missing key.
        byte sw1 = 0;
        byte sw2 = 0;
        String status_string;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            data = bundle.getByteArray("data");
            sw1 = bundle.getByte("sw1");
            sw2 = bundle.getByte("sw2");
        }

        if (rc == ResultCode.OK) {
            if (data == null || data.length == 0) {
                status_string = new String("{no data}");
            } else {
                status_string = new String("data.length");
            }
        } else {
            Log.d(TAG, "cardCommandResult: " + rc.name());
        }

        card_command_listener.onCardCommandComplete(rc, sw1, sw2, data);
    }

    /**
     * Pushed by the service when the card state changes; the card's ATR string and the previous
     * and current status ints are passed on unchanged.
     */
    private void cardStatusChangeResult(Message msg) {
        Log.d(TAG, "cardStatusChangeResult");
        ResultCode resultCode = getResultCode(msg);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String ATR = bundle.getString("CARD_ATR");
            int prevStatus = bundle.getInt("CARD_PREVIOUS_STATUS");
            int currentStatus = bundle.getInt("CARD_CURRENT_STATUS");
            Log.d(TAG, "prevStatus " + prevStatus + " currentStatus " + currentStatus);
            onCardStatusChanged(ATR, prevStatus, currentStatus);
        } else {
            Log.d(TAG, "bundle is null");
        }

    }

    private void onCardStatusChanged(String ATR, int prevState, int currentState) {
        if (card_status_listener != null) {
            Log.d(TAG, "Invoking the registered card status change listener");
            card_status_listener.onCardStatusChange(ATR, prevState, currentState);
        } else {
            Log.d(TAG, "Card status changed no listener registered.");
        }
    }

    private void onCardCloseStusResult(Message msg) {
        if (cardReaderStatusListener != null) {
            ResultCode resultCode = getResultCode(msg);
            CloseReasonCode reasonCode = getReasonCode(msg);
            cardReaderStatusListener.onCardReaderClosed(resultCode, reasonCode);
            // Cleared after notifying it, so later close events from onCloseNotification or a
            // disconnect do not reach this reader session.
            this.cardReaderStatusListener = null;
        }
    }

    private void grabFingerprintResult(Message msg) {
        Log.v(TAG, "grabFingerprintResult");

        // Replies with no listener in any of the three slots are logged and dropped.
        if ((this.fingerprint_grabbed_listener == null) && (this.fingerprint_grabbed_full_listener == null)
                && (this.wsq_fingerprint_listener == null)) {
            Log.e(TAG, "grabFingerprintResult: No Listener available");
            return;
        }

        ResultCode rc = getResultCode(msg);
        String hint = null;
        Bitmap bm = null;
        byte[] iso = null;
        String filepath = null;
        String filepath_wsq = null;
        Boolean twoFingerScan = false;
        int nfiqScore = -1;

        // For full two fingers
        Bitmap bm_finger1 = null;
        Bitmap bm_finger2 = null;
        byte[] iso_finger1 = null;
        byte[] iso_finger2 = null;
        String filepath_finger1 = null;
        String filepath_finger2 = null;

        Bundle bundle = msg.getData();
        if (bundle != null) {
            hint = bundle.getString("FP_HINT");
            bm = bundle.getParcelable("FP_BITMAP");
            bm_finger1 = bundle.getParcelable("FP_BITMAP_FINGER1");
            bm_finger2 = bundle.getParcelable("FP_BITMAP_FINGER2");

            iso = bundle.getByteArray("FP_ISO");
            iso_finger1 = bundle.getByteArray("FP_ISO_FINGER1");
            iso_finger2 = bundle.getByteArray("FP_ISO_FINGER2");

            filepath = bundle.getString("FP_FILEPATH");
            filepath_finger1 = bundle.getString("FP_FINGER1_FILEPATH");
            filepath_finger2 = bundle.getString("FP_FINGER2_FILEPATH");

            filepath_wsq = bundle.getString("WSQ_FILEPATH");
            // getInt returns 0 for a missing key, so -1 survives only when the reply has no bundle
            // at all.
            nfiqScore = bundle.getInt("NFIQ_SCORE_DATA");
            String type = bundle.getString("TWO_FINGERS_SPLIT");
            if (type != null) {
                twoFingerScan = true;
            }
        }

        // grabFingerprint leaves at most one of these three slots set, so exactly one callback
        // runs per reply, and the slot stays set for later replies.
        if (this.fingerprint_grabbed_full_listener != null) {
            this.fingerprint_grabbed_full_listener.onFingerprintGrabbed(rc, bm, bm_finger1, bm_finger2, iso, iso_finger1,
                    iso_finger2, filepath, filepath_finger1, filepath_finger2, hint);
        }

        if (this.fingerprint_grabbed_listener != null) {
            this.fingerprint_grabbed_listener.onFingerprintGrabbed(rc, bm, iso, filepath, hint);
        }

        if (this.wsq_fingerprint_listener != null) {
            this.wsq_fingerprint_listener.onFingerprintGrabbed(rc, bm, iso, filepath, filepath_wsq, hint, nfiqScore);
        }

    }

    /**
     * Notifies whichever fingerprint listener is set with the close result and the reason decoded
     * from arg2; the listeners stay set afterwards.
     */
    private void onFingerprintCloseStusResult(Message msg) {
        Log.d(TAG, "onFingerprintCloseStusResult");
        ResultCode resultCode = getResultCode(msg);
        CloseReasonCode reasonCode = getReasonCode(msg);
        if (this.fingerprint_grabbed_full_listener != null) {
            this.fingerprint_grabbed_full_listener.onCloseFingerprintReader(resultCode, reasonCode);
            Log.d(TAG, "onFingerprintCloseStusResult. Setting fingerprint_grabbed_full_listener to null");
        }

        if (this.fingerprint_grabbed_listener != null) {
            this.fingerprint_grabbed_listener.onCloseFingerprintReader(resultCode, reasonCode);
            Log.d(TAG, "onFingerprintCloseStusResult. Setting fingerprint_grabbed_listener to null");
        }

        if (this.wsq_fingerprint_listener != null) {
            this.wsq_fingerprint_listener.onCloseFingerprintReader(resultCode, reasonCode);
            Log.d(TAG, "onFingerprintCloseStusResult. Setting wsq_fingerprint_listener to null");
        }

    }

    private void captureIrisesResult(Message msg) {
        Log.v(TAG, "captureIrisesResult");

        // The listener stays set after this, so it can also receive the later close reply from
        // closeIrisScanner.
        if (irises_captured_listener == null)
            return;

        ResultCode rc = getResultCode(msg);
        String status = null;
        Bitmap left_bm = null;
        Bitmap right_bm = null;
        String left_filepath = null;
        String right_filepath = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            status = bundle.getString("IRIS_STATUS");
            left_bm = bundle.getParcelable("IRIS_LEFT_BITMAP");
            right_bm = bundle.getParcelable("IRIS_RIGHT_BITMAP");

            left_filepath = bundle.getString("IRIS_LEFT_FILEPATH");
            right_filepath = bundle.getString("IRIS_RIGHT_FILEPATH");
        }

        irises_captured_listener.onIrisesCaptured(rc, left_bm, right_bm, left_filepath, right_filepath, status);
    }

    /**
     * The reason comes from arg2 through getReasonCode, for example 95 gives TIMEDOUT;
     * irises_captured_listener stays set.
     */
    private void onIrisScannerCloseStatusResult(Message msg) {
        Log.d(TAG, "onIrisScannerCloseStatusResult");
        ResultCode resultCode = getResultCode(msg);
        CloseReasonCode reasonCode = getReasonCode(msg);
        if (this.irises_captured_listener != null) {
            this.irises_captured_listener.onCloseIrisScanner(resultCode, reasonCode);
            Log.d(TAG, "onIrisScannerCloseStatusResult. Setting irises_captured_listener to null");
        }

    }

    private void onMrzOpenStatusResult(Message msg) {
        // Reports the MRZ reader open result; the listener stays set until a close reply or
        // onCloseNotification.
        if (mrzReaderStatusListener != null) {
            ResultCode rc = getResultCode(msg);
            mrzReaderStatusListener.onMRZOpen(rc);
        }
    }


    /**
     * The NFC bytes and status hint are forwarded to the listener from ektpCardReadCommand, which
     * stays set for later reads.
     */
    private void grabNfcResult(Message msg) {
        ResultCode rc = getResultCode(msg);
        Log.d(TAG, "grabNfc result code is:" + rc);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            byte[] data = bundle.getByteArray("NFC_DATA");
            String hint = bundle.getString("NFC_STATUS_STRING");

            if (ektpCardReadListner != null) {
                ektpCardReadListner.OnEktpCardRead(rc, hint, data);
            }
        }
    }

    /**
     * Forwards up to four forms of the read: a status hint, raw bytes, raw text and parsed text,
     * each null when missing.
     */
    private void readMrzResult(Message msg) {
        Log.d(TAG, "readMrzResult");

        if (mrz_read_listener == null) {
            Log.d(TAG, "readMrzResult: no listener registered");
            return;
        }

        ResultCode rc = getResultCode(msg);
        String hint = null;
        byte[] rawData = null;
        String rawString = null;
        String parsedString = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            hint = bundle.getString("MRZ_STATUS_STRING");
            rawData = bundle.getByteArray("MRZ_DATA_RAW_BYTES");
            rawString = bundle.getString("MRZ_DATA_RAW_STRING");
            parsedString = bundle.getString("MRZ_DATA_PARSED_STRING");
        }

        mrz_read_listener.onMrzRead(rc, hint, rawData, rawString, parsedString);
    }

    /**
     * Pushed by the service when a document enters or leaves the MRZ reader; only the two status
     * ints are used.
     */
    private void mrzDocumentStatusChangeResult(Message msg) {
        Log.d(TAG, "mrzDocumentStatusChangeResult");
        getResultCode(msg);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            int prevStatus = bundle.getInt("MRZ_PREVIOUS_STATUS");
            int currentStatus = bundle.getInt("MRZ_CURRENT_STATUS");
            Log.d(TAG, "prevStatus " + prevStatus + " currentStatus " + currentStatus);
            onMrzDocumentStatusChanged(prevStatus, currentStatus);
        } else {
            Log.d(TAG, "bundle is null");
        }

    }

    /**
     * Only the listener from registerMrzDocumentStatusListener is called; without one the change
     * is logged and lost.
     */
    private void onMrzDocumentStatusChanged(int prevState, int currentState) {
        if (mrzDocumentStatusListner != null) {
            Log.d(TAG, "Invoking the registered card status change listener");
            mrzDocumentStatusListner.onMrzDocumentStatusChange(prevState, currentState);
        } else {
            Log.d(TAG, "Card status changed no listener registered.");
        }
    }

    /**
     * Forwards the status hint only when nfc_update_listener is set.
     */
    private void updateNfcResult(Message msg) {
        ResultCode rc = getResultCode(msg);
        Log.d(TAG, "updateNfcResult result code is:" + rc);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String hint = bundle.getString("NFC_STATUS_STRING");
            if (nfc_update_listener != null) {
                nfc_update_listener.onNfcUpdateStatus(rc, hint);
            }
        }
    }

    private void onMrzCloseStusResult(Message msg) {
        if (mrzReaderStatusListener != null) {
            ResultCode resultCode = getResultCode(msg);
            CloseReasonCode reasonCode = getReasonCode(msg);
            mrzReaderStatusListener.onMRZClose(resultCode, reasonCode);
            // Cleared after notifying it, so onCloseNotification does not report a second close
            // for the same session.
            this.mrzReaderStatusListener = null;
        }
    }

    private void onEpReaderOpenStatusResult(Message msg) {
        // Only the ePassport reader open result is forwarded; the listener is kept for the close
        // reply.
        if (epReaderStatusListner != null) {
            ResultCode rc = getResultCode(msg);
            epReaderStatusListner.onEpassportReaderOpen(rc);
        }
    }

    /**
     * Only the listener from registerEpassportCardStatusListener is called; without one the change
     * is logged and lost.
     */
    private void onEpassportCardStatusChanged(int prevState, int currentState) {
        if (ePassportCardStatusListener != null) {
            Log.d(TAG, "Invoking the registered epass status change listener");
            ePassportCardStatusListener.onEpassportCardStatusChange(prevState, currentState);
        } else {
            Log.d(TAG, "ePassport status changed no listener registered.");
        }
    }

    /**
     * Same decoding as cardCommandResult, but for ePassport APDU replies; the listener stays set
     * after the callback.
     */
    private void ePassportCommandResult(Message msg) {
        Log.d(TAG, "ePassportCommandResult");

        if (epCommandListener == null || msg == null)
            return;

        ResultCode rc = getResultCode(msg);
        byte[] data = null;
        byte sw1 = 0;
        byte sw2 = 0;
        String status_string;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            data = bundle.getByteArray("data");
            sw1 = bundle.getByte("sw1");
            sw2 = bundle.getByte("sw2");
        }

        if (rc == ResultCode.OK) {
            if (data == null || data.length == 0) {
                status_string = new String("{no data}");
            } else {
                status_string = new String("data.length=" + data.length);
            }
        } else {
            Log.d(TAG, "ePassportCommandResult: " + rc.name());
        }

        epCommandListener.onEpassportCommandComplete(rc, sw1, sw2, data);
    }

    /**
     * Reads the same MRZ_PREVIOUS_STATUS and MRZ_CURRENT_STATUS keys as
     * mrzDocumentStatusChangeResult but forwards the values to the ePassport card listener.
     */
    private void epassportCardChangeResult(Message msg) {
        Log.d(TAG, "epassportCardChangeResult");
        getResultCode(msg);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            int prevStatus = bundle.getInt("MRZ_PREVIOUS_STATUS");
            int currentStatus = bundle.getInt("MRZ_CURRENT_STATUS");
            Log.d(TAG, "epassportCardChangeResult: prevStatus " + prevStatus + " currentStatus " + currentStatus);
            onEpassportCardStatusChanged(prevStatus, currentStatus);
        } else {
            Log.d(TAG, "bundle is null");
        }
    }

    /**
     * Forwards the close result and reason; epReaderStatusListner is not cleared, unlike the card
     * and MRZ close handlers.
     */
    private void onEpReaderCloseStatusResult(Message msg) {
        if (epReaderStatusListner != null) {
            ResultCode resultCode = getResultCode(msg);
            CloseReasonCode reasonCode = getReasonCode(msg);
            epReaderStatusListner.onEpassportReaderClosed(resultCode, reasonCode);
        }
    }

    private void convertToJpegResult(Message msg) {
        if (convert_to_jpeg_listener == null)
            return;

        ResultCode rc = getResultCode(msg);
        String output_pathname = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            // The output path comes back under the same FACE_PNG key that carried the input path.
            output_pathname = bundle.getString("FACE_PNG");
        }

        convert_to_jpeg_listener.onConvertToJpeg(rc, output_pathname);
    }

    private void convertToFmdResult(Message msg) {
        Log.d(TAG, "convertToFmdResult");
        if (convert_to_fmd_listener == null)
            return;

        ResultCode rc = getResultCode(msg);
        byte[] fmd_data = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            // The converted template is read from FMD_DATA_1, the key compareFmd uses for its
            // first input.
            fmd_data = bundle.getByteArray("FMD_DATA_1");
        }
        convert_to_fmd_listener.onConvertToFmd(rc, fmd_data);
    }

    private void compareFmdResult(Message msg) {
        Log.d(TAG, "compareFmdResult");
        if (compare_fmd_listener == null) {
            return;
        }
        ResultCode rc = getResultCode(msg);
        // 1.0 survives only when the reply has no bundle; a bundle without FP_SCORE gives 0.0 from
        // getFloat's default.
        float score = 1.0f;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            score = bundle.getFloat("FP_SCORE");
        }

        compare_fmd_listener.onCompareFmd(rc, score);
    }

    private void getFingerQualityResult(Message msg) {
        Log.d(TAG, "getFingerQualityResult");

        // Serves both getFingerQuality overloads, the Bitmap one through the device service and
        // the file-path one through the algorithms service.
        if (this.get_finger_quality_listener == null && this.old_finger_quality_listener == null) {
            return;
        }

        ResultCode rc = getResultCode(msg);
        int nfiqScore = -1;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            // The same key is read as an int and as a string array; Bundle returns the default (0
            // or null) for the type the stored value is not, so only the matching form carries
            // data.
            nfiqScore = bundle.getInt("FINGER_QUALITY");

            String[] fq = bundle.getStringArray("FINGER_QUALITY");
            if (fq != null) {
                FingerQuality fingerQuality = FingerQuality.fromArray(fq);
                this.old_finger_quality_listener.onGetFingerQuality(rc, fingerQuality);
            }
        }

        if (this.get_finger_quality_listener != null) {
            this.get_finger_quality_listener.onGetFingerQuality(rc, nfiqScore);
        }
        Log.d(TAG, "Fingerprint Quality: " + nfiqScore);
    }

    /**
     * Reports a screen-off or system-off shutdown to the MRZ, card reader, basic fingerprint and
     * full fingerprint listeners, with OK and the reason, and clears each one it notifies.
     */
    private void onCloseNotification(CloseReasonCode reasonCode) {
        if (mrzReaderStatusListener != null) {
            mrzReaderStatusListener.onMRZClose(ResultCode.OK, reasonCode);
            mrzReaderStatusListener = null;
        }

        if (cardReaderStatusListener != null) {
            cardReaderStatusListener.onCardReaderClosed(ResultCode.OK, reasonCode);
            cardReaderStatusListener = null;
        }

        if (fingerprint_grabbed_listener != null) {
            fingerprint_grabbed_listener.onCloseFingerprintReader(ResultCode.OK, reasonCode);
            fingerprint_grabbed_listener = null;
        }

        if (fingerprint_grabbed_full_listener != null) {
            fingerprint_grabbed_full_listener.onCloseFingerprintReader(ResultCode.OK, reasonCode);
            fingerprint_grabbed_full_listener = null;
        }
    }

    private void onICAOReaderRead(Message msg) {
        Log.d(TAG, "onICAOReaderRead");
        if (this.icaoDocumentReaderListener == null) {
            return;
        }

        Bundle bundle = msg.getData();
        // Setting the class loader lets the bundle unparcel the SDK's own Parcelable types such as
        // PersonalData and MRZData.
        bundle.setClassLoader(this.context.getClassLoader());
        String dataType = bundle.getString("DATA_TYPE");
        Bitmap faceImage = null;
        PersonalData personalData = null;
        MRZData mrzData = null;
        DocumentData documentData = null;
        String stringData = null;

        if (dataType != null) {
            Log.d(TAG, "onICAOReaderRead, dataType=" + dataType);
            // DATA_TYPE is compared case-insensitively with simple class names, so for example
            // "mrzdata" fills mrzData; the other payload variables stay null.
            if (dataType.equalsIgnoreCase(Bitmap.class.getSimpleName())) {
                faceImage = (Bitmap) bundle.getParcelable("ICAO_DATA");
            }

            if (dataType.equalsIgnoreCase(PersonalData.class.getSimpleName())) {
                personalData = (PersonalData) bundle.getParcelable("ICAO_DATA");
            }

            if (dataType.equalsIgnoreCase(MRZData.class.getSimpleName())) {
                mrzData = (MRZData) bundle.getParcelable("ICAO_DATA");
            }

            if (dataType.equalsIgnoreCase(DocumentData.class.getSimpleName())) {
                documentData = (DocumentData) bundle.getParcelable("ICAO_DATA");
            }

            if (dataType.equalsIgnoreCase(String.class.getSimpleName())) {
                stringData = bundle.getString("ICAO_DATA");
            }

        }

        String hint = bundle.getString("ICAO_STATUS_STRING");

        if (bundle != null) {
            // Here arg1 is a read step, not a result for getResultCode: for example 6 reports
            // DGI_1 with mrzData, 2 reports FAIL with the hint, and unknown values send nothing.
            switch (msg.arg1) {
                case 1:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.OK,
                            ICAOReadIntermediateCode.NONE, null, null);
                    break;
                case 2:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.FAIL,
                            ICAOReadIntermediateCode.NONE, hint, null);
                    break;
                case 3:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.NONE, null, null);
                    break;
                case 4:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.CAN_READ, hint, stringData);
                    break;
                case 5:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.BAC_DONE, hint, stringData);
                    break;
                case 6:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.DGI_1, hint, mrzData);
                    break;
                case 7:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.DGI_2, hint, faceImage);
                    break;
                case 8:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.DGI_11, hint, personalData);
                    break;
                case 9:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.DGI_12, hint, documentData);
                    break;
                case 10:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.DGI_3, hint, stringData);
                    break;
                case 11:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.DGI_7, hint, faceImage);
                    break;
                case 12:
                    this.icaoDocumentReaderListener.onICAODocumentRead(ResultCode.INTERMEDIATE,
                            ICAOReadIntermediateCode.EAC, hint, stringData);
                    break;
                default:
                    break;
            }
        } else {
            Log.d(TAG, "bundle is null");
        }
    }

    /**
     * The result and CCF output are read before the listener check, so a reply with no listener is
     * decoded and then dropped.
     */
    private void onBcFmdToCcfConversion(Message msg) {
        ResultCode rc = getResultCode(msg);
        Bundle bundle = msg.getData();
        byte[] ccfTemplate = bundle.getByteArray("BC_FMD_TO_CCF_OUTPUT");
        if (this.onFmdToCcfConversionListener != null) {
            this.onFmdToCcfConversionListener.onFmdToCcfConversion(rc, ccfTemplate);
        }
    }

    /**
     * Same as onBcFmdToCcfConversion, for the reverse direction.
     */
    private void onBcCcfToFmdConversion(Message msg) {
        ResultCode rc = getResultCode(msg);
        Bundle bundle = msg.getData();
        byte[] fmdTemplate = bundle.getByteArray("BC_CCF_TO_FMD_OUTPUT");
        if (this.onCcfToFmdConverionListener != null) {
            this.onCcfToFmdConverionListener.onCcfToFmdConversion(rc, fmdTemplate);
        }
    }

    /**
     * Only the decoded result code is forwarded; the reply carries no further data.
     */
    private void checkAlgorithmLicensesResult(Message msg) {
        Log.d(TAG, "checkAlgorithmLicensesResult");

        if (check_algorithm_licenses_listener == null)
            return;

        ResultCode rc = getResultCode(msg);

        check_algorithm_licenses_listener.onCheckAlgorithmLicenses(rc);
    }

    private void convertToWsqResult(Message msg) {
        Log.d(TAG, "convertWsqResult");
        if (convert_to_wsq_listener == null)
            return;

        ResultCode rc = getResultCode(msg);
        String wsq_path = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            // Missing WSQ_FILEPATH gives a null path alongside whatever result code arg1 carried.
            wsq_path = bundle.getString("WSQ_FILEPATH");
        }

        convert_to_wsq_listener.onConvertToWsq(rc, wsq_path);
    }

    private void onDecompressWsq(Message msg) {
        Log.d(TAG, "onDecompressWsq");

        if (onDecompressWsqListener == null) {
            return;
        }

        ResultCode rc = getResultCode(msg);
        byte[] originalData = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            // The decompressed image bytes come back under FP_ARRAY, or null if missing.
            originalData = bundle.getByteArray("FP_ARRAY");
        }

        onDecompressWsqListener.onDecompressWsq(rc, originalData);
    }

    private void convertToKind7Result(Message msg) {
        if (convert_to_kind7_listener == null)
            return;

        ResultCode rc = getResultCode(msg);
        String left_filepath = null;
        String right_filepath = null;
        IrisQuality left_quality = null;
        IrisQuality right_quality = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            left_filepath = bundle.getString("KIND7_LEFT_FILEPATH");
            right_filepath = bundle.getString("KIND7_RIGHT_FILEPATH");

            // Quality arrays are optional per eye; without one the matching IrisQuality stays null
            // while its file path may still be set.
            int[] lq = bundle.getIntArray("IRIS_QUALITY_LEFT");

            if (lq != null) {
                left_quality = IrisQuality.fromArray(lq);
            }

            int[] rq = bundle.getIntArray("IRIS_QUALITY_RIGHT");

            if (rq != null) {
                right_quality = IrisQuality.fromArray(rq);
            }
        }

        convert_to_kind7_listener.onConvertToKind7(rc, left_filepath, left_quality, right_filepath, right_quality);
    }

    private void getFaceQualityResult(Message msg) {
        Log.d(TAG, "getFaceQualityResult");

        if (get_face_quality_listener == null)
            return;

        ResultCode rc = getResultCode(msg);
        FaceQuality face_quality = null;
        Bundle bundle = msg.getData();

        if (bundle != null) {
            // FACE_QUALITY is converted by FaceQuality.fromArray only when present; otherwise the
            // listener gets null.
            double[] fq = bundle.getDoubleArray("FACE_QUALITY");

            if (fq != null) {
                face_quality = FaceQuality.fromArray(fq);
            }
        }

        get_face_quality_listener.onGetFaceQuality(rc, face_quality);
    }

    private void enrollResult(Message msg) {
        Log.d(TAG, "convertWsqResult");
        if (enroll_listener == null)
            return;

        // The raw arg1 int is forwarded, not a ResultCode from getResultCode.
        int rc = msg.arg1;
        String statusString = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            statusString = bundle.getString("STATUS STRING");
        }

        enroll_listener.onEnroll(rc, statusString);
    }

    private void matchResult(Message msg) {
        Log.d(TAG, "matchResult");

        if (match_listener == null)
            return;

        int rc;
        long id = 0;
        String name = null;
        String gps = null;
        int fpMatch = 0;
        int irisMatch = 0;
        int faceMatch = 0;
        String faceImage = null;

        // Like enrollResult, the raw arg1 is forwarded, the same int form matchBiometric uses when
        // it reports a send failure.
        rc = msg.arg1;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            // Each getter receives the current value as its default, so missing keys leave 0 or
            // null.
            id = bundle.getLong("SUBJECT ID", id);
            name = bundle.getString("SUBJECT NAME", name);
            gps = bundle.getString("GPS", gps);
            fpMatch = bundle.getInt("FPMATCH", fpMatch);
            irisMatch = bundle.getInt("IRISMATCH", irisMatch);
            faceMatch = bundle.getInt("FACEMATCH", faceMatch);
            faceImage = bundle.getString("FACEIMAGE", faceImage);
        }

        match_listener.onMatch(rc, name, id, gps, fpMatch, irisMatch, faceMatch, faceImage);
    }

    private ResultCode getResultCode(Message msg) {
        // Maps arg1 to ResultCode: for example 1 gives OK, 3 gives INTERMEDIATE, and 0, 2 or any
        // other value gives FAIL.
        int service_result = msg.arg1;

        if (service_result == 1) {
            return ResultCode.OK;
        } else if (service_result == 3) {
            return ResultCode.INTERMEDIATE;
        } else {
            return ResultCode.FAIL;
        }
    }

    private CloseReasonCode getReasonCode(Message msg) {
        // Maps arg2 to a close reason: 96, 97 and 95 have their own values, and any other, such as
        // 0, gives NORMAL.
        switch (msg.arg2) {
            case 96:
                return CloseReasonCode.SCREEN_OFF;
            case 97:
                return CloseReasonCode.SYSTEM_OFF;
            case 95:
                return CloseReasonCode.TIMEDOUT;
            default:
                return CloseReasonCode.NORMAL;
        }
    }

    /**
     * Runs on the sync looper thread; it stores the response before counting down, so the thread
     * released from await in cardCommandSync reads it.
     */
    private void onCardSyncCommandResult(Message msg) {
        Log.d(TAG, "onCardSyncCommandResult");
        byte[] data = null;
        byte sw1 = 0;
        byte sw2 = 0;
        ResultCode resultCode = getResultCode(msg);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            data = bundle.getByteArray("data");
            sw1 = bundle.getByte("sw1");
            sw2 = bundle.getByte("sw2");
            if (data != null) {
                Log.d(TAG, "Received data from card sync command " + data + " of length "
                        + data.length);
            } else {
                Log.d(TAG, "Received data from card sync command as null");
            }
        } else {
            Log.e(TAG, "Received null bundle from card sync command");
        }
        // A response object is built even when the bundle is missing, with zero status words and
        // null data.
        cardSyncResponseData = new CardCommandResponse(sw1, sw2, data, resultCode);
        // The latch is released at most once; a second reply for the same latch only overwrites
        // cardSyncResponseData.
        if (cardSyncResponse != null && cardSyncResponse.getCount() > 0) {
            Log.i(TAG, "Counting down cardSyncResponse");
            cardSyncResponse.countDown();
        } else {
            Log.i(TAG, "cardSyncResponse count is < 0, can't count down further");
        }
    }

    private void handleSyncMessage(Message msg) {
        // Only code 47 is expected on the sync looper, since only cardCommandSync sends with this
        // thread's handler as replyTo.
        switch (msg.what) {
            default:
                Log.i(TAG, "Received unknown sync message, and the message is: " + msg.what);
                break;
            case 47:
                Log.d(TAG, "Got sync CARD_SYNC_COMMAND message");
                onCardSyncCommandResult(msg);
                break;
        }
    }

    /**
     * Assigned by both constructors and used for starting, binding, unbinding and stopping
     * services and for the ICAO bundle class loader.
     */
    private Context context;
}
