package com.zalrafen.biometrics;

import android.graphics.Bitmap;

/**
 * <p><b>Info</b></p>
 * Biometrics is an abstraction providing ease of use to the Biometrics SDK.
 * <p>
 * Note that most methods use callbacks. Implement the relevant interfaces in your
 * application to handle results.
 */
public interface Biometrics {

    /**
     * Callback for {@link #initializeBiometrics(OnInitializedListener)}.
     */
    public interface OnInitializedListener{
        void onInitialized(ResultCode resultCode, String msg, String data);
    }

    /**
     * Deinitializes SDK
     */
    void finalizeBiometrics(boolean cancel);

    /**
     * <p><b>Info</b></p>
     * Initializes the devices/software after {@link Biometrics} object is created.
     *
     * @param listener OnInitializedListener to handle results
     */
    void initializeBiometrics(OnInitializedListener listener);

    /**
     * Sets preferences for SDK.
     *
     * @param key         preference key
     * @param value       preference value
     * @param setListener lists for set success or not
     */
    void setPreferences(String key, String value, PreferencesListener setListener);

    /**
     * Gets preferences for SDK.
     *
     * @param key         preference key
     * @param getListener gives success or not, and value if successful
     */
    void getPreferences(String key, PreferencesListener getListener);

    /*
     *  <p>SDK callback for preference setting</p>
     *
     */
    public interface PreferencesListener{
        void onPreferences(ResultCode code, String key, String value);
    }


    String getSDKVersion();

    String getProductName();

    enum FingerprintScannerType {
        NONE,
        FAP10,
        FAP45,
        FAP30,
        FAP20,

    }

    /**
     * Check if device has MRZ reader
     * @return true if it does, else false.
     */
    boolean hasMrzReader();

    /**
     * <p><b>Info</b></p>
     * Type of the Fingerprint Scanner built into the device.
     */
    FingerprintScannerType getFingerprintScannerType();

    /**
     * <p><b>Info</b></p>
     * Check if device has Fingerprint Scanner.
     *
     * @return true if it has fingerprint scanner, else false.
     */
    boolean hasFingerprintScanner();

    /**
     * <p><b>Info</b></p>
     * Check if device has Fingerprint Matcher (on board).
     *
     * @return true if it has fingerprint Matcher, else false.
     */
    boolean hasFmdMatcher();

    /**
     * <p><b>Info</b></p>
     * Check if device has Iris Scanner.
     *
     * @return true if it has iris scanner, else false.
     */
    boolean hasIrisScanner();

    /**
     * <p><b>Info</b></p>
     * Check if device has NFC hardware.
     *
     * @return true if it has an NFC chip, else false.
     */
    boolean hasNfcCard();

    /**
     * <p><b>Info</b></p>
     * Check if device has Card Reader. Card reader could be a contactless one (NFC),
     * or a contact based one.
     *
     * @return true if it has a card reader, else false.
     */
    boolean hasCardReader();

    /**
     * <p><b>Info</b></p>
     * Check if device has a Camera meant for fingerprint capture.
     *
     * @return true if it has such a Camera, else false.
     */
    boolean hasUsbCamera();

    /**
     * Check if device supports enabling file access over USB.
     *
     * @return true if it does, else false.
     */
    boolean hasUsbFileAccessEnabling();

    /**
     * Gets device ID as a human readable string.
     *
     * @return Human readable string with the serial number of the device.
     */
    String getDeviceId_2();


    /**
     * Enables or disables file access over USB.
     *
     * @param flag if true, give access to device, false then disable it.
     */
    void enableFileAccessOverUsb(boolean flag);


    /**
     * Returns the version of the device libraries.
     */
    String getDeviceLibraryVersion();


    /**
     * Checks the licenses of the algorithms.
     */
    void checkAlgorithmLicenses(OnCheckAlgorithmLicensesListener listener);

    interface OnCheckAlgorithmLicensesListener {
        /**
         * @param resultCode {@link ResultCode} status of check.
         *                   ResultCode.OK if was successful.
         */
        void onCheckAlgorithmLicenses(ResultCode resultCode);
    }

