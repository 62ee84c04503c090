/*
 * Opens one Camera2 camera at a time, streams YUV preview frames and takes JPEG stills, and hands
 * them to callers as RGB NImage objects or JPEG memory streams that carry rotation and flip
 * transforms. startCapturing sends an asynchronous open request on a background handler thread;
 * when the device opens, its state callback builds two ImageReaders and a capture session, and
 * closeCamera tears them down. The reader listeners keep only the newest Image in shared fields
 * guarded by one-permit semaphores, and they open ConditionVariables that getCameraFrame and
 * captureCameraStill block on. A still is taken by a small state machine driven by capture
 * results: autofocus lock, optional exposure precapture, the still request, then focus unlock and
 * a return to the repeating preview. An orientation listener tracks the device angle, which is
 * recorded when each image arrives and later turned into a transform.
 */
package com.pelnenor.devices.media;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.OrientationEventListener;

import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NMemoryStream;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NRational;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * This class uses Camera API v.2 so it is intended for API level 21 and above
 */

public class NDMAndroid21ApiCameraManager {

	private static final boolean DEBUG = false;

	/**
	 * getDisplayName returns one of these names, chosen from the lens facing reported by
	 * CameraCharacteristics.
	 */
	private static final String EXTERNAL_CAMERA_NAME = "ExternalCamera";
	private static final String BACK_FACING_CAMERA_NAME = "BackCamera";
	private static final String FRONT_FACING_CAMERA_NAME = "FrontCamera";
	private static final String DEFAULT_CAMERA_NAME = "AndroidCamera";

	private static final String TAG = "NDMAndroid21ApiCameraManager";

	/**
	 * Preview readers and getFormats use YUV_420_888, while still readers and getStillFormats use
	 * JPEG.
	 */
	private static final int CAMERA_PREVIEW_FORMAT = ImageFormat.YUV_420_888;
	private static final int CAMERA_STILL_FORMAT = ImageFormat.JPEG;
	/**
	 * Converted frames are RGB_8U, so a row is width * 3 bytes long; for example, a 640-pixel-wide
	 * frame gives a 1920-byte row.
	 */
	private static final int BYTES_PER_RGB_PIXEL = 3;

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static NDMAndroid21ApiCameraManager sInstance;
	
	/**
	 * Latest angle in degrees reported by the orientation listener. It stays ORIENTATION_UNKNOWN
	 * (-1) until the first real reading arrives.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * Last valid angle. It is used in place of an unknown (-1) reading so that mOrientation keeps
	 * a usable value once one has been seen.
	 */
	private int previousmPrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	
	/**
	 * Device angle recorded when the current preview frame arrived. getCameraFrame later turns it
	 * into the frame's transform.
	 */
	private int mImageOrientation;
	/**
	 * Device angle recorded when the current still arrived. captureCameraStill later turns it into
	 * the "Transform" property.
	 */
	private int mPictureOrientation;

	private CameraManager mCameraManager;
	/**
	 * Single permit that keeps opening and closing apart. openCamera takes it, releaseOpenPermit
	 * returns it, and closeCamera blocks on it so that a pending open finishes first.
	 */
	private Semaphore mCameraOpenCloseLock = new Semaphore(1);
	/**
	 * Tells whether the permit taken by openCamera is still out. This lets releaseOpenPermit
	 * return it at most once, even when several callbacks call it.
	 */
	private boolean mOpenPermitHeld;
	/**
	 * Guards mImage between the preview listener on the capturing thread and the thread calling
	 * getCameraFrame.
	 */
	private Semaphore mImageProcessLock = new Semaphore(1);
	/**
	 * Guards mStillImage between the still listener and captureCameraStill.
	 */
	private Semaphore mStillImageProcessLock = new Semaphore(1);
	private ImageReader mImageReader;
	private ImageReader mStillImageReader;
	/**
	 * Newest preview frame not yet consumed. Each arrival closes and replaces it; getCameraFrame
	 * closes it after conversion, and closeCamera closes it at shutdown.
	 */
	private Image mImage;
	private CameraDevice mCameraDevice;
	private CameraCaptureSession mCaptureSession;
	/**
	 * Written only by setCapturing and read only by isCapturing. The open and close path here
	 * never changes it.
	 */
	private boolean mGlobalCapturingStatus;

