/*
 * Displays a fingerprint image with its cores, deltas and minutiae drawn on top, using two stacked
 * TextureViews that each redraw on their own background thread. A subclass supplies the feature
 * lists, template size and resolution through the abstract methods, and the Delta, Minutia, Core
 * and MinutiaNeighbor holders carry converted values to the drawing code. Setters and
 * updateImage/updateAttributes store state and wake a render thread through a ConditionVariable.
 * onLayout computes the scale, rotation and mirroring for the shown image, sizes both child views
 * and hands each its matrix.
 */
package com.pelnenor.biometrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.ConditionVariable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.view.NViewBase;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The type parameters are the element types of the subclass's native lists, and each reaches the
 * drawing code only through its convert method. onLayout gives both children the same bounds, so
 * the transparent attributes view lies over the image.
 */
public abstract class NFingerViewBase<M, C, D, MN> extends NViewBase {

	// ===========================================================
	// Private fields
	// ===========================================================

	private static final String TAG = "NFingerViewBase";
	private static final boolean DEBUG = false;

	/**
	 * One stroke paint shared by every feature shape; each draw method sets its own stroke width
	 * before drawing, so the width left by the previous shape never carries over.
	 */
	private Paint mPaint;
	private NImage mImage;
	private NImage mResultImage;
	/**
	 * Written by postImage on the caller's thread and read by the image render thread when it
	 * wakes, so several posts before one wake-up draw only the last image. Null makes the thread
	 * clear the view instead.
	 */
	private NImage mImageToRender;
	/**
	 * Null until the first onLayout; kept so onSurfaceTextureAvailable can apply it when the
	 * surface appears after layout.
	 */
	private Matrix mImageTransformationMatrix;
	/**
	 * Maps feature coordinates, already rescaled to image pixels, onto the attributes view:
	 * rotate, shift to the origin, scale by mScale and optionally mirror. Built in onLayout and
	 * read by the attribute render thread.
	 */
	private Matrix mAttributeMatrix;
	private NImageTextureView mImageView;
	private NFingerAttributesView mAttributesView;

	/**
	 * Size used for layout; 0x0 when neither an image nor a native size is available, in which
	 * case onLayout uses a scale of 1.
	 */
	private int mImageWidth;
	private int mImageHeight;
	/**
	 * Image-to-view factor, the smaller of the two fit ratios, so the whole rotated image fits
	 * inside the layout area.
	 */
	private float mScale;

	// ===========================================================
	// Protected fields
	// ===========================================================

	protected static final int RESOLUTION = 500;
	/**
	 * Resolutions of the shown image, or of the native template when no image is shown; the draw
	 * methods multiply feature coordinates by these and divide by RESOLUTION.
	 */
	protected float mImageHorizontalResolution;
	protected float mImageVerticalResolution;

	// ===========================================================
	// Private classes
	// ===========================================================

	private class NImageTextureView extends TextureView implements TextureView.SurfaceTextureListener {

		// ===========================================================
		// Private fields
		// ===========================================================

		private static final String TAG = "NImageTextureView";

		/**
		 * Wake-up signal for the render thread; opened by posts and lifecycle changes and closed
		 * again by the thread on each wake, so every new pass needs a new open.
		 */
		private ConditionVariable mImageWaitingLock;
		/**
		 * Binary semaphore that keeps the availability flag from changing while a frame is being
		 * drawn.
		 */
		private Semaphore mNImageTextureViewAvailabilityLock;
		/**
		 * True between surface available and surface destroyed; the render loop ends once it reads
		 * false.
		 */
		private boolean mNImageTextureViewAvailable = false;
		private Surface mSurface;

		// ===========================================================
		// Private classes
		// ===========================================================

		private class ImageRenderThread extends Thread {