    /**
     * Switches the camera flash on or off.
     *
     * @param on true to switch the flash on, false to switch it off.
     * @return true if successful, else false.
     */
    boolean cameraFlashControl(boolean on);

    /**
     * Cancels a running capture.
     */
    void cancelCapture();

    // ***********************************************************************************
    // ***********************************************************************************
    // ***********************************************************************************
    // *************** MRZ SCANNING/READING **********************************************
    // ***********************************************************************************
    // ***********************************************************************************
    // ***********************************************************************************

    /**
     * MRZ stands for machine-readable zone - it is a set of machine-readable data
     * on an official identity document.
     */

    public interface OnMrzReadListener {
        /**
         * @param resultCode {@link ResultCode} of the read.
         * @param type       MRZ type.
         * @param mrzImage   returns an image object of the successfully scanned MRZ.
         * @param lines      comma separated array of MRZ lines (can be parsed).
         * @param error      in the case of FAIL, this contains the message.
         */
        void onMrzRead(ResultCode resultCode, String type, byte[] mrzImage, String lines,
                       String error);
    }

    /**
     * Callback for opening and closing of the MRZ reader.
     */
    public interface MRZStatusListener {

        /**
         * @param resultCode {@link ResultCode}.
         *                   For OK, it means MRZ device has been successfully opened and can be used.
         *                   For FAIL, it means MRZ device cannot be used.
         */
        void onMRZOpen(ResultCode resultCode);

        /**
         * Callback indicating the MRZ Scanner has been closed.
         *
         * @param resultCode  {@link ResultCode}. For OK, it means MRZ reader successfully closed, FAIL
         *                    if it fails
         * @param reasonCode {@link CloseReasonCode} Reason
         */
        void onMRZClose(ResultCode resultCode, CloseReasonCode reasonCode);
    }

    /**
     * To turn the MRZ scanner On.
     *
     * @param listener {@link MRZStatusListener } to determine if the scanner has been opened and ready to use or closed.
     */
    void openMRZ(MRZStatusListener listener);

    /**
     * This tells SDK to read MRZ.
     *
     * @param listener {@link OnMrzReadListener} Callback method for MRZ scan
     */
    void readMRZ(OnMrzReadListener listener);

    /**
     * Register a listener for MRZ reads.
     */
    void registerMrzReadListener(OnMrzReadListener listener);

    /**
     * To turn off MRZ scanner.
     */
    void closeMRZ();

    /**
     * NFC update listener
     */
    public interface OnNfcUpdateListener {
        /**
         * Callback for {@link #updateNfcStatus(OnNfcUpdateListener)}
         * @param result {@link ResultCode} of the update.
         * @param message containing broadcast or error (if any).
         */
        void onNfcUpdateStatus(ResultCode result, String message);
    }

    /**
     * Reports the update status of the NFC firmware.
     */
    void updateNfcStatus(OnNfcUpdateListener listener);

    /***
     * <p><b>Info</b></p>
     * It gives a callback method for capturing the irises.
     * <p><b>Prerequisites</b></p>
     * This call can only be made if Biometrics.hasIrisScanner() was successful.
     */

    public interface OnIrisesCapturedListener {
        /**
         * Callback indicating the Iris Scanner has been closed.
         *
         * @param resultCode  {@link ResultCode}. For OK, it means Iris Scanner reader has succesfully closed, FAIL if it fails
         * @param reasoncode {@link CloseReasonCode}reasons
         */
        void onCloseIrisScanner(ResultCode resultCode, CloseReasonCode reasoncode);

        /**
         * @param resultCode {@link ResultCode} of the capture
         * @param left       Bitmap left eye image
         * @param right      Bitmap right eye image
         * @param leftRec    left eye template
         * @param rightRec   right eye template
         * @param dataRec    additional iris data
         */

        void onIrisesCaptured(ResultCode resultCode, Bitmap left, Bitmap right,
                              String leftRec, String rightRec, String dataRec);
    }

    /**
     * Eyes to capture.
     */
    enum EyeSelection {
        BOTH_EYES,
        LEFT_EYE,
        RIGHT_EYE
    }

