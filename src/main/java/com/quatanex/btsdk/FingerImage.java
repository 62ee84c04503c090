/*
 * Holds one 256 by 360 grayscale fingerprint image from the device and hands it out as raw pixel
 * bytes, WSQ-compressed bytes or an Android Bitmap. The package fills it through putImage with raw
 * pixels or putWSQImage with WSQ data decoded by wsqInterface; both set the validity flag that the
 * getters check first. WSQ output is encoded on first request and cached in wsqImagedata, and
 * capture_Status carries the outcome as an ImageCaptureStatus.
 */
package com.quatanex.btsdk;

import android.graphics.Bitmap;

import com.quatanex.wsqlib.wsqInterface;

import java.nio.ByteBuffer;

public class FingerImage {

    // static fields for error message
    private static final byte SMUFS_ERROR_FINGER_NOT_PRESENT = (byte)'Z';
    private static final byte SMUFS_ERROR_GRAB_FAILED = (byte)'[';
    private static final String TAG = "smufs.BTSDK.FingerImage";
    private static final byte CAPTURINGASYNC = 'a';
    private static final byte IMAGECAPTURED = (byte)'b';
    private  static final byte STATUSUNKNOWN = (byte)'c';
    private  static final byte INVALIDCALLBACK = (byte)'d';
    private  static final byte FINGERIMAGETIMEDOUT = (byte)'e';
    private  static final byte ALREADYCAPTURING = (byte)'f';
    private  static  final byte USERCANCELEDCAPTURE = (byte)'g';
    private  static final byte COMPRESSINGWSQ = (byte)'i';

    /**
     * These set the pixel buffer size, 256 * 360 = 92160 bytes, while the width and height getters
     * return the same numbers as literals.
     */
    private static int ImageWidth = 256;
    private static int ImageHeight = 360;

    public enum  ImageCaptureStatus{
        GRABIMAGE_FAILED(SMUFS_ERROR_GRAB_FAILED),
        SENSOR_NO_POWER((byte) 92),
        FINGER_NOT_ON_SENSOR(SMUFS_ERROR_FINGER_NOT_PRESENT),
        CAPTURING_ASYNC(CAPTURINGASYNC),
        IMAGE_CAPTURED(IMAGECAPTURED),
        ERROR_UNKNOWN(STATUSUNKNOWN),
        INVALID_CALLBACK_PROVIDED(INVALIDCALLBACK),
        FINGERIMAGE_TIMEDOUT(FINGERIMAGETIMEDOUT),
        ALREADY_CAPTURING(ALREADYCAPTURING),
        USER_CANCELED_CAPTURE(USERCANCELEDCAPTURE),
        COMPRESSING_WSQ(COMPRESSINGWSQ);

        public final byte errCode;
        ImageCaptureStatus(byte _i) {this.errCode = _i; }
        public byte GetValue(){return errCode;}
    }


    /**
     * One byte per pixel; putWSQImage replaces this array with the decoder's output.
     */
    private byte[] mImageData = new byte[ImageWidth*ImageHeight];
    private boolean m_isValidImage = false;
    private byte[] wsqImagedata = null;
    private wsqInterface wsq = new wsqInterface();

    public ImageCaptureStatus capture_Status = ImageCaptureStatus.ERROR_UNKNOWN;

    protected FingerImage()
    {

    }

    public byte[] getGrayScaleImageData()
    {

        // Returns the stored array itself, so changes by the caller alter the held image.
        if( !m_isValidImage ) return null;
        else if( mImageData != null ) return mImageData;

        return null;
    }



    public int getImageWidth(){return 256;}
    public  int getImageHeight(){return 360;}


    public boolean isValidImage()
    {
        return m_isValidImage;
    }