	/**
	 * Thread whose looper runs the device, session, capture and reader callbacks. A new one is
	 * started on each openCamera and stopped by closeCamera or by a failed open.
	 */
	private HandlerThread mCapturingThread;
	private Handler mCapturingHandler;

	/**
	 * Opened by the preview listener on each arrival. getCameraFrame closes it and then blocks on
	 * it.
	 */
	private ConditionVariable mImageWaitingLock;
	private ConditionVariable mStillImageWaitingLock;
	private Object mImageLock;
	private Image mStillImage;
	private CaptureRequest mPreviewRequest;
	private CaptureRequest.Builder mPreviewRequestBuilder;

	/**
	 * Holds one of the STATE_ constants. captureStill, runPrecaptureSequence, unlockFocus and the
	 * capture callback's process method set it.
	 */
	private int mState = 0;

	private NDMAndroid21ApiCameraDevice mDevice;

	/**
	 * maxImages for the preview and still ImageReaders, which limits how many acquired Images each
	 * reader can have open at once.
	 */
	private static final int MAX_NUM_IMAGES = 20;
	private static final int MAX_NUM_STILL_IMAGES = 10;

	private static final int STATE_PREVIEW = 0;
	private static final int STATE_WAITING_LOCK = 1;
	private static final int STATE_WAITING_PRECAPTURE = 2;
	private static final int STATE_WAITING_NON_PRECAPTURE = 3;
	private static final int STATE_PICTURE_TAKEN = 4;

	/**
	 * Converts a minimum frame duration in nanoseconds into frames per second in getFormats and
	 * getStillFormats.
	 */
	private static final long NANOSECONDS_PER_SECOND = 1000000000L;

	/**
	 * Enabled by startCapturing and disabled by stopCapturing, so mOrientation is updated only
	 * while capturing.
	 */
	private OrientationEventListener orientationListener = new OrientationEventListener(NCore.getContext(), SensorManager.SENSOR_DELAY_NORMAL) {

		@Override
		public void onOrientationChanged(int orientation) {
			// -1 means the angle is unknown, for example when the device lies flat. In that case
			// the last valid angle is kept.
			if (orientation == -1) {
				mOrientation = previousmPrientation;
			}
			else {
				mOrientation = orientation;
				previousmPrientation = orientation;
			}

		}
	};

	/**
	 * Receives device events on mCapturingHandler, the handler passed to openCamera.
	 */
	private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

		@Override
		public void onOpened(CameraDevice cameraDevice) {
			mCameraDevice = cameraDevice;
			try {
				// Builds the session on the capturing thread. If building throws, the permit is
				// given back here, because createCameraPreviewSession did not reach its own
				// release.
				createCameraPreviewSession(mDevice, mCameraDevice);
			} catch (CameraAccessException e) {
				Log.e(TAG, e.getMessage(), e);
				releaseOpenPermit();
			}
		}

		@Override
		public void onDisconnected(CameraDevice cameraDevice) {
            // Gives back the open permit, if still held, so that a waiting closeCamera or a later
            // openCamera can proceed.
            releaseOpenPermit();
            cameraDevice.close();
            mCameraDevice = null;
		}

