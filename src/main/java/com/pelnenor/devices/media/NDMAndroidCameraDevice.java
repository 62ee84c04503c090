/*
 * Wraps one Android camera, using the legacy android.hardware.Camera API, as a video media device
 * that streams NV21 preview frames and takes still pictures. initialize opens the camera briefly
 * to list the preview formats (each size paired with each fps lower bound) and the picture sizes,
 * then picks the defaults. startCapturing opens the camera on a HandlerThread, so camera callbacks
 * arrive on that looper, applies the formats and starts the preview into an off-screen texture.
 * previewCallback pushes each frame into a small queue that getCameraFrame drains under
 * captureLock. Still capture and autofocus block the caller on a monitor object until the camera
 * callback notifies it or a timeout passes, and the sensor orientation turns into rotation
 * transforms on each image.
 */
package com.pelnenor.devices.media;

import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.OrientationEventListener;

import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageInfo;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.io.NMemoryStream;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NRational;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.util.NPropertyBag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class NDMAndroidCameraDevice extends NDMMediaDevice {
	
	private static final String TAG = NDMAndroidCameraDevice.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Set on the capture thread and read by the caller after startPreviewEvt wakes it, hence
	 * volatile; null whenever no capture session is open.
	 */
	private volatile Camera camera = null;
	private SurfaceTexture surfaceTexture = null;
	private final int id;
	private final int facing;
	private final int naturalOrientation;
	/**
	 * Device rotation in degrees from the orientation listener; -1 until the first valid reading
	 * arrives.
	 */
	private int previousOrientation = -1;
	private int orientation = -1;
	/**
	 * JPEG bytes handed from pictureCallback to captureCameraStill under pictureTakenEvt.
	 */
	private volatile byte[] pictureBuffer = null;
	/**
	 * Guards mImageQueue and wakes threads blocked in getCameraFrame.
	 */
	private final Object captureLock = new Object();
	/**
	 * Both are volatile because the camera thread replaces previewFormat on every frame while
	 * caller threads read it.
	 */
	private volatile NVideoFormat previewFormat = null, pictureFormat = null;
	private List<NVideoFormat> previewFormats = new ArrayList<NVideoFormat>();
	private List<NVideoFormat> pictureFormats = new ArrayList<NVideoFormat>();
	private boolean isFocusRegionSupported;
	private boolean isFocusSupported;
	private volatile boolean focusResult = (boolean) false;
	private final Object startPreviewEvt = new Object();
	private final Object getFrameLock = new Object();
	private final Object pictureTakenEvt = new Object();
	private final Object focusEvt = new Object();
	private HandlerThread captureThread = null;
	private NDMAndroidCameraDeviceThreadHandler threadHandler = null;
	private long mGlobalTime = 0;
	private long timeStamp = 0;
	/**
	 * Created lazily by startCapturing and holds at most two frames, because previewCallback drops
	 * the oldest before adding when two are queued.
	 */
	private List<NImage> mImageQueue = null;
	/**
	 * All three timeouts are milliseconds passed to Object.wait.
	 */
	private static final int startCapturingTimeout = 10000;
	private static final int focusTimeout = 20 * 1000;
	private static final int stillCaptureTimeout = 30 * 1000;
	
	private static final String FLASH_MODE = "flash_mode";

	/**
	 * Reports degrees 0 to 359 or ORIENTATION_UNKNOWN; it is enabled only between startCapturing
	 * and stopCapturingInternal.
	 */
	private OrientationEventListener orientationListener = new OrientationEventListener(NCore.getContext(),
			SensorManager.SENSOR_DELAY_NORMAL) {

		@Override
		public void onOrientationChanged(int orientation) {
			// An unknown reading keeps the last known angle, so orientation stays -1 until the
			// sensor first reports one.
			if(orientation == ORIENTATION_UNKNOWN) {
				NDMAndroidCameraDevice.this.orientation = previousOrientation;
			} else {
				NDMAndroidCameraDevice.this.orientation = orientation;
				previousOrientation = orientation;
			}
		}
	};

	private final class NDMAndroidCameraDeviceThreadHandler extends Handler {

		private static final int START_CAPTURE_MSG = 1;

		NDMAndroidCameraDeviceThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_CAPTURE_MSG:
				// The lock is taken before opening, and startCameraThread holds it from sending
				// the message until it waits, so this notify cannot happen before the caller
				// waits.
				synchronized (startPreviewEvt) {
					try {
						// Opening on this looper thread makes the camera deliver its preview,
						// picture and focus callbacks here; on failure camera stays null for
						// startCameraThread to detect.
						camera = Camera.open(id);
					} catch (RuntimeException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					// Notifies on failure as well, so the caller wakes at once instead of after
					// the full timeout.
					startPreviewEvt.notify();
				}
				break;
			}
		}
	};

	/**
	 * Opens and releases the camera once to fill previewFormats and pictureFormats and choose
	 * previewFormat and pictureFormat, which startCapturing later applies.
	 */
	public final void initialize() {
		Camera camera = Camera.open(id);
		Parameters cameraParams = camera.getParameters();

		List<Size> previewSizes = cameraParams.getSupportedPreviewSizes();
		for (Size previewSize : previewSizes) {
			// Android reports fps times 1000, so the lower bound becomes a rational over 1000; a
			// {15000, 30000} range gives 15000/1000, 15 fps. Formats that compare equal are not
			// added twice.
			List<int[]> supportedRanges = cameraParams.getSupportedPreviewFpsRange();
			for (int[] range : supportedRanges) {
				NVideoFormat info = new NVideoFormat();
				info.setWidth(previewSize.width);
				info.setHeight(previewSize.height);
				info.setMediaSubtype(NVideoFormat.NV21);
				info.setFrameRate(new NRational(range[0], 1000));
				if (!previewFormats.contains(info)) {
					previewFormats.add(info);
				}
			}
		}

		NVideoFormat format = null;
		for (NVideoFormat nVideoFormat : previewFormats) {
			// Looks only at 640x480 and keeps the one with the highest lower fps bound; comparing
			// numerators works because every denominator here is 1000.
			if (nVideoFormat.getWidth() != 640 || nVideoFormat.getHeight() != 480) {
				continue;
			}

			if (format == null || format.getFrameRate().numerator < nVideoFormat.getFrameRate().numerator) {
				format = nVideoFormat;
			}
		}

		if (format != null) {
			try {
				previewFormat = (NVideoFormat) format.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		// Without a 640x480 entry, the camera's current preview settings become the default.
		if (previewFormat == null) {
			previewFormat = currentPreviewFormat(cameraParams);
		}

		List<Size> pictureSizes = cameraParams.getSupportedPictureSizes();
		for (Size pictSize : pictureSizes) {
			NVideoFormat info = new NVideoFormat();
			info.setWidth(pictSize.width);
			info.setHeight(pictSize.height);
			info.setMediaSubtype(NVideoFormat.NV21);
			pictureFormats.add(info);
		}

		format = null;
		if (pictureFormats != null && !pictureFormats.isEmpty()) {
			for (NVideoFormat nVideoFormat : pictureFormats) {
				// Largest pixel area wins and ties keep the first listed; 4000x3000 (12,000,000)
				// beats 3264x2448 (7,990,272).
				if (format == null
						|| (nVideoFormat.getWidth() * nVideoFormat.getHeight() > format.getWidth() * format.getHeight())) {
					format = nVideoFormat;
				}
			}
		}
		if (format != null) {
			try {
				pictureFormat = (NVideoFormat) format.clone();
			} catch (CloneNotSupportedException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		// Falls back to the camera's current picture size when no sizes were listed or the clone
		// failed.
		if (pictureFormat == null) {
			pictureFormat = new NVideoFormat();
			pictureFormat.setWidth(cameraParams.getPictureSize().width);
			pictureFormat.setHeight(cameraParams.getPictureSize().height);
			pictureFormat.setMediaSubtype(NVideoFormat.NV21);
		}

		// Get the focus region customization support.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			// getMaxNumFocusAreas exists only from API 14, so older versions report no region
			// support.
			isFocusRegionSupported = cameraParams.getMaxNumFocusAreas() > 0;
		} else {
			isFocusRegionSupported = false;
		}
		isFocusSupported = true;
		// Releasing frees the camera so startCapturing can open it again on the capture thread.
		camera.release();
	}

	/**
	 * Facing and mounting orientation are read once here and feed every rotation calculation; the
	 * camera id doubles as the texture name given to SurfaceTexture.
	 */
	NDMAndroidCameraDevice(int id) {
		super(NMediaType.VIDEO);
		Camera.CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(id, info);
		this.id = id;
		this.facing = info.facing;
		this.naturalOrientation = info.orientation;
		this.surfaceTexture = new SurfaceTexture(id);
	}
	
	@Override
	protected void dispose(boolean disposing) {
		super.dispose(disposing);
	}

	@Override
	public String getId() {
		// Produces, for example, "<make> Camera (Rear) #0".
		return getDisplayName() + " #" + id;
	}

	@Override
	public String getDisplayName() {
		String facingStr = facing == CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Rear";
		StringBuilder sb = new StringBuilder();
		sb.append(getMake()).append(" Camera").append(" (").append(facingStr).append(")");
		return sb.toString();
	}

	/**
	 * Queues three preview buffers sized for NV21: a full Y plane plus interleaved chroma at half
	 * width and height, rounded up for odd sizes. For 640x480 that is 307200 + 320*240*2 = 460800
	 * bytes.
	 */
	private void initCameraBuffers(NDMAndroidCameraDevice cameraDevice) {
		int bufNum = 3;

		Camera.Parameters params = cameraDevice.camera.getParameters();
		int previewWidth = params.getPreviewSize().width;
		int previewHeight = params.getPreviewSize().height;

		int bufSize15 = previewWidth * previewHeight +// Y
						(int) Math.ceil((double) previewWidth / 2) * (int) Math.ceil((double) previewHeight / 2) *// Cb/Cr
						2; 

		// With setPreviewCallbackWithBuffer the camera fills only queued buffers, so several let
		// it keep working while a frame is handled.
		for (int i = 0; i < bufNum; i++) {
			cameraDevice.camera.addCallbackBuffer(new byte[bufSize15]);
		}
	}

	private final PreviewCallback previewCallback = new PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Refreshes previewFormat from a clone of itself on each frame, on the capture thread.
			previewFormat = (NVideoFormat) getCurrentFormat();
			NImage nImage = NImage.fromVideoSample(previewFormat, data);
			// Returns the buffer to the camera right after the image is built so it is reused for
			// a later frame.
			camera.addCallbackBuffer(data);
			NImageInfo nImageInfo = nImage.getInfo();
			// ViewTransform depends only on the camera mounting, while the transform follows the
			// device rotation at the moment of this frame.
			nImageInfo.setProperty("ViewTransform", getViewFlipType(NDMAndroidCameraDevice.this));
			nImageInfo.setTransform(getFlipType(NDMAndroidCameraDevice.this, orientation));
			nImageInfo.dispose();
			synchronized (captureLock) {
				// Keeps the queue at two entries by disposing the oldest, so a slow consumer gets
				// recent frames.
				if (mImageQueue.size() > 1) {
					NImage oldest = mImageQueue.remove(0);
					oldest.dispose();
				}
				
				mImageQueue.add(nImage);
				captureLock.notify();
			}
		}
	};

	/**
	 * Snaps the phone angle to the nearest quarter turn with 45 degree edges and adds it to the
	 * mounting angle, reversed for the front camera. Rear at 90 with phone at 100 gives 90 + 90 =
	 * 180; front at 270 with phone at 100 gives 270 + 270 = 540, which becomes 180. An angle of -1
	 * matches no branch and counts as 0.
	 */
	private static NImageRotateFlipType getFlipType(NDMAndroidCameraDevice cameraDevice, int phoneOrientation) {
		NImageRotateFlipType imageType = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
		int naturalOrientation = cameraDevice.naturalOrientation;
		// Facing 0 is CAMERA_FACING_BACK; any other value is treated as front.
		boolean frontCamera = cameraDevice.facing == 0 ? false : true;

		int relativeOrientation = 0;
		if (phoneOrientation >= 315 || (phoneOrientation >= 0 && phoneOrientation < 45)) {
			relativeOrientation = 0;
		} else if (phoneOrientation >= 45 && phoneOrientation < 135) {
			relativeOrientation = 90;
		} else if (phoneOrientation >= 135 && phoneOrientation < 225) {
			relativeOrientation = 180;
		} else if (phoneOrientation >= 225 && phoneOrientation < 315) {
			relativeOrientation = 270;
		}

		int compensatedOrientation = naturalOrientation
				+ (frontCamera ? 360 - relativeOrientation : relativeOrientation);
		// The modulo folds results such as a front camera at relative 0 (natural + 360) back into
		// 0 to 359.
		compensatedOrientation = compensatedOrientation % 360;
		switch (compensatedOrientation) {
		case 0:
			imageType = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
			break;
		case 90:
			imageType = NImageRotateFlipType.ROTATE_90_FLIP_NONE;
			break;
		case 180:
			imageType = NImageRotateFlipType.ROTATE_180_FLIP_NONE;
			break;
		case 270:
			imageType = NImageRotateFlipType.ROTATE_270_FLIP_NONE;
			break;
		default:
			imageType = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
		}

		return imageType;
	}

	/**
	 * Uses only the mounting angle; the negate-then-abs steps leave naturalOrientation unchanged
	 * for both cameras, and the front camera adds a horizontal flip, so front at 270 gives
	 * ROTATE_270_FLIP_X.
	 */
	private static NImageRotateFlipType getViewFlipType(NDMAndroidCameraDevice cameraDevice) {
		NImageRotateFlipType imageType = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
		int naturalOrientation = cameraDevice.naturalOrientation;
		boolean frontCamera = cameraDevice.facing == 0 ? false : true;

		int compensatedOrientation = frontCamera ? 0 - naturalOrientation : 0 + naturalOrientation;
		compensatedOrientation = compensatedOrientation < 0 ? compensatedOrientation * -1 : compensatedOrientation;
		compensatedOrientation %= 360;
		switch (compensatedOrientation) {
		case 0:
			imageType = frontCamera ? NImageRotateFlipType.ROTATE_NONE_FLIP_X : NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
			break;
		case 90:
			imageType = frontCamera ? NImageRotateFlipType.ROTATE_90_FLIP_X : NImageRotateFlipType.ROTATE_90_FLIP_NONE;
			break;
		case 180:
			imageType = frontCamera ? NImageRotateFlipType.ROTATE_180_FLIP_X : NImageRotateFlipType.ROTATE_180_FLIP_NONE;
			break;
		case 270:
			imageType = frontCamera ? NImageRotateFlipType.ROTATE_270_FLIP_X : NImageRotateFlipType.ROTATE_270_FLIP_NONE;
			break;
		default:
			imageType = frontCamera ? NImageRotateFlipType.ROTATE_NONE_FLIP_X : NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
		}

		return imageType;
	}

	/**
	 * Starts the looper thread and blocks up to startCapturingTimeout while its handler opens the
	 * camera.
	 */
	private final void startCameraThread() {
		captureThread = new HandlerThread("Camera: " + id + " thread");
		captureThread.start();
		threadHandler = new NDMAndroidCameraDeviceThreadHandler(captureThread.getLooper());
		synchronized (startPreviewEvt) {
			threadHandler.sendEmptyMessage(NDMAndroidCameraDeviceThreadHandler.START_CAPTURE_MSG);
			try {
				// wait releases startPreviewEvt, which lets the handler enter its synchronized
				// block and open the camera.
				startPreviewEvt.wait(startCapturingTimeout);
			} catch (InterruptedException e) {
				NResult.check(NError.setLast(e));
			}
		}
		// camera still null means the open failed or timed out; the thread is shut down before the
		// exception so no looper is left running.
		if (camera == null) {
			captureThread.quit();
			captureThread = null;
			threadHandler = null;
			throw new IllegalStateException("Camera " + id + " could not be opened");
		}
	}

	/**
	 * The camera's current preview size and fps as an NV21 format.
	 */
	private static NVideoFormat currentPreviewFormat(Parameters params) {
		NVideoFormat format = new NVideoFormat();
		format.setWidth(params.getPreviewSize().width);
		format.setHeight(params.getPreviewSize().height);
		format.setMediaSubtype(NVideoFormat.NV21);
		int[] fps = new int[2];
		params.getPreviewFpsRange(fps);
		format.setFrameRate(new NRational(fps[0], 1000));
		return format;
	}

	@Override
	public void startCapturing() {
		if (mImageQueue == null) {
			mImageQueue = new ArrayList<NImage>();
		}
		startCameraThread();
		Parameters params = camera.getParameters();
		try {
			params.setPreviewSize(previewFormat.getWidth(), previewFormat.getHeight());
			params.setPreviewFormat(ImageFormat.NV21);
			// Keeps the stored lower bound and, among supported ranges with the same lower bound,
			// picks the highest upper bound: 15000 with {15000,15000} and {15000,30000} gives
			// {15000,30000}. With no match the upper bound stays 0.
			int[] camFPS = new int[] {previewFormat.getFrameRate().numerator, 0};
			for (int[] range : params.getSupportedPreviewFpsRange()) {
				if (range[0] == camFPS[0]) {
					if (range[1] >= camFPS[1]) {
						camFPS = range;
					}
				}
			}
			params.setPreviewFpsRange(camFPS[0], camFPS[1]);
			params.setPictureSize(pictureFormat.getWidth(), pictureFormat.getHeight());
			setFlashMode(params);
			camera.setParameters(params);
		}catch (Throwable e){
			// Parameters the camera rejects are ignored, and the stored format follows the
			// camera's actual preview settings.
			previewFormat = currentPreviewFormat(camera.getParameters());
		}
		// A new texture is needed after a stop because stopping releases the previous one.
		if (surfaceTexture == null) {
			surfaceTexture = new SurfaceTexture(id);
		}
		try {
			// The preview needs a target surface; the SurfaceTexture gives it one with nothing
			// drawn on screen.
			camera.setPreviewTexture(surfaceTexture);
			camera.setPreviewCallbackWithBuffer(previewCallback);
		} catch (IOException e1) {
			check(e1);
		}
		// Buffers are queued before startPreview so the first frames have space to land.
		initCameraBuffers(this);
		orientationListener.enable();
		camera.startPreview();
		// Marking the device as capturing lets getCameraFrame wait for frames instead of returning
		// null.
		setCapturing(true);
	}

	/**
	 * releaseResources false is used by setFormat: capturing stays true, so getCameraFrame waiters
	 * keep waiting across the restart instead of returning null.
	 */
	private void stopCapturingInternal(boolean releaseResources) {
		camera.stopPreview();
		camera.setPreviewCallbackWithBuffer(null);
		camera.setPreviewCallback(null);
		surfaceTexture.release();
		surfaceTexture = null;
		camera.release();
		camera = null;
		if (captureThread != null) {
			captureThread.quit();
			captureThread = null;
		}
		orientationListener.disable();
		setCapturing(!releaseResources);
		// Disposes queued frames from the closing session, then notifyAll wakes every
		// getCameraFrame waiter to recheck isCapturing.
		synchronized (captureLock) {
			if (mImageQueue != null && !mImageQueue.isEmpty()){
				Iterator<NImage> mImageQueueIterator = mImageQueue.iterator();
				while (mImageQueueIterator.hasNext()) {
					NImage nImage = mImageQueueIterator.next();
					mImageQueueIterator.remove();
					nImage.dispose();
				}
			}
			captureLock.notifyAll();
		}
	}

	@Override
	public void stopCapturing() {
		stopCapturingInternal(true);
	}

	@Override
	public NMediaFormat[] getFormats() {
		if (previewFormats != null && previewFormats.size() > 0) {
			NMediaFormat[] formats = new NMediaFormat[previewFormats.size()];
			for (int i = 0; i < previewFormats.size(); i++) {
				try {
					formats[i] = (NMediaFormat) previewFormats.get(i).clone();
				} catch (CloneNotSupportedException e) {
					check(e);
				}
			}
			return formats;
		}
		return null;
	}

	@Override
	public NMediaFormat getCurrentFormat() {
		NVideoFormat videoFormat = null;
		try {
			videoFormat = (NVideoFormat) previewFormat.clone();
		} catch (CloneNotSupportedException e) {
			check(e);
		}
		return videoFormat;
	}

	@Override
	public void setFormat(NMediaFormat format) {
		// getFrameLock keeps a format change from running alongside a still capture or still
		// format change.
		synchronized (getFrameLock) {
			// The restart happens only when a session is open; otherwise the format just waits for
			// the next startCapturing.
			boolean restart = camera != null;
			if (restart) {
				stopCapturingInternal(false);
			}
			// The given object is stored as is and used by the next startCapturing.
			previewFormat = (NVideoFormat) format;
			if (restart) {
				startCapturing();
			}
		}
	}

	@Override
	public NImage getCameraFrame() {
		NImage res = null;
		synchronized (captureLock) {
			// Rechecks after every wake, because stopCapturingInternal also notifies; an interrupt
			// is ignored and the loop continues.
			while (isCapturing()) {
				if (mImageQueue.size() > 0) {
					res = mImageQueue.remove(0);
					break;
				}
				try {
					captureLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return res;
	}

	@Override
	public boolean isFocusSupported() {
		return isFocusSupported;
	}

	@Override
	public boolean isFocusRegionSupported() {
		return isFocusRegionSupported;
	}

	@Override
	public RectF getFocusRegion() {
		if (!isFocusRegionSupported()) {
			return null;
		}
		RectF region = null;
		Camera.Parameters params = camera.getParameters();
		// Only the first area is read; Android area coordinates run from -1000 to 1000 and map to
		// 0 to 1, so -500 becomes 0.25.
		List<Camera.Area> areaList = params.getFocusAreas();
		if (areaList != null && areaList.size() > 0) {
			Camera.Area area = areaList.get(0);
			float left = androidToFocusRegionCoordinate(area.rect.left);
			float top = androidToFocusRegionCoordinate(area.rect.top);
			float right = androidToFocusRegionCoordinate(area.rect.right);
			float bottom = androidToFocusRegionCoordinate(area.rect.bottom);
			region = new RectF(left, top, right, bottom);
		}
		return region;
	}

	@Override
	public void seFocusRegion(RectF region) {
		int left = 0, top = 0, right = 0, bottom = 0;
		try {
			left = focusCoordinateToAndroidCoordinate(region.left);
			top = focusCoordinateToAndroidCoordinate(region.top);
			right = focusCoordinateToAndroidCoordinate(region.right);
			bottom = focusCoordinateToAndroidCoordinate(region.bottom);
		} catch (IllegalStateException e) {
			check(e);
		}
		Rect cameraRect = new Rect(left, top, right, bottom);
		ArrayList<Camera.Area> areaList = new ArrayList<Camera.Area>();
		areaList.add(new Camera.Area(cameraRect, 1000));
		Camera.Parameters params = camera.getParameters();
		params.setFocusAreas(areaList);
		camera.setParameters(params);
	}

	@Override
	public void resetFocus() {
		if (!isFocusSupported()) {
			check(new UnsupportedOperationException("Camera focus is not supported"));
		}
		if (isFocusRegionSupported()) {
			Camera.Parameters params = camera.getParameters();
			// Passing null focus areas returns the camera to its own default focus area;
			// cancelAutoFocus then stops any focus in progress.
			params.setFocusAreas(null);
			camera.setParameters(params);
		}
		camera.cancelAutoFocus();
	}

	@Override
	public NCameraStatus focusCamera() {

		if (!isFocusSupported()) {
			check(new UnsupportedOperationException("Camera focus is not supported"));
		}
		// Locking on this serializes focus requests from different threads.
		synchronized (this) {
			boolean success = false;
			synchronized (focusEvt) {
				// focusEvt is held from before autoFocus until wait, so the callback, which needs
				// the same lock, cannot store its result until focusResult has been reset to
				// false; a timeout therefore reports failure.
				camera.cancelAutoFocus();
				camera.autoFocus(focusCallback);
				try {
					focusResult = false;
					focusEvt.wait(focusTimeout);
					success = focusResult;
				} catch (InterruptedException e) {
					check(e);
				}
			}
			return success ? NCameraStatus.OK : NCameraStatus.AUTO_FOCUS_FAILURE;
		}
	}

	@Override
	public NVideoFormat[] getCameraStillFormats() {
		if (pictureFormats != null && pictureFormats.size() > 0) {
			NVideoFormat[] nVideoFormats = new NVideoFormat[pictureFormats.size()];
			for (int i = 0; i < pictureFormats.size(); i++) {
				try {
					nVideoFormats[i] = (NVideoFormat) pictureFormats.get(i).clone();
				} catch (CloneNotSupportedException e) {
					check(e);
				}
			}
			return nVideoFormats;
		}
		return null;
	}

	@Override
	public NVideoFormat getCameraCurrentStillFormat() {
		NVideoFormat nVideoFormat = null;
		try {
			nVideoFormat = (NVideoFormat) pictureFormat.clone();
		} catch (CloneNotSupportedException e) {
			check(e);
		}
		return nVideoFormat;
	}

	@Override
	public void setCameraCurrentStillFormat(NVideoFormat format) {
		if (!pictureFormats.contains(format)) {
			check(new IllegalArgumentException("Format is not supported"));
		}
		synchronized (getFrameLock) {
			Camera.Parameters params = camera.getParameters();
			params.setPictureSize(format.getWidth(), format.getHeight());
			params.setPictureFormat(ImageFormat.JPEG);
			camera.setParameters(params);
			pictureFormat = format;
		}
	}

	@Override
	public NCameraStatus captureCameraStill() {
		byte[] image = null;
		NMemoryStream outStream = null;
		int captureOrientation = -1;
		synchronized (getFrameLock) {
			synchronized (pictureTakenEvt) {
				try {
					// The orientation is kept from before the shutter so the transform matches the
					// moment of capture.
					captureOrientation = orientation; // buffer current
														// phone's orientation
					camera.takePicture(null, null, null, pictureCallback);
					// pictureTakenEvt is held from before takePicture until this wait, so the
					// callback's notify cannot be lost.
					pictureTakenEvt.wait(stillCaptureTimeout);
				} catch (InterruptedException e) {
					check(e);
				} finally {
					// Taking a picture stops the preview, so it is restarted here whether the wait
					// succeeded or not.
					camera.startPreview();
				}
				image = pictureBuffer;
				// Clearing the buffer keeps a later capture from returning this picture; on
				// timeout image stays null and the callback gets a null stream.
				pictureBuffer = null;
			}
			if (image != null) {
				outStream = new NMemoryStream(image);
			}
		}
		if (stillCapturedCallback != null) {
			NPropertyBag nImageProperties = new NPropertyBag();
			// Transform uses the angle saved at the shutter, while ViewTransform depends only on
			// the mounting.
			nImageProperties.add("Transform", Integer.valueOf(getFlipType(this, captureOrientation).getValue()));
			nImageProperties.add("ViewTransform", Integer.valueOf(getViewFlipType(this).getValue()));
			stillCapturedCallback.stillCaptured(this, outStream, null, nImageProperties, pCaptureParam);
			return NCameraStatus.OK;
		}
		return NCameraStatus.NONE;
	}

	/**
	 * Registered as the JPEG callback in takePicture and runs on the capture thread.
	 */
	private final PictureCallback pictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			synchronized (pictureTakenEvt) {
				pictureBuffer = data;
				pictureTakenEvt.notify();
			}
		}
	};

	/**
	 * Runs on the capture thread and stores the outcome that focusCamera reads after waking.
	 */
	private final AutoFocusCallback focusCallback = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			synchronized (focusEvt) {
				focusResult = success;
				focusEvt.notify();
			}
		}
	};

	/**
	 * Values outside 0 to 1 throw; 0.5 becomes ceil(1000 - 1000) = 0, the centre of the Android
	 * focus grid.
	 */
	private static int focusCoordinateToAndroidCoordinate(float dimension)
			throws IllegalStateException {
		if ((dimension > 1.0f) || (dimension < 0.0f)) {
			throw new IllegalStateException("Invalid focus region");
		}

		return (int) Math.ceil((2000.0f * dimension) - 1000.0f);
	}

	private static float androidToFocusRegionCoordinate(int dimension) {
		// Inverse of focusCoordinateToAndroidCoordinate: 1000 gives 1.0 and -1000 gives 0.0.
		return (dimension / 2000.0f) + 0.5f;
	}

	/**
	 * Applies the flash mode saved under FLASH_MODE, defaulting to off, only when the camera lists
	 * it; errors are logged and not thrown, so flash setup never stops startCapturing.
	 */
	private void setFlashMode(Camera.Parameters params) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NCore.getContext());
			String flashMode = prefs.getString(FLASH_MODE, Camera.Parameters.FLASH_MODE_OFF);

			List<String> flashModes = params.getSupportedFlashModes();
			if (flashModes == null) {
				Log.e(TAG, "Camera does not support flash");
				return;
			}

			boolean supported = false;
			for (String flashItem : flashModes) {
				if (flashMode.equals(flashItem)) {
					params.setFlashMode(flashMode);
					supported = true;
				}
			}

			if (!supported) {
				Log.e(TAG, "Unsupported flash mode for selected camera");
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
}
