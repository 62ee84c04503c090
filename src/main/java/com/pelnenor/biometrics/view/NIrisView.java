/*
 * Displays an iris image with its inner and outer boundary outlines, using two stacked TextureView
 * children: one that the image is drawn into, and a transparent overlay on which the boundary
 * polygons are stroked. setIris moves listener subscriptions to the new iris. After that, an
 * "Image" property change redraws the image, and a change to the objects collection or to any
 * monitored boundary point list redraws the outlines. onLayout works out rotation, fit scale and
 * mirroring from the image transform, centers both children, sets the image texture transform, and
 * stores the matrix the overlay applies before drawing points. Each child draws only while its
 * surface texture is available; the image child keeps the last image and draws it when its surface
 * appears.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NIris;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.pelnenor.view.NViewBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows iris and its attributes ({@link NEAttributes}).
 */
public class NIrisView extends NViewBase {

	private static final String TAG = "NIrisView";
	private static final boolean DEBUG = false;

	private static final int DEFAULT_INNER_BOUNDARY_COLOR = Color.RED;
	private static final int DEFAULT_INNER_BOUNDARY_WIDTH = 2;
	private static final int DEFAULT_OUTER_BOUNDARY_COLOR = Color.GREEN;
	private static final int DEFAULT_OUTER_BOUNDARY_WIDTH = 2;

	/**
	 * Iris being shown; null shows nothing. The subscriptions made in subscribeToIrisEvents belong
	 * to this instance.
	 */
	protected NIris mIris;

	/**
	 * Size of the last image seen by updateImage, or 0 when there is none. A change here triggers
	 * a layout request, and onLayout uses these values as the image rectangle.
	 */
	private int mImageWidth;
	private int mImageHeight;

	private NImageTextureView mImageView;
	private NIrisAttributesView mAttributesView;

	private Paint mInnerBoundaryPaint;
	private Paint mOuterBoundaryPaint;

	/**
	 * Fit factor from the last onLayout, or 1 when the image size is zero.
	 */
	private float mScale;
	/**
	 * Maps image pixel coordinates to overlay coordinates. It is the identity until the first
	 * layout and is replaced by each onLayout.
	 */
	private Matrix mAttributeMatrix;