    /**
     * Capture Irises
     * @param side {@link EyeSelection}
     *             BOTH_EYES
     *             LEFT_EYE
     *             RIGHT_EYE
     * @param listener {@link OnIrisesCapturedListener }
     */
    void captureIrises(EyeSelection side, OnIrisesCapturedListener listener);

    /**
     * Closes the Iris Scanner.
     */
    void closeIrisScanner();

    /**
     * Grabs a fingerprint, reporting a WSQ image and its quality.
     *
     * @param scannerType the {@link ScanType} to perform.
     */
    void grabFingerprint(ScanType scannerType, OnFingerprintGrabbedWSQListener listener);

    /**
     * Grabs a fingerprint.
     *
     * @param scannerType the {@link ScanType} to perform.
     */
    void grabFingerprint(ScanType scannerType, OnFingerprintGrabbedListener listener);

    /**
     * Grabs a fingerprint, reporting all images and templates.
     *
     * @param scanType the {@link ScanType} to perform.
     */
    void grabFingerprint(ScanType scanType, OnFingerprintGrabbedFullListener listener);


    /**
     * Callback for {@link #grabFingerprint(ScanType, OnFingerprintGrabbedFullListener)}.
     */
    public interface OnFingerprintGrabbedFullListener {
        /**
         *
         * @param resultCode returns ResultCode.{OK, FAIL, INTERMEDIATE}
         * @param baImage a fingerprint image rendered into an Android {@link Bitmap}
         * @param slapImage a fingerprint four slapped image rendered into an Android {@link Bitmap}
         * @param thumpsImage a fingerprint two slapped image rendered into an Android {@link Bitmap}
         * @param baFpWsq byte array of the WSQ compressed image
         * @param ansiTemplate ANSI 378-2004 template
         * @param iso_19794Template ISO 19794_2_2005 template
         * @param wsq WSQ compressed fingerprint image
         * @param isoTemplate ISO formatted template
         * @param error if {@link ResultCode} is FAIL, this contains the error message.
         * @param nQuality quality of fingerprint
         */

        void onFingerprintGrabbed(ResultCode resultCode, Bitmap baImage, Bitmap slapImage, Bitmap thumpsImage, byte[] baFpWsq, byte[] ansiTemplate,byte[] iso_19794Template, String wsq, String isoTemplate, String error, String nQuality);

        /**
         * Callback indicating the fingerprint scanner has been closed.
         *
         * @param resultCode  {@link ResultCode}. For OK, it means Fingerprint reader successfully closed, FAIL
         *                    if it fails
         * @param reasonCode {@link CloseReasonCode Reason}
         */
        void onCloseFingerprintReader(ResultCode resultCode, CloseReasonCode reasonCode);
    }
    /**
     *
     * Enumerations of different finger print captures.
     *
     */
    enum ScanType {
        SINGLE_FINGER,
        TWO_FINGERS,
        ROLL_SINGLE_FINGER,
        TWO_FINGERS_SPLIT
    }

    /**
     *
     * Enumerations of different Fingers types.
     *
     */
    enum FingerPosition {
        UNKNOWN,
        RIGHT_THUMB,
        RIGHT_INDEX,
        RIGHT_MIDDLE,
        RIGHT_RING,
        RIGHT_PINKY,
        LEFT_THUMB,
        LEFT_INDEX,
        LEFT_MIDDLE,
        LEFT_RING,
        LEFT_PINKY
    }


    /**
     * Callback for {@link #grabFingerprint(ScanType, OnFingerprintGrabbedListener)}.
     */
    public interface OnFingerprintGrabbedListener {
        /**
         *
         * @param resultCode returns ResultCode.{OK, FAIL, INTERMEDIATE}
         * @param wI a fingerprint image rendered into an Android {@link Bitmap}
         * @param data byte array of the fingerprint image
         * @param wsq WSQ compressed fingerprint image
         * @param template fingerprint template
         */
        void onFingerprintGrabbed(ResultCode resultCode, Bitmap wI, byte[] data, String wsq, String template);