			@Override
			public void run() {
				// Each pass waits for a signal, then draws the current image or clears the view;
				// several signals before a pass collapse into one draw.
				while (mNImageTextureViewAvailable) {
					mImageWaitingLock.block();
					// Closing right after waking resets the signal, so the next pass blocks until
					// someone opens it again.
					mImageWaitingLock.close();

					try {
						mNImageTextureViewAvailabilityLock.acquire();

						// Rechecked under the semaphore because stopRendering may have cleared the
						// flag while this thread was blocked; in that case the thread releases the
						// permit and ends.
						if (mNImageTextureViewAvailable) {
							if (mImageView.isAvailable()) {
								if (mImageToRender != null) {
									drawImage(mImageView.getSurface(), mImageToRender);
								} else {
									Canvas canvas = null;
									try {
										canvas = mImageView.lockCanvas();
										if (canvas != null) {
											// CLEAR mode makes the whole surface transparent when
											// no image is shown.
											canvas.drawColor(0, PorterDuff.Mode.CLEAR);
										}
									} finally {
										// Posting in finally hands the canvas back even if
										// clearing throws.
										mImageView.unlockCanvasAndPost(canvas);
									}
								}
							}

							mNImageTextureViewAvailabilityLock.release();
						} else {
							mNImageTextureViewAvailabilityLock.release();
							return;
						}

					} catch (InterruptedException e) {
						Log.e(TAG, e.toString(), e);

						try {
							mNImageTextureViewAvailabilityLock.release();
							return;
						} catch (Exception ex) {
							Log.e(TAG, ex.toString(), ex);
							return;
						}
					}
				}
			}
		}

		// ===========================================================
		// Constructors
		// ===========================================================

		public NImageTextureView(Context context) {
			super(context);
			initComponents();
		}

		public NImageTextureView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initComponents();
		}