    public byte[] getWSQImage()
    {
        try{
            if( !m_isValidImage ) return null;
            else if( wsqImagedata != null ) return wsqImagedata;

            // Encodes the stored pixels once and caches the result, so later calls return the same
            // array; any exception is logged and null returned.
            wsqImagedata = wsq.wsqEncode(mImageData,getImageWidth(),getImageHeight(),8,500,2.25f);

            if( wsqImagedata != null ) return wsqImagedata;

        }
        catch (Exception e){SmufsLog.d(TAG, "Exception in getWSQImage\n" + e.getStackTrace().toString());}

        return null;
    }

    public Bitmap getBitmapImage()
    {

        try {
            if (!m_isValidImage) return null;

            return ConvertGrayScaletoRGB(mImageData,256,360);
        }
        catch (Exception e)
        {
            SmufsLog.d(TAG,"Exception in getBitmapImage\n" + e.getStackTrace().toString());
        }
        return null;
    }

    private Bitmap ConvertGrayScaletoRGB(byte[] greayscaledata,int Width,int Height)
    {
        try {

            // Each gray byte becomes four bytes with equal R, G and B and opaque alpha, so 92160
            // pixels need 368640 bytes, matching ARGB_8888 at four bytes per pixel.
            byte[] Bits = new byte[greayscaledata.length*4];
            for (int i = 0; i < greayscaledata.length; i++)
            {
                Bits[i*4+2] = greayscaledata[i];//B component
                Bits[i*4+1] = greayscaledata[i];//G component
                Bits[i*4] = greayscaledata[i];//R component
                Bits[i*4+3] = (byte)255;// A component
            }
            Bitmap bm = Bitmap.createBitmap(Width,Height, Bitmap.Config.ARGB_8888);
            bm.copyPixelsFromBuffer(ByteBuffer.wrap(Bits));

            return bm;

        }catch (Exception ex1){
            SmufsLog.d(TAG,"in ConvertGrayScaletoRGB exception," + ex1.getMessage() + "\n" + ex1.getStackTrace().toString());
            return null;
        }
    }



    /**
     * Here length is the end index, not a count: bytes indexFrom to length-1 are copied, for
     * example indexFrom 20 and length 5020 copy 5000 bytes; input longer than the raw pixel buffer
     * is ignored.
     */
    protected void putWSQImage(byte[] buffer, int indexFrom, int length)
    {
        if ( indexFrom >= length )
            return;
        int i = (length - indexFrom);
        try
        {
            if ( i > mImageData.length )
            {
                return;
            }
            wsqImagedata = new byte[i];

            System.arraycopy(buffer, indexFrom, wsqImagedata, 0, i);

            byte[] decoded = wsq.wsqDecode(wsqImagedata);

            // The image counts as valid only when the decoder returns an array; a null result
            // clears the flag but keeps the copied WSQ bytes.
            if( decoded != null ) { mImageData = decoded; m_isValidImage = true; }
            else m_isValidImage = false;

        }
        catch (Exception ex2)
        {
            // decoding failures invalidate the image
            m_isValidImage = false;
            wsqImagedata = null;
            SmufsLog.d(TAG, "Exception in putWSQImage" + ex2.getMessage() + "\n" + ex2.getStackTrace().toString());
        }

    }

    /**
     * Uses the same end-index bounds as putWSQImage and copies the pixels into the start of the
     * existing buffer; any exception is only logged and leaves the validity flag unchanged.
     */
    protected void putImage(byte[] buffer, int indexFrom, int length)
    {
        if ( indexFrom >= length )
        {
            return;
        }

        int i = (length - indexFrom);
        try
        {
            if ( i > mImageData.length )
            {
                return;
            }
            SmufsLog.d(TAG,"Goimg to copy imager buffer, dstBufferSize="+mImageData.length+",srcBufferSize ="+buffer.length+",indexfrom="+indexFrom+",length="+length);
            System.arraycopy(buffer, indexFrom, mImageData, 0, length-indexFrom);
            m_isValidImage = true;
        }
        catch (Exception ex2)
        {
            SmufsLog.d(TAG, "Exception in putImage" + ex2.getMessage() + "\n" + ex2.getStackTrace().toString());
        }

    }

}