        /**
         * Callback indicating the fingerprint scanner has been closed.
         *
         * @param resultCode  {@link ResultCode}. For OK, it means Fingerprint reader successfully closed, FAIL
         *                    if it fails
         * @param reasonCode {@link CloseReasonCode Reason}
         */
        void onCloseFingerprintReader(ResultCode resultCode, CloseReasonCode reasonCode);

    }

    /**
     * Callback for {@link #grabFingerprint(ScanType, OnFingerprintGrabbedWSQListener)}.
     */
    public interface OnFingerprintGrabbedWSQListener {
        /**
         *
         * @param resultCode returns ResultCode.{OK, FAIL, INTERMEDIATE}
         * @param wI a fingerprint image rendered into an Android {@link Bitmap}
         * @param data byte array of the fingerprint image
         * @param wsq WSQ compressed fingerprint image
         * @param template fingerprint template
         * @param error if {@link ResultCode} is FAIL, this contains the error message.
         * @param quality quality of fingerprint
         */

        void onFingerprintGrabbed(ResultCode resultCode, Bitmap wI, byte[] data, String wsq, String template, String error, int quality );


        /**
         * Callback indicating the fingerprint scanner has been closed.
         *
         * @param resultCode  {@link ResultCode}. For OK, it means Fingerprint reader successfully closed, FAIL
         *                    if it fails
         * @param reasonCode {@link CloseReasonCode Reason}
         */
        void onCloseFingerprintReader(ResultCode resultCode, CloseReasonCode reasonCode);
    }

    /**
     * Closes the fingerprint scanner
     */
    void closeFingerprintReader();

    // ***********************************************************************************
    // ***********************************************************************************
    // ***********************************************************************************
    // ******************** MATCHER ******************************************************
    // ***********************************************************************************
    // ***********************************************************************************
    // ***********************************************************************************

    /**
     * Callback method for comparing two fingerprint  templates.
     */
    public interface OnCompareFmdListener {
        /**
         * @param resultCode {@link ResultCode} status of comparison. ResultCode.OK if was successful.
         * @param matchScore score of the match
         */
        void onCompareFmd(ResultCode resultCode, float matchScore);
    }

    /**
     * Compare two fingerprint  templates.
     * <p>
     * Requires to check for hasFmdMatcher() first.
     *
     * @param fmd1   fingerprint template.
     * @param fmd2   fingerprint template.
     * @param format Format of keys
     * @param listener OnCompareFmdListener
     */
    void compareFmd(byte[] fmd1, byte[] fmd2, FmdFormat format, OnCompareFmdListener listener);

    /**
     * Callback method for converting an image to a fingerprint template.
     */
    public interface OnConvertToFmdListener {
        /**
         * @param resultCode {@link ResultCode} status of conversion. ResultCode.OK if was successful.
         * @param fmd        Result template as byte array.
         */
        void onConvertToFmd(ResultCode resultCode, byte[] fmd);
    }

    /**
     * Convert a fingerprint image to a template.
     *
     * @param image    fingerprint image.
     * @param format   format of the template.
     * @param listener Callback interface for results.
     */
    void convertToFmd(Bitmap image, FmdFormat format, OnConvertToFmdListener listener);

    /**
     * Convert a fingerprint image to a template.
     *
     * @param image    fingerprint image as byte array.
     * @param format   format of the template.
     * @param listener Callback interface for results.
     */
    void convertToFmd(byte[] image, FmdFormat format, OnConvertToFmdListener listener);


    /**
     * This interface is used by
     * {@link #readICAODocument(String, String, String, ICAODocumentListener)}
     */
    public enum ICAOReadIntermediateCode {
        NONE,
        CAN_READ,
        BAC_DONE,
        DGI_1,
        DGI_2,
        DGI_11,
        DGI_12,
        DGI_3,
        DGI_7,
        EAC,
    }