		public NImageTextureView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initComponents();
		}

		// ===========================================================
		// Getters and setters
		// ===========================================================

		protected Surface getSurface() {
			return mSurface;
		}

		// ===========================================================
		// Methods
		// ===========================================================

		private void initComponents() {
			setSurfaceTextureListener(this);

			mImageWaitingLock = new ConditionVariable();
			mNImageTextureViewAvailabilityLock = new Semaphore(1);
		}

		private void internalPostImage() {
			mImageWaitingLock.open();
		}

		/**
		 * Only stores the reference and signals; drawing happens later on the render thread, and
		 * an image posted while no surface exists is drawn once startRendering opens the signal.
		 */
		public void postImage(NImage image) {
			mImageToRender = image;

			internalPostImage();
		}

		/**
		 * The flag is set before the thread starts because its loop ends at once on false; the
		 * final open makes the new thread draw whatever image was posted while no surface existed.
		 */
		private void startRendering(SurfaceTexture surface) {
			try {
				mNImageTextureViewAvailabilityLock.acquire();
				mNImageTextureViewAvailable = true;
				mNImageTextureViewAvailabilityLock.release();

				// Wraps the SurfaceTexture so drawImage can render into it.
				mSurface = new Surface(surface);
				new ImageRenderThread().start();

				mImageWaitingLock.open();
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString(), e);
			}
		}

		/**
		 * Clearing the flag under the semaphore waits for any frame in progress; open then wakes
		 * the blocked thread so it can see the flag and end instead of waiting forever.
		 */
		private void stopRendering(SurfaceTexture surface) {
			try {
				mNImageTextureViewAvailabilityLock.acquire();
				mNImageTextureViewAvailable = false;
				mNImageTextureViewAvailabilityLock.release();

				mImageWaitingLock.open();
				mSurface.release();
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString(), e);
			}
		}

		// ===========================================================
		// TextureView.SurfaceTextureListener implementation
		// ===========================================================

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// Layout may have run before the surface existed, so the stored transform is applied
			// here.
			if (mImageTransformationMatrix != null) {
				setTransform(mImageTransformationMatrix);
			}

			startRendering(surface);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			stopRendering(surface);

			// Returning true lets TextureView release the SurfaceTexture itself after this
			// callback.
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}

	/**
	 * Transparent overlay with the same wake-and-draw thread scheme as the image view, but each
	 * pass clears the surface and redraws every feature through mAttributeMatrix.
	 */
	private class NFingerAttributesView extends TextureView implements TextureView.SurfaceTextureListener {

		// ===========================================================
		// Private fields
		// ===========================================================

		private static final String TAG = "NFingerAttributesView";

		private boolean mAttributesTextureViewAvailable = false;
		private ConditionVariable mAttributesWaitingLock;
		private Surface mSurface;
		private Semaphore mTextureViewAvailabilityLock;

		// ===========================================================
		// Private classes
		// ===========================================================

		private class AttributeRenderThread extends Thread {

			@Override
			public void run() {
				while (mAttributesTextureViewAvailable) {
					mAttributesWaitingLock.block();
					mAttributesWaitingLock.close();

					Canvas canvas = null;
					try {
						mTextureViewAvailabilityLock.acquire();

						if (mSurface != null) {
							// Passing null locks the whole surface, so every pass redraws all
							// features from scratch after the clear.
							canvas = mSurface.lockCanvas(null);
						}
						if (canvas != null) {
							canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							// Applies the layout transform so features given in image pixels land
							// over the rotated, scaled image.
							canvas.concat(mAttributeMatrix);
							drawFeatures(canvas);
						}
						mSurface.unlockCanvasAndPost(canvas);

						mTextureViewAvailabilityLock.release();
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
						if (canvas != null) {
							mSurface.unlockCanvasAndPost(canvas);
						}

						try {
							mTextureViewAvailabilityLock.release();
							return;
						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage(), ex);
						}

						return;
					}
				}
			}
		}

		// ===========================================================
		// Constructors
		// ===========================================================

		public NFingerAttributesView(Context context) {
			super(context);
			initComponents();
		}

		public NFingerAttributesView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initComponents();
		}

		public NFingerAttributesView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initComponents();
		}

		// ===========================================================
		// Methods
		// ===========================================================

		private void initComponents() {
			setSurfaceTextureListener(this);

			mAttributesWaitingLock = new ConditionVariable();
			mTextureViewAvailabilityLock = new Semaphore(1);
		}

		private void internalPostImage() {
			mAttributesWaitingLock.open();
		}

		/**
		 * The Surface exists before the thread starts so its first pass has something to lock, and
		 * the flag is set under the semaphore before the thread runs because its loop ends on
		 * false.
		 */
		private void startRendering(SurfaceTexture surface) {
			try {
				mSurface = new Surface(surface);
				mTextureViewAvailabilityLock.acquire();
				mAttributesTextureViewAvailable = true;
				mTextureViewAvailabilityLock.release();

				new AttributeRenderThread().start();

				mAttributesWaitingLock.open();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		private void stopRendering(SurfaceTexture surface) {
			try {
				// Releasing the surface while holding the semaphore keeps it from being released
				// in the middle of a draw pass; the open afterwards wakes the thread so its loop
				// can end.
				mTextureViewAvailabilityLock.acquire();
				mAttributesTextureViewAvailable = false;
				mSurface.release();
				mTextureViewAvailabilityLock.release();

				mAttributesWaitingLock.open();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Requests one redraw of all features; several requests before the thread wakes yield a
		 * single pass.
		 */
		public void postAttributes() {
			internalPostImage();
		}

		// TextureView.SurfaceTextureListener implementation

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			startRendering(surface);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			stopRendering(surface);

			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}

	/**
	 * Delta point with up to three direction angles, used as radians with cos and sin;
	 * drawDeltaAngle skips any angle whose raw value is -1 or whose angle is NaN.
	 */
	protected static final class Delta {
		private int x;
		private int y;
		private double angle1;
		private double angle2;
		private double angle3;
		private int rawAngle1;
		private int rawAngle2;
		private int rawAngle3;

		public Delta(int x, int y, double angle1, double angle2, double angle3, int rawAngle1, int rawAngle2, int rawAngle3) {
			this.x = x;
			this.y = y;
			this.angle1 = angle1;
			this.angle2 = angle2;
			this.angle3 = angle3;
			this.rawAngle1 = rawAngle1;
			this.rawAngle2 = rawAngle2;
			this.rawAngle3 = rawAngle3;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public double getAngle1() {
			return angle1;
		}

		public void setAngle1(double angle1) {
			this.angle1 = angle1;
		}

		public double getAngle2() {
			return angle2;
		}

		public void setAngle2(double angle2) {
			this.angle2 = angle2;
		}

		public double getAngle3() {
			return angle3;
		}

		public void setAngle3(double angle3) {
			this.angle3 = angle3;
		}

		public int getRawAngle1() {
			return rawAngle1;
		}

		public void setRawAngle1(int rawAngle1) {
			this.rawAngle1 = rawAngle1;
		}

		public int getRawAngle2() {
			return rawAngle2;
		}

		public void setRawAngle2(int rawAngle2) {
			this.rawAngle2 = rawAngle2;
		}

		public int getRawAngle3() {
			return rawAngle3;
		}

		public void setRawAngle3(int rawAngle3) {
			this.rawAngle3 = rawAngle3;
		}

	}

	/**
	 * Minutia in template coordinates; bifurcation selects the two-line marker in drawMinutiae,
	 * and angle is used as radians.
	 */
	protected static final class Minutia {
		private int x;
		private int y;
		private double angle;
		private int rawAngle;
		private boolean bifurcation;

		public Minutia() {
		}

		public Minutia(int x, int y, double angle, int rawAngle, boolean bifurcation) {
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.rawAngle = rawAngle;
			this.bifurcation = bifurcation;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public double getAngle() {
			return angle;
		}

		public void setAngle(double angle) {
			this.angle = angle;
		}

		public int getRawAngle() {
			return rawAngle;
		}

		public void setRawAngle(int rawAngle) {
			this.rawAngle = rawAngle;
		}

		public boolean isBifurcation() {
			return bifurcation;
		}

		public void setBifurcation(boolean bifurcation) {
			this.bifurcation = bifurcation;
		}
	}

	/**
	 * Core point; a rawAngle of -1 or a NaN angle leaves out the direction line in drawCore.
	 */
	protected static final class Core {
		private int x;
		private int y;
		private double angle;
		private int rawAngle;

		public Core(int x, int y, double angle, int rawAngle) {
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.rawAngle = rawAngle;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public double getAngle() {
			return angle;
		}

		public void setAngle(double angle) {
			this.angle = angle;
		}

		public int getRawAngle() {
			return rawAngle;
		}

		public void setRawAngle(int rawAngle) {
			this.rawAngle = rawAngle;
		}

	}

	/**
	 * ridgeCount is checked against 0..255 in both the constructor and the setter, so no instance
	 * holds a value outside that range, e.g. 256 throws; index is not checked.
	 */
	protected static final class MinutiaNeighbor {
		private int index;
		private int ridgeCount;

		public MinutiaNeighbor(int index, int ridgeCount) {
			if ((ridgeCount < 0) || (ridgeCount > 255)) {
				throw new IllegalArgumentException("ridgeCount must be in range [0..255].");
			}
			this.index = index;
			this.ridgeCount = ridgeCount;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getRidgeCount() {
			return ridgeCount;
		}

		public void setRidgeCount(int ridgeCount) {
			if ((ridgeCount < 0) || (ridgeCount > 255)) {
				throw new IllegalArgumentException("ridgeCount must be in range [0..255].");
			}
			this.ridgeCount = ridgeCount;
		}
	}

	protected static final int DEFAULT_MINUTIA_COLOR = Color.RED;
	protected static final int DEFAULT_SINGULAR_POINT_COLOR = Color.RED;

	/**
	 * Selects what getShownImage returns; NONE yields null, so nothing is drawn in the image view.
	 */
	public enum ShownImage {
		NONE, ORIGINAL, RESULT
	}

	/**
	 * Given in image pixel units; the attribute matrix scales them by mScale, so markers grow and
	 * shrink with the image.
	 */
	protected static final int DELTA_DRAW_LINE_LENGTH = 30;
	protected static final int CORE_DRAW_LINE_LENGTH = 30;
	protected static final int MINUTIA_DRAW_LINE_LENGTH = 15;
	protected static final int MINUTIA_DRAW_RADIUS = 7;

	/**
	 * Supplied by the subclass; drawFeatures calls the list getters and converters on every redraw
	 * and skips null lists.
	 */
	protected abstract List<M> getNativeMinutiae();

	protected abstract List<C> getNativeCores();

	protected abstract List<D> getNativeDeltas();

	protected abstract Delta convertToDelta(D delta);

	protected abstract Minutia convertToMinutia(M minutia);

	protected abstract Core convertToCore(C core);

	protected abstract List<MN[]> getNativeMinutiaeNeighbours();

	protected abstract MinutiaNeighbor convertMinutiaeNeighbor(MN neighbor);

	protected abstract void setMinutia(int index, Minutia minutia);

	protected abstract MinutiaNeighbor[] convertMinutiaNeighbors(MN[] neighbors);

	protected abstract void setCore(int index, Core core);

	protected abstract void setDelta(int index, Delta delta);

	/**
	 * Used as size and resolution when no image is shown; a width or height of 0 means none is
	 * available.
	 */
	protected abstract int getNativeWidth();

	protected abstract int getNativeHeight();

	protected abstract int getNativeHorzResolution();

	protected abstract int getNativeVertResolution();

	// ===========================================================
	// Private fields
	// ===========================================================

	private ShownImage mShownImage = ShownImage.ORIGINAL;
	/**
	 * Each setter below runs updateAttributes only when the value really changes.
	 */
	private int mMinutiaColor = DEFAULT_MINUTIA_COLOR;
	private int mSingularPointColor = DEFAULT_SINGULAR_POINT_COLOR;
	private boolean mShowMinutiae = true;
	private boolean mShowSingularPoints = true;

	// ===========================================================
	// Constructors
	// ===========================================================

	public NFingerViewBase(Context context) {
		super(context);
		initCompoents(context);
	}

	public NFingerViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCompoents(context);
	}

	public NFingerViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCompoents(context);
	}

	// ===========================================================
	// Getters and setters
	// ===========================================================

	protected NImage getImage() {
		return mImage;
	}

	protected void setImage(NImage mImage) {
		this.mImage = mImage;
	}

	protected NImage getResultImage() {
		return mResultImage;
	}

	protected void setResultImage(NImage mResultImage) {
		this.mResultImage = mResultImage;
	}

	public ShownImage getShownImage() {
		return mShownImage;
	}

	/**
	 * A real change reruns updateImage, which may request a new layout when size or resolution
	 * differ; setting the same value does nothing.
	 */
	public void setShownImage(ShownImage value) {
		ShownImage temp = mShownImage;
		mShownImage = value;
		if (temp != value) {
			updateImage();
		}
	}

	public boolean isShowMinutiae() {
		return mShowMinutiae;
	}

	public void setShowMinutiae(boolean value) {
		boolean temp = mShowMinutiae;
		mShowMinutiae = value;
		if (temp != value) {
			updateAttributes();
		}
	}

	public boolean isShowSingularPoints() {
		return mShowSingularPoints;
	}

	public void setShowSingularPoints(boolean value) {
		boolean temp = mShowSingularPoints;
		mShowSingularPoints = value;
		if (temp != value) {
			updateAttributes();
		}
	}

	public int getMinutiaColor() {
		return mMinutiaColor;
	}

	public void setMinutiaColor(int value) {
		int temp = mMinutiaColor;
		mMinutiaColor = value;
		if (temp != value) {
			updateAttributes();
		}
	}

	public int getSingularPointColor() {
		return mSingularPointColor;
	}

	public void setSingularPointColor(int value) {
		int temp = mSingularPointColor;
		mSingularPointColor = value;
		if (temp != value) {
			updateAttributes();
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void initCompoents(Context context) {
		// Stroke paint at 2 dp by default; the draw methods override the width later.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(DEFAULT_MINUTIA_COLOR);
		mPaint.setStrokeWidth(dipToPx(2));

		mImageTransformationMatrix = null;
		mImageToRender = null;

		// The image view is added first and the attributes view second, so the overlay draws on
		// top; setOpaque(false) lets its cleared parts show the image.
		mImageView = new NImageTextureView(context);
		addView(mImageView);

		mAttributesView = new NFingerAttributesView(context);
		mAttributesView.setOpaque(false);
		addView(mAttributesView);
	}

	private NImage getShownImage(ShownImage shownImage) {
		NImage image;
		switch (shownImage) {
		case ORIGINAL:
			image = mImage;
			break;

		case RESULT:
			// RESULT falls back to the original when no result image is set.
			image = mImage;
			if (mResultImage != null) {
				image = mResultImage;
			}
			break;

		case NONE:
			image = null;
			break;

		default:
			throw new AssertionError("Not recognised shown image type");
		}

		return image;
	}

	private void drawMinutiae(Canvas canvas, Minutia min) {
		if (min == null) {
			return;
		}

		float l = MINUTIA_DRAW_LINE_LENGTH;

		mPaint.setStrokeWidth(2);

		Path p = new Path();
		// Rescales from RESOLUTION to the image resolution and truncates: at 250 ppi, x = 200
		// gives 200 * 250 / 500 = 100.
		int x = (int) (min.x * mImageHorizontalResolution / RESOLUTION);
		int y = (int) (min.y * mImageVerticalResolution / RESOLUTION);

		p.addCircle((float) x, (float) y, MINUTIA_DRAW_RADIUS, Path.Direction.CW);

		if (min.bifurcation) {
			double angle = min.getAngle();

			// With angle 0 and length 15 this end lies at dx = 15 * cos(-15 deg), about 14.49, and
			// dy about -3.88.
			float dx = (float) (l * Math.cos(angle - (Math.PI / 12)));
			float dy = (float) (l * Math.sin(angle - (Math.PI / 12)));
			p.moveTo(x, y);
			p.lineTo(x + dx, y + dy);

			dx = (float) (l * Math.cos(angle + (Math.PI / 12)));
			dy = (float) (l * Math.sin(angle + (Math.PI / 12)));
			p.moveTo(x, y);
			p.lineTo(x + dx, y + dy);

		} else {
			double angle = min.getAngle();

			float dx = (float) (l * Math.cos(angle));
			float dy = (float) (l * Math.sin(angle));
			p.moveTo(x, y);
			p.lineTo(x + dx, y + dy);
		}

		canvas.drawPath(p, mPaint);

	}

	/**
	 * Builds one path with a triangle around the point plus up to three direction lines, stroked
	 * at width 4.
	 */
	private void drawDeltas(Canvas canvas, Delta delta) {

		if (delta == null) {
			return;
		}

		// Half height of the delta triangle
		float s = 15;
		int p = Math.round(s);
		// With s = 15: p = 15, o = round(15 * sqrt(3) / 2) = round(12.99) = 13, q = 15 / 2 = 7 by
		// integer division, so the corners are (x, y - 15), (x - 13, y + 7) and (x + 13, y + 7).
		int o = (int) Math.round(p * Math.sqrt(3) / 2);
		int q = p / 2;
		Path path = new Path();
		int x = (int) (delta.x * mImageHorizontalResolution / RESOLUTION);
		int y = (int) (delta.y * mImageVerticalResolution / RESOLUTION);

		path.moveTo(x, y - p);
		path.lineTo(x - o, y + q);
		path.lineTo(x + o, y + q);
		path.close();

		drawDeltaAngle(path, x, y, delta.getRawAngle1(), delta.getAngle1());
		drawDeltaAngle(path, x, y, delta.getRawAngle2(), delta.getAngle2());
		drawDeltaAngle(path, x, y, delta.getRawAngle3(), delta.getAngle3());

		mPaint.setStrokeWidth(4);
		canvas.drawPath(path, mPaint);

	}

	/**
	 * Adds a DELTA_DRAW_LINE_LENGTH line from the point along the angle; skipped when raw is -1 or
	 * the angle is NaN, so missing directions leave no line.
	 */
	private void drawDeltaAngle(Path path, int x, int y, int raw, double angle) {
		if ((raw != -1) && !Double.isNaN(angle)) {
			float xe = (float) (x + (DELTA_DRAW_LINE_LENGTH * Math.cos(angle)));
			float ye = (float) (y + (DELTA_DRAW_LINE_LENGTH * Math.sin(angle)));

			path.moveTo(x, y);
			path.lineTo(xe, ye);
		}
	}

	/**
	 * Square of side 2 * s = 30 centred on the rescaled point, plus one direction line when the
	 * angle is present.
	 */
	private void drawCore(Canvas canvas, Core core) {
		if (core == null) {
			return;
		}

		// Half side of the core square
		float s = 15;

		Path path = new Path();
		int x = (int) (core.x * mImageHorizontalResolution / RESOLUTION);
		int y = (int) (core.y * mImageVerticalResolution / RESOLUTION);

		path.addRect(x - s, y - s, x + s, y + s, Path.Direction.CW);

		double angle = core.getAngle();
		if ((core.rawAngle != -1) && !Double.isNaN(angle)) {
			float xe = (float) (x + (CORE_DRAW_LINE_LENGTH * Math.cos(angle)));
			float ye = (float) (y + (CORE_DRAW_LINE_LENGTH * Math.sin(angle)));
			
			path.moveTo(x, y);
			path.lineTo(xe, ye);
		}

		mPaint.setStrokeWidth(4);
		canvas.drawPath(path, mPaint);
	}

	/**
	 * Takes size and resolution from the shown image, else from the native template when both its
	 * sides are nonzero, else 0x0 at RESOLUTION; a zero image resolution also falls back to
	 * RESOLUTION.
	 */
	protected void updateImage() {
		int imageWidth = 0;
		int imageHeight = 0;
		float imageHorizontalResolution = RESOLUTION;
		float imageVerticalResolution = RESOLUTION;

		NImage image = getShownImage(mShownImage);

		if (image != null) {
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			float horzResolution = image.getHorzResolution();
			imageHorizontalResolution = (horzResolution == 0) ? RESOLUTION : image.getHorzResolution();
			imageVerticalResolution = image.getVertResolution() != 0 ? image.getVertResolution() : RESOLUTION;

		} else if ((getNativeWidth() != 0) && (getNativeHeight() != 0)) {
			imageWidth = getNativeWidth();
			imageHeight = getNativeHeight();
			imageHorizontalResolution = getNativeHorzResolution();
			imageVerticalResolution = getNativeVertResolution();
		}

		if ((imageWidth != mImageWidth) || (imageHeight != mImageHeight)
				|| (imageHorizontalResolution != mImageHorizontalResolution)
				|| (imageVerticalResolution != mImageVerticalResolution)) {
			mImageWidth = imageWidth;
			mImageHeight = imageHeight;
			mImageHorizontalResolution = imageHorizontalResolution;
			mImageVerticalResolution = imageVerticalResolution;
			// Posted rather than called because updateImage also runs from onLayout; it fires only
			// on a change, so the next layout finds equal values and stops.
			post(new Runnable() {

				@Override
				public void run() {
					requestLayout();
				}
			});
		}

		// Posted even when nothing changed, so the image view always redraws the current choice,
		// and null clears it.
		mImageView.postImage(image);
	}

	/**
	 * Reads size and resolution from the native template when no image is shown.
	 */
	protected synchronized void updateAttributes() {
		int imageWidth = getNativeWidth();
		int imageHeight = getNativeHeight();

		NImage image = getShownImage(mShownImage);

		// The native size rules only when no image is shown; the resolution is taken as is, and
		// only a change of size asks for a new layout.
		if ((image == null) && (imageWidth != 0) && (imageHeight != 0)) {
			boolean sizeChanged = (imageWidth != mImageWidth) || (imageHeight != mImageHeight);
			mImageWidth = imageWidth;
			mImageHeight = imageHeight;
			mImageHorizontalResolution = getNativeHorzResolution();
			mImageVerticalResolution = getNativeVertResolution();
			if (sizeChanged) {
				post(new Runnable() {

					@Override
					public void run() {
						requestLayout();
					}
				});
			}
		}

		// Always wakes the attribute thread, even when the size is unchanged.
		mAttributesView.postAttributes();
	}

	/**
	 * Singular points are drawn before minutiae, so minutiae end up on top where they overlap;
	 * each flag hides its whole group.
	 */
	protected void drawFeatures(Canvas canvas) {
		if (mShowSingularPoints) {
			List<C> cores = getNativeCores();
			List<D> deltas = getNativeDeltas();

			if ((cores != null) && !cores.isEmpty()) {
				for (C core : cores) {
					drawCore(canvas, convertToCore(core));
				}
			}
			if ((deltas != null) && !deltas.isEmpty()) {
				for (D delta : deltas) {
					drawDeltas(canvas, convertToDelta(delta));
				}
			}
		}

		if (mShowMinutiae) {
			List<M> minutiae = getNativeMinutiae();
			if (minutiae != null) {
				for (M minutia : minutiae) {
					drawMinutiae(canvas, convertToMinutia(minutia));
				}
			}
		}
	}

	@Override
	protected boolean isFlipY(NImageRotateFlipType transform) {
		// -1 has bit 4 set in two's complement, so it is tested first and means no flip; otherwise
		// 6 & 4 = 4 gives true and 3 & 4 = 0 gives false.
		if (transform.getValue() == -1) {
			return false;
		}

		// Bit 4 marks a vertical flip
		return (transform.getValue() & 4) == 4;
	}

	/**
	 * Negates x only; callers follow it with a translate by the width, so x maps to width - x.
	 */
	@Override
	protected Matrix getMirrorMatrix() {
		Matrix mirrorMatrix = new Matrix();
		float[] data = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		mirrorMatrix.setValues(data);
		return mirrorMatrix;
	}

	/**
	 * Fits the shown image, after rotation, into the layout area at one uniform scale, centres
	 * both children in it and builds the texture and attribute matrices.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		int degreesToRotate = 0;
		boolean flip = false;
		NImage image = getShownImage(mShownImage);
		if (image != null) {

			degreesToRotate = getRotation(image.getInfo().getTransform());
			flip = isFlipY(image.getInfo().getTransform());
		}

		RectF parentRC = new RectF(left, top, right, bottom);// layout area size
		RectF imageBounds = new RectF(0, 0, mImageWidth, mImageHeight);
		RectF imageRotatedPreScale = new RectF();
		RectF childLayout = new RectF();


		Matrix stepOne = new Matrix();
		// For a 400x300 image rotated 90 degrees about its centre (200, 150) the mapped bounds are
		// 300x400; in a 600x800 area the scale is min(600 / 300, 800 / 400) = 2.
		stepOne.postRotate(degreesToRotate, imageBounds.width() / 2, imageBounds.height() / 2);
		stepOne.mapRect(imageRotatedPreScale, imageBounds);

		// A 0x0 image would divide by zero, so the scale stays 1.
		if ((imageBounds.width() != 0) && (imageBounds.height() != 0)) {
			mScale = (float) Math.min(parentRC.width() / imageRotatedPreScale.width(), parentRC.height() / imageRotatedPreScale.height());
		} else {
			mScale = 1;
		}

		stepOne.postScale(mScale, mScale);

		// childLayout is the rotated and scaled size, 600x800 in the example; only its width and
		// height are used.
		stepOne.mapRect(childLayout, imageBounds);

		for (int i = 0; i < getChildCount(); i++) {
			// Children are centred in the area: in the example both gaps are 0, giving bounds 0,
			// 0, 600, 800.
			getChildAt(i).layout((int) (parentRC.width() - childLayout.width()) / 2, (int) (parentRC.height() - childLayout.height()) / 2,
					(int) (parentRC.width() + childLayout.width()) / 2, (int) (parentRC.height() + childLayout.height()) / 2);
		}

		RectF childLayoutRotated = new RectF();

		Matrix transformationMatrix = new Matrix();
		// Texture content fills the child bounds; rotating it gives the transposed shape (800x600
		// in the example), so the translate recentres it and the unequal scale 600 / 800, 800 /
		// 600 squeezes it back into the child bounds.
		transformationMatrix.postRotate(degreesToRotate, childLayout.width() / 2, childLayout.height() / 2);
		transformationMatrix.mapRect(childLayoutRotated, childLayout);

		transformationMatrix.postTranslate((childLayoutRotated.width() - childLayout.width()) / 2, (childLayoutRotated.height() - childLayout.height()) / 2);
		transformationMatrix.postScale(childLayout.width() / childLayoutRotated.width(), childLayout.height() / childLayoutRotated.height());

		// The mirror plus a translate by the child width maps x to width - x after scaling.
		if (flip) {
			transformationMatrix.postConcat(getMirrorMatrix());
			transformationMatrix.postTranslate(childLayout.width(), 0);
		}

		Matrix attributeMatrix = new Matrix();
		attributeMatrix.postRotate(degreesToRotate, imageBounds.width() / 2, imageBounds.height() / 2);
		// Moves the rotated image's top-left to the origin: rotating 400x300 about (200, 150)
		// spans (50, -50) to (350, 350), and the shift (-50, 50) brings it to (0, 0)-(300, 400);
		// scaling by 2 then matches the 600x800 child.
		attributeMatrix.postTranslate((imageRotatedPreScale.width() - imageBounds.width()) / 2, (imageRotatedPreScale.height() - imageBounds.height()) / 2);
		attributeMatrix.postScale(mScale, mScale);

		if (flip) {
			attributeMatrix.postConcat(getMirrorMatrix());
			attributeMatrix.postTranslate(childLayout.width(), 0);
		}

		// The matrices are stored before the updates so the woken render threads use the new ones,
		// and the image matrix stays available for a surface that appears later.
		mImageTransformationMatrix = transformationMatrix;
		mImageView.setTransform(mImageTransformationMatrix);
		mAttributeMatrix = attributeMatrix;
		updateAttributes();
		updateImage();
	}

}