	/**
	 * Attributes whose inner and outer point lists currently carry collectionChanged, so they can
	 * be detached later without asking the iris.
	 */
	private final List<NEAttributes> monitoredAttributes = new ArrayList<NEAttributes>();
	private final PropertyChangeListener irisPropertyChangeListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Image".equals(evt.getPropertyName())) { //$NON-NLS-1$
				updateImage();
			}
		}
	};

	/**
	 * Keeps point-list subscriptions in step with the iris objects collection, then redraws the
	 * outlines after any action. RESET detaches everything in monitoredAttributes, because the
	 * event is not read for old items there.
	 */
	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void collectionChanged(NCollectionChangeEvent e) {
			if (e.getAction() == NCollectionChangedAction.ADD) {
				for (Object item : e.getNewItems()) {
					NEAttributes newItem = (NEAttributes) item;
					monitoredAttributes.add(newItem);
					newItem.getInnerBoundaryPoints().addCollectionChangeListener(collectionChanged);
					newItem.getOuterBoundaryPoints().addCollectionChangeListener(collectionChanged);
				}
			} else if (e.getAction() == NCollectionChangedAction.REMOVE) {
				for (Object item : e.getOldItems()) {
					NEAttributes newItem = (NEAttributes) item;
					monitoredAttributes.remove(newItem);
					newItem.getInnerBoundaryPoints().removeCollectionChangeListener(collectionChanged);
					newItem.getOuterBoundaryPoints().removeCollectionChangeListener(collectionChanged);
				}
			} else if (e.getAction() == NCollectionChangedAction.RESET) {
				for (NEAttributes item : monitoredAttributes) {
					item.getInnerBoundaryPoints().removeCollectionChangeListener(collectionChanged);
					item.getOuterBoundaryPoints().removeCollectionChangeListener(collectionChanged);
				}
				monitoredAttributes.clear();
			}
			updateAttributes();
		}
	};

	/**
	 * A change to any monitored boundary point list only triggers a redraw of the overlay.
	 */
	private final NCollectionChangeListener collectionChanged = new NCollectionChangeListener() {

		@Override
		public void collectionChanged(NCollectionChangeEvent taskEvent) {
			updateAttributes();
		}
	};

	/**
	 * Image layer: holds the image to show and draws it through the outer view's drawImage once
	 * its surface exists.
	 */
	private class NImageTextureView extends TextureView implements TextureView.SurfaceTextureListener {

		private static final String TAG = "NImageTextureView";

		private Surface mSurface;
		private NImage mImage;
		private boolean mImageViewAvailable = false;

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

		private void initComponents() {
			setSurfaceTextureListener(this);
		}

		private void drawImage(NImage image) {
			if (mImageViewAvailable) {
				// The shown image is kept so it can be redrawn when the surface is recreated.
				mImage = image;
				if (image != null) {
					NIrisView.this.drawImage(mSurface, image);
				}
			} else {
				// Without a surface, the image is only stored; onSurfaceTextureAvailable draws it
				// later.
				mImage = image;
			}
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// The flag is set before the call so drawImage draws the held image.
			mImageViewAvailable = true;
			// Wraps the texture in a Surface for drawing; it is released in
			// onSurfaceTextureDestroyed.
			mSurface = new Surface(surface);
			drawImage(mImage);
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			mImageViewAvailable = false;
			mSurface.release();
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}

	/**
	 * Transparent overlay that strokes every attribute's boundary polygons using mAttributeMatrix.
	 */
	private class NIrisAttributesView extends TextureView implements TextureView.SurfaceTextureListener {

		private static final String TAG = "NIrisAttributesView";

		private Surface mSurface;
		private boolean mAttributesViewAvailable = false;

		public NIrisAttributesView(Context context) {
			super(context);
			initComponents();
		}

		public NIrisAttributesView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initComponents();
		}

		public NIrisAttributesView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initComponents();
		}

		private void initComponents() {
			setSurfaceTextureListener(this);
		}

		private void drawAttributes() {
			// Returns without drawing before the surface exists, after it is destroyed, or when
			// there is no iris or objects collection.
			if (mAttributesViewAvailable && mIris != null && mIris.getObjects() != null && mSurface != null) {
				Canvas canvas = null;

				try {
					if (mSurface != null) {
						// A null dirty rectangle locks the whole surface, so the whole overlay is
						// redrawn each time.
						canvas = mSurface.lockCanvas(null);
					}
				} catch (Surface.OutOfResourcesException e) {
					Log.e(TAG, e.getMessage(), e);
				}

				if (canvas != null) {
					// Clears the overlay to transparent first so outlines from the previous frame
					// do not remain.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					// Applied before any path so boundary points can be given in image pixel
					// coordinates.
					canvas.concat(mAttributeMatrix);
					NEAttributes[] attributesArray = (NEAttributes[]) mIris.getObjects().toArray();

					for (int i = 0; i < attributesArray.length; i++) {
						NEAttributes attributes = attributesArray[i];
						// Each polygon starts at point 0, runs through the remaining points and
						// returns to point 0, so points A, B, C give A→B→C→A. An available
						// boundary is expected to hold at least one point.
						if (attributes.isInnerBoundaryAvailable()) {
							Path path = new Path();
							path.moveTo(attributes.getInnerBoundaryPoints().get(0).x, attributes.getInnerBoundaryPoints().get(0).y);

							for (int j = 1; j < attributes.getInnerBoundaryPoints().size(); j++) {
								path.lineTo(attributes.getInnerBoundaryPoints().get(j).x, attributes.getInnerBoundaryPoints().get(j).y);
							}

							path.lineTo(attributes.getInnerBoundaryPoints().get(0).x, attributes.getInnerBoundaryPoints().get(0).y);
							canvas.drawPath(path, mInnerBoundaryPaint);
						}
						if (attributes.isOuterBoundaryAvailable()) {
							Path path = new Path();
							path.moveTo(attributes.getOuterBoundaryPoints().get(0).x, attributes.getOuterBoundaryPoints().get(0).y);

							for (int j = 1; j < attributes.getOuterBoundaryPoints().size(); j++) {
								path.lineTo(attributes.getOuterBoundaryPoints().get(j).x, attributes.getOuterBoundaryPoints().get(j).y);
							}

							path.lineTo(attributes.getOuterBoundaryPoints().get(0).x, attributes.getOuterBoundaryPoints().get(0).y);
							canvas.drawPath(path, mOuterBoundaryPaint);
						}
					}
					mSurface.unlockCanvasAndPost(canvas);
				}
			}
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// The surface is set before the flag, and updateAttributes then draws the outlines for
			// the current iris straight away.
			mSurface = new Surface(surface);
			mAttributesViewAvailable = true;
			updateAttributes();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			mAttributesViewAvailable = false;
			mSurface.release();
			// Nulling the surface makes the drawAttributes guard fail until a new texture is
			// available.
			mSurface = null;
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}

	/**
	 * A transform value of -1 always gives false; for any other value, only the bit tested below
	 * decides.
	 */
	@Override
	protected boolean isFlipY(NImageRotateFlipType rotation) {
		if (rotation.getValue() != -1) {
			// bit 4 marks a vertical flip
			return (rotation.getValue() & 4) == 4;
		}
		return false;
	}

	/**
	 * Negates x, so a point at x = 10 moves to -10. Callers then translate by the view width to
	 * bring it back into view.
	 */
	@Override
	protected Matrix getMirrorMatrix() {
		Matrix mirror = new Matrix();
		mirror.setValues(new float[]{
				-1, 0, 0,
				0, 1, 0,
				0, 0, 1});
		return mirror;
	}

	public NIrisView(Context context) {
		super(context);
		initComponents(context);
	}

	public NIrisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents(context);
	}

	public NIrisView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents(context);
	}

	/**
	 * Default stroke widths are given in dp and converted to pixels. The image view is added
	 * before the overlay so the overlay is drawn on top, and setOpaque(false) lets the image show
	 * through it.
	 */
	private void initComponents(Context context) {
		mAttributeMatrix = new Matrix();

		mInnerBoundaryPaint = new Paint();
		mInnerBoundaryPaint.setStyle(Paint.Style.STROKE);
		mInnerBoundaryPaint.setColor(DEFAULT_INNER_BOUNDARY_COLOR);
		mInnerBoundaryPaint.setStrokeWidth(dipToPx(DEFAULT_INNER_BOUNDARY_WIDTH));

		mOuterBoundaryPaint = new Paint();
		mOuterBoundaryPaint.setStyle(Paint.Style.STROKE);
		mOuterBoundaryPaint.setColor(DEFAULT_OUTER_BOUNDARY_COLOR);
		mOuterBoundaryPaint.setStrokeWidth(dipToPx(DEFAULT_OUTER_BOUNDARY_WIDTH));

		mImageView = new NImageTextureView(context);
		addView(mImageView);

		mAttributesView = new NIrisAttributesView(context);
		mAttributesView.setOpaque(false);
		addView(mAttributesView);
	}

	private void updateView() {
		updateImage();
		updateAttributes();
	}

	/**
	 * A size change stores the new size and posts requestLayout, so onLayout runs later with the
	 * new size. The image is then handed to the image layer in every case, including null.
	 */
	private void updateImage() {
		int width = 0;
		int height = 0;

		if(mIris != null && mIris.getImage() != null) {
			width = mIris.getImage().getWidth();
			height = mIris.getImage().getHeight();
		}

		if (width != mImageWidth || height != mImageHeight) {
			mImageWidth = width;
			mImageHeight = height;
			post(new Runnable() {

				@Override
				public void run() {
					requestLayout();
				}
			});
		}

		mImageView.drawImage(mIris != null ? mIris.getImage() : null);
	}

	private void updateAttributes() {
		mAttributesView.drawAttributes();
	}

	/**
	 * Adds the iris and collection listeners, then seeds monitoredAttributes with the objects that
	 * already exist, because the collection listener only reports later changes.
	 */
	private void subscribeToIrisEvents(NIris iris) {
		if (iris != null) {
			iris.addPropertyChangeListener(irisPropertyChangeListener);
			iris.getObjects().addCollectionChangeListener(objectsCollectionChanged);

			NEAttributes[] eAttributes = (NEAttributes[]) iris.getObjects().toArray();
			for (NEAttributes item : eAttributes) {
				monitoredAttributes.add(item);
				item.getInnerBoundaryPoints().addCollectionChangeListener(collectionChanged);
				item.getOuterBoundaryPoints().addCollectionChangeListener(collectionChanged);
			}
		}
	}

	/**
	 * Detaches everything recorded in monitoredAttributes rather than reading the iris objects
	 * again, then empties the list.
	 */
	private void unsubscribeFromIrisEvents(NIris iris) {
		if (iris != null) {
			iris.removePropertyChangeListener(irisPropertyChangeListener);
			iris.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			for (NEAttributes item : monitoredAttributes) {
				item.getInnerBoundaryPoints().removeCollectionChangeListener(collectionChanged);
				item.getOuterBoundaryPoints().removeCollectionChangeListener(collectionChanged);
			}
			monitoredAttributes.clear();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: a 400x300 image rotated 90° in a 600x600 view. The rotated bounds are 300x400,
		// so mScale = min(600/300, 600/400) = 1.5 and rect is 450x600. Both children are laid out
		// at (75, 0, 525, 600).
		int imageRotation = 0;
		boolean mirror = false;

		if (mIris != null && mIris.getImage() != null) {
			imageRotation = getRotation(mIris.getImage().getInfo().getTransform());
			mirror = isFlipY(mIris.getImage().getInfo().getTransform());
		}

		RectF parent = new RectF(l, t, r, b);
		RectF image = new RectF(0, 0, mImageWidth, mImageHeight);
		RectF imageRotated = new RectF();
		RectF rect = new RectF();
		RectF imageRotatedScaled = new RectF();

		Matrix imageMatrix = new Matrix();
		Matrix attributeMatrix = new Matrix();

		imageMatrix.postRotate(imageRotation, image.width() / 2, image.height() / 2);
		imageMatrix.mapRect(imageRotated, image);

		// A zero-sized image would divide by zero, so the scale falls back to 1.
		if (image.width() != 0 && image.height() != 0) {
			mScale = Math.min(parent.width() / imageRotated.width(), parent.height() / imageRotated.height());
		} else {
			mScale = 1;
		}

		imageMatrix.postScale(mScale, mScale);
		imageMatrix.mapRect(rect, image);

		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets the same centered box of rect's size, so the image and overlay line
			// up exactly.
			getChildAt(i).layout((int)(parent.width() - rect.width()) / 2, (int)(parent.height() - rect.height()) / 2,
					(int)(parent.width() + rect.width()) / 2, (int)(parent.height() + rect.height()) / 2);
		}

		// Texture content is first stretched to the child's box. For rect 450x600 at 90°: rotating
		// about (225,300) gives bounds (-75,75,525,525); translating by (75,-75) moves them to
		// (0,0,600,450); scaling by (0.75, 1.333) brings them back to (0,0,450,600).
		Matrix textureTransform = new Matrix();
		textureTransform.postRotate(imageRotation, rect.width() / 2, rect.height() / 2);
		textureTransform.mapRect(imageRotatedScaled, rect);
		textureTransform.postTranslate((imageRotatedScaled.width() - rect.width()) / 2, (imageRotatedScaled.height() - rect.height()) / 2);
		textureTransform.postScale(rect.width() / imageRotatedScaled.width(), rect.height() / imageRotatedScaled.height());

		// The mirror flips x into negative values, and the translation by rect width brings them
		// back into [0, width].
		if (mirror) {
			textureTransform.postConcat(getMirrorMatrix());
			textureTransform.postTranslate(rect.width(), 0);
		}

		// Rotates about the image center, shifts the rotated bounds to the origin and scales them.
		// For a 400x300 image at 90°: bounds (50,-50,350,350), shifted by (-50,50) to
		// (0,0,300,400), then scaled by 1.5 to (0,0,450,600), matching the child box.
		attributeMatrix.postRotate(imageRotation, image.width() / 2, image.height() / 2);
		attributeMatrix.postTranslate((imageRotated.width() - image.width()) / 2, (imageRotated.height() - image.height()) / 2);
		attributeMatrix.postScale(mScale, mScale);

		if (mirror) {
			attributeMatrix.postConcat(getMirrorMatrix());
			attributeMatrix.postTranslate(rect.width(), 0); // TODO: mirror by width or height?
		}

		mImageView.setTransform(textureTransform);
		// The overlay reads this field on every draw, so it is redrawn at once with the new
		// mapping.
		mAttributeMatrix = attributeMatrix;
		updateAttributes();
	}

	/**
	 * Gets iris to display.
	 */
	public NIris getIris() {
		return mIris;
	}

	/**
	 * Sets iris to display.
	 */
	public void setIris(NIris iris) {
		// The old iris must be unsubscribed before mIris is replaced. Passing the same iris again
		// re-subscribes it and redraws, because there is no equality check.
		unsubscribeFromIrisEvents(mIris);
		mIris = iris;
		subscribeToIrisEvents(mIris);

		updateView();
	}

	/**
	 * Gets or sets the color of eye's inner iris boundary shape.
	 */
	public int getInnerBoundaryColor() {
		return mInnerBoundaryPaint.getColor();
	}

	/**
	 * Gets or sets the color of eye's inner iris boundary shape.
	 */
	public void setInnerBoundaryColor(int innerBoundaryColor) {
		int oldInnerBoundaryColor = getInnerBoundaryColor();
		// The paint changes, and the outlines are redrawn, only when the value differs.
		if (oldInnerBoundaryColor != innerBoundaryColor) {
			mInnerBoundaryPaint.setColor(innerBoundaryColor);
			updateAttributes();
		}
	}

	/**
	 * Gets or sets the color of eye's outer iris boundary shape.
	 */
	public int getOuterBoundaryColor() {
		return mOuterBoundaryPaint.getColor();
	}

	/**
	 * Gets or sets the color of eye's outer iris boundary shape.
	 */
	public void setOuterBoundaryColor(int outerBoundaryColor) {
		int oldOuterBoundaryColor = getOuterBoundaryColor();
		if (oldOuterBoundaryColor != outerBoundaryColor) {
			mOuterBoundaryPaint.setColor(outerBoundaryColor);
			updateAttributes();
		}
	}

	/**
	 * Gets or sets the width of eye's inner iris boundary shape.
	 */
	public float getInnerBoundaryWidth() {
		return mInnerBoundaryPaint.getStrokeWidth();
	}

	/**
	 * Gets or sets the width of eye's inner iris boundary shape.
	 */
	public void setInnerBoundaryWidth(float innerBoundaryWidth) {
		float oldInnerBoundaryWidth = getInnerBoundaryWidth();
		// The new width is applied in pixels as given, whereas the defaults were converted from
		// dp.
		if (innerBoundaryWidth != oldInnerBoundaryWidth) {
			mInnerBoundaryPaint.setStrokeWidth(innerBoundaryWidth);
			updateAttributes();
		}
	}

	/**
	 * Gets or sets the width of eye's outer iris boundary shape.
	 */
	public float getOuterBoundaryWidth() {
		return mOuterBoundaryPaint.getStrokeWidth();
	}

	/**
	 * Gets or sets the width of eye's outer iris boundary shape.
	 */
	public void setOuterBoundaryWidth(float outerBoundaryWidth) {
		float oldOuterBoundaryWidth = getOuterBoundaryWidth();
		if (outerBoundaryWidth != oldOuterBoundaryWidth) {
			mOuterBoundaryPaint.setStrokeWidth(outerBoundaryWidth);
			updateAttributes();
		}
	}
}