    /**
     * Callback method for reading a document with ICAO implementation.
     */
    public interface ICAODocumentListener {
        /**
         * @param resultCode {@link ResultCode} handle the returned
         *                   value (OK or FAIL)
         *
         * @param intermediateCode Intermediate codes refer to specific runtime
         *                         events.
         *
         * @param message Human readable string describing the
         *                current state of the SDK.
         * @param extra data belonging to the intermediate code.
         */
        void onICAODocumentRead(ResultCode resultCode, ICAOReadIntermediateCode intermediateCode,
                                String message,Object extra);

    }

    /**
     * Reads ICAO Document.
     *
     * @param mrz  ASCII representation of Machine Readable Zone.
     *             This is usually retrieved from calling
     *             {@link #readMRZ(OnMrzReadListener)}
     */
    void readICAODocument(String mrz, String id11, String id12, ICAODocumentListener listener);

    //callback for Ekpt
    interface OnEktpCardReadListener{
        /**
         * @param resultCode
         * @param msg returns error message as String if FAIL, else ""
         * @param data ektp card raw data
         */
        void OnEktpCardRead(ResultCode resultCode, String msg, byte[] data);

    }


    /**
     * <p>Use this call to read an EKTP card</p>
     */
    void ektpCardReadCommand(int action, byte[] validationKey, OnEktpCardReadListener listener);

    //callback for ePassport reader status
    interface EpassportReaderStatusListner{
        /**
         * <p>for closed response</p>
         * @param resultCode
         * <p>response of last command, one of OK, FAIL</p>
         */
        void onEpassportReaderClosed(ResultCode resultCode, CloseReasonCode reason);
        /**
         * <p>for open response</p>
         * @param resultCode
         * <p>response of last command, one of OK, FAIL</p>
         */
        void onEpassportReaderOpen(ResultCode resultCode);
    }

    interface OnEpassportCardStatusListener{
        void onEpassportCardStatusChange(int code, int extra);
    }

    /**
     * Register for changes in ePassport
     */
    void registerEpassportCardStatusListener(OnEpassportCardStatusListener listener);

    interface OnMrzDocumentStatusListener{
        void onMrzDocumentStatusChange(int code, int extra);
    }

    /**
     * Register for changes in document status
     */
    void registerMrzDocumentStatusListener(OnMrzDocumentStatusListener listener);

    /**
     * <p>use it to open ePassport device;</p>
     * @param listener
     */

    void ePassportOpenCommand(EpassportReaderStatusListner listener);

    /**
     * <p>use it to close ePassport device;</p>
     */
    void ePassportCloseCommand();

    //callback for ePassport commands
    interface OnEpassportCommandListener {
        /**
         * <p>Use this to check if command is fine and get response</p>
         *
         * @param resultCode response of last command, one of OK, FAIL
         * @param sw1        response code
         * @param sw2        response code
         * @param response   APDU response, can be null if no data received.
         */

        void onEpassportCommandComplete(ResultCode resultCode, byte sw1, byte sw2, byte[]response);

    }

    /**
     * <p><b>Info</b></p>
     * Sends a command to the ePassport.
     *
     * @param command {@link ApduCommand} to be sent.
     * @param isKeepCardConnectionOpen if true, then the connection to the card will remain open until a call to {@link #ePassportCloseCommand()}
     *                               is made. Else, it is closed as soon as the current command finishes running.
     * @param listener               to get callback of the command
     */
    void ePassportCommand(ApduCommand command, boolean isKeepCardConnectionOpen, OnEpassportCommandListener listener);

    // ***********************************************************************************
    // *****************CONVERSION********************************************************
    // ***********************************************************************************

    public interface OnConvertToKind7Listener {
        /**
         * @param resultCode     - {@link ResultCode} status of encoding.ResultCode.OK if was successful.
         * @param filePathLeft   - Path of resulting left Iris file.
         * @param irisQualityL   - the quality of the Left Iris  - @see IrisQuality
         * @param filePathRight  - Path of resulting right Iris file.
         * @param irisQualityR   - the quality of the Right Iris - @see IrisQuality
         */
        void onConvertToKind7(ResultCode resultCode, String filePathLeft, IrisQuality irisQualityL,
                              String filePathRight, IrisQuality irisQualityR);

    }