		@Override
		public void onError(CameraDevice cameraDevice, int i) {
            // An error is handled like a disconnect: the permit is returned, and the device is
            // closed and forgotten.
            releaseOpenPermit();
            cameraDevice.close();
            mCameraDevice = null;
		}
	};

	/**
     * This is a callback object for the {@link ImageReader}.
     * When there is a new image available, onImageAvailable() gets called  
     */
	private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {

		// Runs on the capturing thread for each preview frame.
		@Override
		public void onImageAvailable(ImageReader imageReader) {
			try {
				// The lock is taken before the swap so that getCameraFrame never reads a frame
				// while it is being closed.
				mImageProcessLock.acquire();
				if (mImage != null) {
					// The unconsumed previous frame is closed first. The reader allows at most
					// MAX_NUM_IMAGES acquired images, so skipped frames must be returned.
					mImage.close();
					mImage = null;
				}
				// acquireLatestImage can return null when no new image is queued. getCameraFrame
				// loops until a non-null frame is present.
				mImage = imageReader.acquireLatestImage();
				// The angle is sampled when the frame arrives, not later when it is converted.
				mImageOrientation = mOrientation;
				mImageWaitingLock.open();
				mImageProcessLock.release();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	private final ImageReader.OnImageAvailableListener mOnStillImageAvailableListener = new ImageReader.OnImageAvailableListener() {

		@Override
		public void onImageAvailable(ImageReader imageReader) {
			try {
				// Same scheme as the preview listener, but for JPEG stills and their own lock,
				// field and ConditionVariable.
				mStillImageProcessLock.acquire();
				if (mStillImage != null) {
					mStillImage.close();
					mStillImage = null;
				}
				
				mStillImage = imageReader.acquireLatestImage();
				// The still's transform uses the angle at the moment the JPEG arrived.
				mPictureOrientation = mOrientation;
				mStillImageWaitingLock.open();
				mStillImageProcessLock.release();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};


	private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

		// Advances the still-capture state machine. Trace: captureStill sets WAITING_LOCK; AF
		// reports FOCUSED_LOCKED with AE SEARCHING, so the precapture starts (WAITING_PRECAPTURE);
		// AE reports PRECAPTURE, so the state becomes WAITING_NON_PRECAPTURE; AE reports
		// CONVERGED, so the state becomes PICTURE_TAKEN and the still is requested.
		private void process(CaptureResult captureResult) {
			switch (mState) {
			case STATE_PREVIEW:
				//We have nothing to do when the camera preview is working normally
				break;
			case STATE_WAITING_LOCK:
				Integer afState = captureResult.get(CaptureResult.CONTROL_AF_STATE);
				// A null or INACTIVE AF state means there is no focus to wait for, so the still is
				// taken at once. Other states such as scanning fall through and wait for a later
				// result.
				if (afState == null || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
					// PICTURE_TAKEN has no case in the switch, so the results that follow are
					// ignored and the still is requested only once per trigger.
					mState = STATE_PICTURE_TAKEN;
					captureStillPicture();
				} else {
					if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
					||  CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
						// CONTROL_AE_STATE can be null on some devices
						Integer aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE);
						if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
							mState = STATE_PICTURE_TAKEN;
							captureStillPicture();
						} else {
							runPrecaptureSequence();
						}
					}
				}
				break;
			case STATE_WAITING_PRECAPTURE:
				// CONTROL_AE_STATE can be null on some devices
				Integer aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE);
				// Once auto-exposure has entered precapture or asks for flash, the code waits for
				// it to leave that state.
				if (aeState == null ||
						aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
						aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
					mState = STATE_WAITING_NON_PRECAPTURE;
				}
				break;
			case STATE_WAITING_NON_PRECAPTURE:
				// CONTROL_AE_STATE can be null on some devices
				aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE);
				// Any AE state other than PRECAPTURE, or no AE state at all, ends the wait and
				// takes the picture.
				if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
					mState = STATE_PICTURE_TAKEN;
					captureStillPicture();
				}
				break;
			}
		}

		@Override
		public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
			// Partial results that hold both the AF and AE state are checked as well, so a focus
			// or exposure change is acted on before the full result arrives.
			if (partialResult.getKeys().contains(CaptureResult.CONTROL_AF_STATE)
					&& partialResult.getKeys().contains(CaptureResult.CONTROL_AE_STATE)) {
				process(partialResult);
			}
		}

		@Override
		public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
			process(result);
		}
	};

	/**
	 * Only the system CameraManager and the wait objects are created here. Readers, session and
	 * thread exist only between an open and a close.
	 */
	private NDMAndroid21ApiCameraManager() {
		mCameraManager = (CameraManager) NCore.getContext().getSystemService(Context.CAMERA_SERVICE);
		mImageWaitingLock = new ConditionVariable();
		mStillImageWaitingLock = new ConditionVariable();
		mImageLock = new Object();
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static NDMAndroid21ApiCameraManager getInstance() {
        if (sInstance == null) {
        	sInstance = new NDMAndroid21ApiCameraManager();
        }
        return sInstance;
	}

	/**
	 * Uses its own CameraManager lookup, so it works without an instance. It returns an empty
	 * array when the camera service throws.
	 */
	public static String[] getCameraIdList() {
		try {
			CameraManager cManager = (CameraManager) NCore.getContext().getSystemService(Context.CAMERA_SERVICE);
			return cManager.getCameraIdList();
		} catch (CameraAccessException e) {
            Log.e(TAG, e.getMessage(), e);
			return new String[0];
		}
	}

	private void startCapturingThread() {
		// Each open gets a fresh thread. Callbacks posted to its handler run one at a time, in
		// order.
		mCapturingThread = new HandlerThread("CameraBackground");
		mCapturingThread.start();
		mCapturingHandler = new Handler(mCapturingThread.getLooper());
	}

	private void stopCapturingThread() {
		if (mCapturingThread != null) {
			// quit stops the looper and join waits for the thread to end. The fields are cleared
			// only if join finishes without an interrupt.
			mCapturingThread.quit();
			try {
				mCapturingThread.join();
				mCapturingThread = null;
				mCapturingHandler = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns once the open request is sent, not when preview is running. The rest happens in
	 * mStateCallback on the capturing thread.
	 */
	private void openCamera(NDMAndroid21ApiCameraDevice ndmCamera) throws CameraAccessException {
        try {
        	// The interrupt flag is cleared so that tryAcquire does not throw at once, then
        	// restored after the request is sent.
        	boolean interupted = Thread.interrupted();
            // The permit is released in this method only if the open request fails. Otherwise
            // createCameraPreviewSession or the device error callbacks release it on the capturing thread.
            if (!mCameraOpenCloseLock.tryAcquire(10000, TimeUnit.MILLISECONDS)) {
                // If a previous open or close still holds the permit after 10 seconds, this gives
                // up with an unchecked exception.
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            mOpenPermitHeld = true;
            // The thread must exist before the open request, since its handler receives the device
            // callbacks.
            startCapturingThread();
            // Set before opening because onOpened reads mDevice to size the readers.
            mDevice = ndmCamera;
            try {
                mCameraManager.openCamera(ndmCamera.getId(), mStateCallback, mCapturingHandler);
            } catch (CameraAccessException | RuntimeException e) {
                // When the open request fails, the thread and the permit are undone and the
                // exception is rethrown to the caller.
                stopCapturingThread();
                releaseOpenPermit();
                throw e;
            }
            if (interupted) {
                Thread.currentThread().interrupt();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
	}

	/**
	 * Synchronized so that the check and clear of mOpenPermitHeld is atomic between the caller's
	 * thread and the capturing thread.
	 */
	private synchronized void releaseOpenPermit() {
		if (mOpenPermitHeld) {
			mOpenPermitHeld = false;
			mCameraOpenCloseLock.release();
		}
	}

	/**
	 * Runs from onOpened. The preview reader is sized from the current video format and the still
	 * reader from the current still format. Both surfaces join the session so that a later still
	 * request can target the still reader, but only the preview surface is a repeating target.
	 */
	private void createCameraPreviewSession(NDMAndroid21ApiCameraDevice ndmCamera, CameraDevice cameraDevice) throws CameraAccessException {
		NVideoFormat format = ((NVideoFormat)ndmCamera.getCurrentFormat());
		mImageReader = prepareImageReader(format.getWidth(), format.getHeight(), CAMERA_PREVIEW_FORMAT, mOnImageAvailableListener, MAX_NUM_IMAGES);
		format = ndmCamera.getCameraCurrentStillFormat();
		mStillImageReader = prepareImageReader(format.getWidth(), format.getHeight(), CAMERA_STILL_FORMAT, mOnStillImageAvailableListener, MAX_NUM_STILL_IMAGES);
		mPreviewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
		mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
		mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface(), mStillImageReader.getSurface()),
				new CameraCaptureSession.StateCallback() {

					@Override
					public void onConfigured(CameraCaptureSession cameraCaptureSession) {
						mCaptureSession = cameraCaptureSession;
						// Continuous picture autofocus is set before mPreviewRequest is built. The
						// repeating request feeds the preview reader and drives mCaptureCallback.
						mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
						mPreviewRequest = mPreviewRequestBuilder.build();
						try {
							mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mCapturingHandler);
						} catch (CameraAccessException e) {
						}
					}

					@Override
					public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
					}
				}, mCapturingHandler);
		// Capturing is flagged and the permit returned as soon as session creation is requested.
		// onConfigured can still arrive later on the capturing thread.
		ndmCamera.setCapturing(true);
		releaseOpenPermit();

	}

	/**
	 * The listener is bound to mCapturingHandler, so startCapturingThread must already have run.
	 */
	private ImageReader prepareImageReader(int width, int height, int format,
			ImageReader.OnImageAvailableListener listener, int maxImageNumber) {
		ImageReader imageReader = ImageReader.newInstance(width, height, format, maxImageNumber);
		imageReader.setOnImageAvailableListener(listener, mCapturingHandler);
		return imageReader;
	}

	/**
	 * Blocks on the permit with no timeout, so a close waits for a pending open to finish or fail.
	 */
	private void closeCamera() {
		try {
			// Clears the interrupt flag so that acquire does not throw, and restores it at the
			// end.
			boolean interupted = Thread.interrupted();
			mCameraOpenCloseLock.acquire();
			if (null != mCaptureSession) {
				mCaptureSession.close();
				mCaptureSession = null;
			}
			if (null != mCameraDevice) {
				mCameraDevice.close();
				mCameraDevice = null;
			}
			if(null != mImageReader) {
				mImageReader.close();
				mImageReader = null;
			}
			if(null != mStillImageReader) {
				mStillImageReader.close();
				mStillImageReader = null;
			}
			// After the thread stops, no listener can run again, so the leftover preview frame can
			// be closed without a race.
			stopCapturingThread();
			mImageProcessLock.acquireUninterruptibly();
			if (null != mImage) {
				mImage.close();
				mImage = null;
			}
			mImageProcessLock.release();
			// Dereferences mDevice, so it requires an earlier successful openCamera.
			mDevice.setCapturing(false);
			mDevice = null;
			mCameraOpenCloseLock.release();
			if (interupted) {
				Thread.currentThread().interrupt();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a configured session. Results of this one-shot AF trigger request, and of the
	 * repeating preview, reach process in WAITING_LOCK. mPreviewRequest was built earlier, so
	 * setting the trigger on the shared builder leaves the repeating preview unchanged.
	 */
	public void captureStill() {
		try {
			// Create a request that will trigger the camera auto focus
			mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
			//set the state to wait for auto focus
			mState = STATE_WAITING_LOCK;
			mCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mCapturingHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from process on the capturing thread when focus is locked but exposure has not
	 * converged.
	 */
	private void runPrecaptureSequence() {
		try {
			// Create a request that will start the precapture sequence if it is required
			//(such as when the scene is dark so we have to use the flash for still image shot)
			mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
			//set the state to wait for pre-capture sequence to start
			mState = STATE_WAITING_PRECAPTURE;
			mCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mCapturingHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
     * Capture still picture.
     */
    private void captureStillPicture() {
        try {
            final CaptureRequest.Builder captureBuilder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mStillImageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            CameraCaptureSession.CaptureCallback CaptureCallback
                    = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                               TotalCaptureResult result) {
                    unlockFocus();
                }
            };
            // Preview frames stop until unlockFocus restarts the repeating request.
            mCaptureSession.stopRepeating();
            mCaptureSession.capture(captureBuilder.build(), CaptureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

	 /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private void unlockFocus() {
        try {
            // Reset the auto focus trigger
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            mCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback,
                  mCapturingHandler);
            // After this, the camera will go back to the normal state of preview.
            mState = STATE_PREVIEW;
            mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback,
                  mCapturingHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

	/**
	 * CameraAccessException is printed and swallowed, while timeout and interrupt
	 * RuntimeExceptions propagate. The orientation listener is enabled only if no exception
	 * propagates.
	 */
	public void startCapturing(NDMAndroid21ApiCameraDevice ndmCamera) {
		try {
			openCamera(ndmCamera);
		}
		catch (CameraAccessException e) {
			e.printStackTrace();
		}
		orientationListener.enable();
	}
	
	/**
	 * Blocks until closeCamera finishes, then stops orientation updates.
	 */
	public void stopCapturing(NDMAndroid21ApiCameraDevice ndmCamera) {
		closeCamera();
		orientationListener.disable();
	}

	public NMediaFormat getCurrentFormat(NDMAndroid21ApiCameraDevice ndmCamera) {
		return ndmCamera.getCurrentFormat();
	}

	/* TODO: Possibly check if cameras image has the same width, height as format ????
	 *       If not pause the thread until necessary sized image is encoded.
	 */
	public NImage getCameraFrame() {
		// Waits for a frame that arrives after this call, converts it from YUV to RGB, attaches
		// transforms, and consumes it. It returns null only if interrupted.
		NImage image = null;
		try { 
			/* TODO: Ensure image thread and image info correspond to each other
			         workaround with handler/looper?
			         will other threads still work?
			 */
			while (true) {
				// Closing before blocking makes each call wait for the next arrival, even if an
				// older open was never waited on.
				mImageWaitingLock.close();
				mImageWaitingLock.block();
				mImageProcessLock.acquire();
				// The loop exits still holding the lock, so the listener cannot close mImage
				// during the copy. The lock is released after the frame is closed.
				if (mImage != null) {
					break;
				}
				mImageProcessLock.release();
			}
			// Row stride is width * 3; for example, a 1280x720 frame gets 3840-byte rows.
			image = NImage.create(NPixelFormat.RGB_8U, mImage.getWidth(), mImage.getHeight(), mImage.getWidth() * BYTES_PER_RGB_PIXEL);
			// The Y, Cb and Cr planes are passed with their own row and pixel strides, since
			// YUV_420_888 chroma can be interleaved (pixel stride 2) or planar (1).
			image.copyFromYCbCrData(
					new NBuffer(mImage.getPlanes()[0].getBuffer()),
					mImage.getPlanes()[0].getRowStride(),
					mImage.getPlanes()[0].getPixelStride(),
					new NBuffer(mImage.getPlanes()[1].getBuffer()),
					mImage.getPlanes()[1].getRowStride(),
					mImage.getPlanes()[1].getPixelStride(),
					new NBuffer(mImage.getPlanes()[2].getBuffer()),
					mImage.getPlanes()[2].getRowStride(),
					mImage.getPlanes()[2].getPixelStride()
					);
			//set view transform for taken video frames
			NPropertyBag imageProperties = new NPropertyBag();
			// "ViewTransform" depends only on sensor orientation and lens facing, while the frame
			// transform below also uses the angle recorded on arrival.
			imageProperties.add("ViewTransform", getViewFlipType(mDevice));
			imageProperties.applyTo(image.getInfo());
			//set transform for taken video frames
			image.getInfo().setTransform(getFlipType(mDevice, mImageOrientation));
			
			
			// Closing returns the buffer to the reader. mImage stays null until the next frame
			// arrives.
			mImage.close();
			mImage = null;
			mImageProcessLock.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Turns each YUV output size into a format. The rate is 1e9 / minimum frame duration in ns,
	 * truncated; for example, 33,333,333 ns gives 30. A duration of 0 defaults to 30 fps, and a
	 * null map or access failure gives an empty list.
	 */
	public List<NVideoFormat> getFormats(String id) {
		List<NVideoFormat> mCameraFormats = new ArrayList<NVideoFormat>();
		try {
			CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
			StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			if (map != null) {
				Size[] sizes = map.getOutputSizes(CAMERA_PREVIEW_FORMAT);
				for (int i = 0; i < sizes.length; i++) {
					NVideoFormat format = new NVideoFormat();
					format.setWidth(sizes[i].getWidth());
					format.setHeight(sizes[i].getHeight());
					if (map.getOutputMinFrameDuration(CAMERA_PREVIEW_FORMAT, sizes[i]) == 0) {
						format.setFrameRate(new NRational(30, 1));
					}
					else {
						format.setFrameRate(new NRational((int)(NANOSECONDS_PER_SECOND / map.getOutputMinFrameDuration(CAMERA_PREVIEW_FORMAT, sizes[i])), 1));
					}
					// TODO: change to define
					format.setMediaSubtype(NVideoFormat.I420);
					mCameraFormats.add(format);
				}
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		return mCameraFormats;
	}

	/**
	 * Same conversion as getFormats, but for JPEG sizes; for example, a 50,000,000 ns minimum
	 * duration gives 20 fps.
	 */
	public List<NVideoFormat> getStillFormats(String id) {
		List<NVideoFormat> mCameraFormats = new ArrayList<NVideoFormat>();
		try {
			CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
			StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			if (map != null) {
				Size[] sizes = map.getOutputSizes(CAMERA_STILL_FORMAT);
				for (int i = 0; i < sizes.length; i++) {
					NVideoFormat format = new NVideoFormat();
					format.setWidth(sizes[i].getWidth());
					format.setHeight(sizes[i].getHeight());
					if (map.getOutputMinFrameDuration(CAMERA_STILL_FORMAT, sizes[i]) == 0) {
						format.setFrameRate(new NRational(30, 1));
					}
					else {
						format.setFrameRate(new NRational((int)(NANOSECONDS_PER_SECOND / map.getOutputMinFrameDuration(CAMERA_STILL_FORMAT, sizes[i])), 1));
					}
					// TODO: change to define
					format.setMediaSubtype(NVideoFormat.I420);
					mCameraFormats.add(format);
				}
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		return mCameraFormats;
	}

	public String getDisplayName(NDMAndroid21ApiCameraDevice ndmCamera) {
		// The default name is kept only when the characteristics cannot be read. Any facing other
		// than front or back maps to the external name.
		String displayName = DEFAULT_CAMERA_NAME;
		try {
			CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(ndmCamera.getId());
			Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
			if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
				displayName = FRONT_FACING_CAMERA_NAME;
			} else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
				displayName = BACK_FACING_CAMERA_NAME;
			} else {
				displayName = EXTERNAL_CAMERA_NAME;
			}
		} catch (CameraAccessException e) {
		}
		return displayName;
	}

	public NCameraStatus captureCameraStill(NDMAndroid21ApiCameraDevice ndmCamera, NDMInterfaceV1.CameraStillCaptured stillCaptredCallback, Pointer captureParam) {
		// Closed before the capture starts so that an earlier still cannot satisfy the wait. block
		// has no timeout, so this waits until the still listener delivers.
		mStillImageWaitingLock.close();
		captureStill();
		NCameraStatus result = NCameraStatus.NONE;
		try {
			mStillImageWaitingLock.block();
			mStillImageProcessLock.acquire();
			NMemoryStream memoryStream = null;
			// Without a callback, nothing is delivered and NONE is returned. With one, OK is
			// returned, and the stream is null if no image was acquired.
			if (stillCaptredCallback != null) {
				if (mStillImage != null) {
					// The stream wraps the JPEG buffer of mStillImage, which stays open until the
					// next still replaces it.
					memoryStream = new NMemoryStream(mStillImage.getPlanes()[0].getBuffer());
				}
				NPropertyBag imageProperties = new NPropertyBag();
				// Both transforms are passed as the integer values of their enum constants.
				imageProperties.add("Transform", Integer.valueOf(getFlipType(ndmCamera, mPictureOrientation).getValue()));
				imageProperties.add("ViewTransform", Integer.valueOf(getViewFlipType(ndmCamera).getValue()));
				stillCaptredCallback.stillCaptured(ndmCamera, memoryStream, null, imageProperties, captureParam);
				result = NCameraStatus.OK;
				mStillImageProcessLock.release();
				return result;
			}
			mStillImageProcessLock.release();
		} catch (InterruptedException e) {

		}
		return result;
	}

	public String getId(NDMAndroid21ApiCameraDevice ndmCamera) {
		return ndmCamera.getId();
	}

	public void setCapturing(boolean capturing) {
		mGlobalCapturingStatus = capturing;
	}

	public boolean isCapturing() {
		return mGlobalCapturingStatus;
	}

	/**
	 * Rounds the device angle to 0, 90, 180 or 270. For a back lens it uses (angle + sensor) %
	 * 360; for any other lens, (360 - angle + sensor) % 360. Example: a back lens with sensor 90
	 * at 100 degrees gives 90 + 90 = 180, so ROTATE_180. If the characteristics cannot be read,
	 * the sensor angle is 0 and the lens counts as back.
	 */
	private NImageRotateFlipType getFlipType(NDMAndroid21ApiCameraDevice ndmCamera, int orientation) {
		int sensorOrientation = 0;
		boolean isFrontFacing = false;
		try {
		    CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(ndmCamera.getId());
			sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			// every lens that is not back facing is treated as mirrored
			if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_BACK) {
				isFrontFacing = true;
			} else {
				isFrontFacing = false;
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		int deviceOrientation = 0;
		// An unknown angle (-1) matches no branch and stays 0.
		if (orientation >= 315 || (orientation >= 0 && orientation < 45)) {
			deviceOrientation = 0;
		} else if (orientation >= 45 && orientation < 135) {
			deviceOrientation = 90;
		} else if (orientation >= 135 && orientation < 225) {
			deviceOrientation = 180;
		} else if (orientation >= 225 && orientation < 315) {
			deviceOrientation = 270;
		}
		if(isFrontFacing) {
			deviceOrientation = (360 - deviceOrientation) + sensorOrientation;	  	
		} else {
			deviceOrientation = deviceOrientation + sensorOrientation;	  	
		}	  	
		// Example for a front lens with sensor 270 at angle 0: 360 + 270 = 630, and 630 % 360 =
		// 270, so ROTATE_270.
		deviceOrientation = deviceOrientation % 360;
		NImageRotateFlipType transform;
		switch (deviceOrientation) {
		case 90:
			transform = NImageRotateFlipType.ROTATE_90_FLIP_NONE;
			break;
		case 180:
			transform = NImageRotateFlipType.ROTATE_180_FLIP_NONE;
			break;
		case 270:
			transform = NImageRotateFlipType.ROTATE_270_FLIP_NONE;
			break;
		case 0:
			transform = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
			break;
		default:
			transform = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
		}
		return transform;
	}

	/**
	 * Ignores the device angle: for both facings the angle works out to the sensor orientation.
	 * For a front lens with sensor 270, 0 - 270 = -270, whose absolute value 270 gives
	 * ROTATE_270_FLIP_X.
	 */
	private NImageRotateFlipType getViewFlipType(NDMAndroid21ApiCameraDevice ndmCamera) {
		int sensorOrientation = 0;
		boolean isFrontFacing = false;
		try {
		    CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(ndmCamera.getId());
			sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			// every lens that is not back facing is treated as mirrored
			if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_BACK) {
				isFrontFacing = true;
			} else {
				isFrontFacing = false;
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		int deviceOrientation = 0;
		if(isFrontFacing) {
			deviceOrientation = deviceOrientation - sensorOrientation;	  	
		} else {
			deviceOrientation = deviceOrientation + sensorOrientation;	  	
		}	  	
		deviceOrientation = deviceOrientation < 0 ? deviceOrientation * -1 : deviceOrientation;
		deviceOrientation = deviceOrientation % 360;
		NImageRotateFlipType transform;
		switch (deviceOrientation) {
		case 90:
			// Non-back lenses also get an X flip, while back lenses get rotation only.
			if (isFrontFacing) {
				transform = NImageRotateFlipType.ROTATE_90_FLIP_X;
			} else {
				transform = NImageRotateFlipType.ROTATE_90_FLIP_NONE;
			}
			break;
		case 180:
			if (isFrontFacing) {
				transform = NImageRotateFlipType.ROTATE_180_FLIP_X;
			} else {
				transform = NImageRotateFlipType.ROTATE_180_FLIP_NONE;
			}
			break;
		case 270:
			if (isFrontFacing) {
				transform = NImageRotateFlipType.ROTATE_270_FLIP_X;
			} else {
				transform = NImageRotateFlipType.ROTATE_270_FLIP_NONE;
			}
			break;
		case 0:
			if (isFrontFacing) {
				transform = NImageRotateFlipType.ROTATE_NONE_FLIP_X;
			} else {
				transform = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
			}
			break;
		default:
			if (isFrontFacing) {
				transform = NImageRotateFlipType.ROTATE_NONE_FLIP_X;
			} else {
				transform = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
			}
		}
		return transform;
	}

}