    /**
     * Converts iris images to Kind 7 records.
     *
     * @param filePathRight
     * @param filePathLeft
     * @param listener
     */
    void convertToKind7(String filePathRight, String filePathLeft, OnConvertToKind7Listener listener);

    public interface OnConvertToWsqListener {
        /**
         * @param resultCode {@link ResultCode} status of encoding.
         *                   ResultCode.OK if was successful.
         * @param path       resulting WSQ image path
         */
        void onConvertToWsq(ResultCode resultCode, String path);
    }

    /**
     * <p><b>Info</b></p>
     * The Convert to WSQ API.
     * <p>
     * This call is asynchronous.
     *
     * @param inkFilePath      Path of the image to convert.
     * @param wsqQuality       WSQ quality.
     * @param listener         Callback listener to return the result asynchronously.
     */
    void convertToWsq(String inkFilePath, float  wsqQuality, OnConvertToWsqListener listener);

    interface OnDecompressWsqListener {
        /**
         * <p>Use this to get decompressed WSQ image data</p>
         *
         * @param resultCode {@link ResultCode}
         *                   ResultCode.OK if was successful.
         * @param image      returns image as byte array if successful.
         */
        void onDecompressWsq(ResultCode resultCode, byte[] image);
    }


    /**
     * <p><b>Info</b></p>
     * Decompresses a WSQ image.
     *
     * @param inkFilePath      Path of the WSQ image to decompress
     * @param listener         OnDecompressWsqListener;
     * @see Biometrics#convertToWsq(String, float, Biometrics.OnConvertToWsqListener )
     */
    void decompressWsq(String inkFilePath, OnDecompressWsqListener listener);


    public enum CloseReasonCode {
        NORMAL,
        TIMEDOUT,
        SCREEN_OFF,
        SYSTEM_OFF,
    }

    /**
     * Results (OK, FAIL or INTERMEDIATE)
     */
    public enum ResultCode {
        OK,
        FAIL,
        INTERMEDIATE
    }

    public abstract interface OnCardCommandListener {
        void onCardCommandComplete(ResultCode resultCode, byte sw1, byte sw2, byte[] response);
    }

    public abstract interface OnCardCommandSyncResultListener {
        byte[] onCardSyncCommandResult(byte[] command);
    }

    public interface OnCardStatusListener {
        //uid can be "" if no device exists
        void onCardStatusChange(String uid, int status, int extra);
    }

    /**
     * Register for changes in card status
     */
    void registerCardStatusListener(OnCardStatusListener listener);

    public interface CardReaderStatusListner {
        void onCardReaderClosed(ResultCode resultCode, CloseReasonCode reason);

        void onCardReaderOpen(ResultCode resultCode);
    }

    /**
     * <p><b>Info</b></p>
     * Use this to open card reader.
     */

    void cardOpenCommand(CardReaderStatusListner listener);

    /**
     * <p><b>Info</b></p>
     * Sends a command to the card.
     *
     * @param command  ApduCommand Command to be sent.
     * @param closeCardOnFinish     whether the card is closed after running this command.
     * @param listener              to get callback of the command
     */
    void cardCommand(ApduCommand command, boolean closeCardOnFinish, OnCardCommandSyncResultListener listener);

    void cardCommand(ApduCommand command, boolean closeCardOnFinish, OnCardCommandListener listener);

    void cardCloseCommand();

    public enum FmdFormat {
        ANSI_378_2004,
        ISO_19794_2_2005,
    }


    /**
     * Listens for the callback method return
     * to complete the conversion process.
     */
    public interface OnConvertToJpegListener {
        /**
         * @param resultCode {@link ResultCode} Return codes to help
         *                   with debugging.
         * @param path       Result path where the JPEG
         *                   was saved.
         */
        void onConvertToJpeg(ResultCode resultCode, String path);
    }

    /**
     * <p><b>Info</b></p>
     * Converts an image to JPEG.
     *
     * @param filePath         path of the image to convert
     * @param jpegQualityFactor  JPEG quality factor in scale of 0-100
     * @param listener         OnConvertToJpegListener;
     */
    void convertToJpeg(String filePath, int jpegQualityFactor, OnConvertToJpegListener listener);


    public interface OnCcfToFmdConverionListener {
        /**
         * @param resultCode {@link ResultCode} Return codes to help
         *                   with debugging.
         * @param fmd        Result template as byte array.
         */
        void onCcfToFmdConversion(ResultCode resultCode, byte[] fmd);
    }

    /**
     * Convert a fingerprint from CCF template to FMD.
     *
     * @param ccf      A fingerprint template holding CCF data.
     * @param listener Callback interface for results.
     */
    void convertCcfToFmd(byte[] ccf, OnCcfToFmdConverionListener listener);


    public interface OnFmdToCcfConversionListener {
        void onFmdToCcfConversion(ResultCode resultCode, byte[] ccf);
    }

    /**
     * Convert a fingerprint from FMD to CCF template.
     *
     * @param fmd      A fingerprint template holding FMD data.
     * @param listener Callback interface for results.
     */
    void convertFmdToCcf(byte[] fmd, OnFmdToCcfConversionListener listener);

    public interface OnGetFaceQualityListener {
        /**
         * @param resultCode {@link ResultCode}
         *                   ResultCode.OK if was successful.
         * @param quality    object containing quality metrics.
         */
        void onGetFaceQuality(ResultCode resultCode, FaceQuality quality);

    }

    void getFaceQuality(String baImagePath, OnGetFaceQualityListener listener);

    public interface OnGetFingerQualityListener {
        /**
         * Callback that returns the Fingerprint quality.
         *
         * @param resultCode      {@link ResultCode}
         *                        ResultCode.OK if was successful.
         * @param qualityResult quality of image
         */
        void onGetFingerQuality(ResultCode resultCode, int qualityResult);

    }

    /**
     * Get quality of a fingerprint image stored in a file.
     *
     * @param inkFilePathToRead   Path to the image file.
     * @param listener onFingerQuality Callback interface for results.
     */
    void getFingerQuality(String inkFilePathToRead, OnFingerQualityListener listener);

    /**
     * Get quality of a fingerprint image.
     *
     * @param wI       Bitmap representation of a fingerprint.
     * @param listener result OnGetFingerQualityListener
     */
    void getFingerQuality(Bitmap wI, OnGetFingerQualityListener listener);

    public interface OnFingerQualityListener {

        /**
         * @param resultCode {@link ResultCode}
         * @param quality    quality of the fingerprint image
         */
        void onGetFingerQuality(ResultCode resultCode, FingerQuality quality);
    }

    /**
     * Callback that is being used for {@link #enrollBiometric(String, String, String, String, String, String, OnEnrollListener)} method
     *
     */
    public interface OnEnrollListener {
        /**
         * This method callback result code and error message as parameters
         *
         * @param operationCode result code
         * @param msg           Error message
         */
        void onEnroll(int operationCode, String msg);
    }

    /**
     * Enrolls a biometric sample of a person.
     *
     * @param personId       id of the person
     * @param filePath       sample path
     * @param imgFormat      image format
     * @param templateFormat template format
     * @param extra          extra data
     * @param authToken      authentication token
     * @param listener       OnEnrollListener
     */
    void enrollBiometric(String personId, String filePath, String imgFormat, String templateFormat, String extra, String authToken, OnEnrollListener listener);


    public interface OnMatchListener {
        /**
         * @param code              numeric result code
         * @param mgs               message
         * @param samplingSessionId sampling session id
         * @param lvName            name
         */
        void onMatch(int code, String mgs, long samplingSessionId, String lvName, int exp,
                     int safetyExposureLevel, int numberOfSamples, String detailInfo);
    }

    /**
     * Matches the person id with a biometric sample.
     *
     * @param personId          id of the person
     * @param filePath          sample path
     * @param imgFormat         image format
     * @param templateFormat    template format
     * @param listener          OnMatchListener
     */
    void matchBiometric(String personId, String filePath, String imgFormat, String templateFormat, OnMatchListener listener);
}
