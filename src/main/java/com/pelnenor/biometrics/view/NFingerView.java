/*
 * Shows a fingerprint (friction ridge) image with its record's features and, for each detected
 * object, a rotated bounding rectangle, a pattern-class label and NFIQ quality shown as text or
 * stars. setFinger swaps the listeners from the old finger to the new one, takes the first
 * object's template as the record, loads the grayscale and tinted binarized images, then refreshes
 * the view. Three listeners keep the record and images in step as the finger, its object
 * collection or any single object changes. The getNative* and convert* overrides feed record data
 * to NFingerViewBase, and the set* overrides write edited features back into the record.
 */
package com.pelnenor.biometrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.biometrics.NFDoubleCore;
import com.pelnenor.biometrics.NFIQQuality;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaNeighbor;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.biometrics.NFPatternClass;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.NFrictionRidge;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImages;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.images.NRGB;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NFingerView extends NFingerViewBase<NFMinutia, NFCore, NFDelta, NFMinutiaNeighbor> {

	/**
	 * NONE and STARS both leave the label with only the pattern class; TEXT adds an NFIQ line
	 * above it; only STARS draws the five-star row.
	 */
	public enum QualityVisualStyle {
		NONE, TEXT, STARS
	}

	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	@SuppressWarnings("unused")
	private static final String TAG = NFingerView.class.getSimpleName();

	/**
	 * The finger supplies the images and the objects whose rectangles are drawn; the record
	 * supplies the features and can be replaced on its own through setRecord.
	 */
	private NFrictionRidge mFinger;
	private NFRecord mRecord;

	private int mBoundingRectColor = Color.RED;
	private int mTextSize = 15;

	private boolean showPatternClassConfidence = true;

	/**
	 * Read on every draw, so a change shows at the next redraw.
	 */
	private QualityVisualStyle qualityStyle = QualityVisualStyle.STARS;
	/**
	 * Objects that currently carry attributesPCL. Unsubscribing walks this list rather than the
	 * finger's collection, so it detaches exactly the objects that were attached, even after the
	 * collection has changed.
	 */
	private final List<NFAttributes> monitoredAttributes = new ArrayList<NFAttributes>();

	/**
	 * Binarized image ridges color
	 */
	private int resultImageColor = Color.GREEN;


	/**
	 * Constructor.
	 * 
	 * @param context
	 *            {@link Context} object.
	 */
	public NFingerView(Context context) {
		super(context);
	}

	/**
	 * Constructor.
	 */
	public NFingerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor.
	 */
	public NFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Attaches the finger and collection listeners and records every object present now, so later
	 * collection events only need to handle the difference.
	 */
	private void subscribeToFingerEvents(NFrictionRidge finger) {
		if (finger != null) {
			finger.addPropertyChangeListener(fingerPCL);
			finger.getObjects().addCollectionChangeListener(fingerObjectsCCL);

			for (NFAttributes attributes : (NFAttributes[]) finger.getObjects().toArray()) {
				monitoredAttributes.add(attributes);
				attributes.addPropertyChangeListener(attributesPCL);
			}
		}
	}

	/**
	 * Clears the list after detaching, so the next subscribe starts from an empty set.
	 */
	private void unsubscribeFromFingerEvents(NFrictionRidge finger) {
		if (finger != null) {
			finger.removePropertyChangeListener(fingerPCL);
			finger.getObjects().removeCollectionChangeListener(fingerObjectsCCL);
			for (NFAttributes attributes : monitoredAttributes) {
				attributes.removePropertyChangeListener(attributesPCL);
			}
			monitoredAttributes.clear();
		}
	}

	/**
	 * A null finger leaves the previously set images in place.
	 */
	private void setImages(NFrictionRidge finger) {
		if (finger != null) {
			setImage(finger.getImage());
			setResultImage(createResultImage(finger));
		}
	}

	/**
	 * Copies the binarized image as 8-bit grayscale and maps it between a darkened
	 * resultImageColor and white. With the default green (0,255,0), subtracting 25 and clamping at
	 * 0 gives (0,230,0). Returns null when there is no binarized image.
	 */
	private NImage createResultImage(NFrictionRidge finger) {
		if (finger != null && finger.getBinarizedImage() != null) {
			int subtractingValue = 25;
			NImage image = NImage.fromImage(NPixelFormat.GRAYSCALE_8U, finger.getBinarizedImage().getStride(), finger.getBinarizedImage());
			return NImages.getGrayscaleColorWrapper(image, new NRGB(Math.max(Color.red(resultImageColor) - subtractingValue, 0),
					Math.max(Color.green(resultImageColor) - subtractingValue, 0), Math.max(Color.blue(resultImageColor) - subtractingValue, 0)), new NRGB(255, 255, 255));
		}
		return null;
	}

	/**
	 * Scales the core position from 500 ppi to the image resolution and truncates it, e.g. x=250
	 * at 1000 ppi gives 500. The circle has radius 15 and is centred at (x-15, y-15).
	 */
	protected void drawDoubleCore(NFDoubleCore core, Canvas canvas) {
		float x = (int) (core.x * mImageHorizontalResolution / 500f);
		float y = (int) (core.y * mImageVerticalResolution / 500f);
		float size = 15f;
		int halfSize = Math.round(size);

		Paint paint = new Paint();
		paint.setStrokeWidth(4f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getSingularPointColor());
		canvas.drawCircle(Math.round(x - halfSize), Math.round(y - halfSize), halfSize, paint);
	}

	/**
	 * Draws the label at the bottom-left of the rectangle and, in STARS style, a row of stars just
	 * above it. The current canvas transform is used, so the drawing follows the rectangle's
	 * rotation.
	 */
	private void paintQualityAndPatternClass(Canvas canvas, NFAttributes fAttributes, Rect boundingRect) {
		if (fAttributes != null) {
			StringBuilder text = new StringBuilder();
			// Stays 0 when there is no label, so the stars then sit on the rectangle's bottom
			// edge.
			int height = 0;

			text.append(getAttributesString(fAttributes));
			if (!text.toString().isEmpty()) {
				TextPaint tp = new TextPaint();
				tp.setColor(Color.RED);
				tp.setTextSize(mTextSize);

				int save = canvas.save();
				// Width is the text's desired width plus 1, so lines break only at the separator
				// added in getAttributesString.
				StaticLayout sl = new StaticLayout(text.toString(), tp, (int) StaticLayout.getDesiredWidth(text.toString(), tp) + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				height = sl.getHeight();
				// Moves the layout up by its own height so that the text ends on the rectangle's
				// bottom edge.
				canvas.translate(boundingRect.left, boundingRect.bottom - height);
				sl.draw(canvas);
				canvas.restoreToCount(save);
			}

			NFIQQuality quality = fAttributes.getNFIQQuality();

			// draw quality stars
			if (qualityStyle == QualityVisualStyle.STARS && quality != NFIQQuality.UNKNOWN) {
				// A quality value of 2 gives 4 yellow stars and 1 gray star.
				int currentStars = 6 - quality.getValue();

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);

				int save = canvas.save();

				Path appleStarPath = getStarPath();
				RectF bounds = new RectF();
				appleStarPath.computeBounds(bounds, true);

				// The five stars share half the rectangle's width, with each star at most 20 px
				// wide, and they share the height left above the label. The smaller ratio sets a
				// uniform scale. The star path is 300 by 285 units, so a 200x100 rectangle with no
				// label gives width 95, 19 px per star, and scale min(95/285, 19/300) ≈ 0.063.
				float width = boundingRect.width() / 2 - 5;
				float boundiongHeight = boundingRect.height() - height - 5;
				float startWidth = 5;
				// calculate star max size
				float max_width = 20f;
				float scale_x_y = Math.min(boundiongHeight / bounds.height(), Math.min(width / 5, max_width) / bounds.width());
				// always to the left
				canvas.translate(boundingRect.left + startWidth, boundingRect.bottom - height - bounds.height() * scale_x_y);
				canvas.scale(scale_x_y, scale_x_y);

				// Both gradients are set in the unscaled star coordinates because the canvas is
				// already scaled; yellow fills earned stars and gray fills the rest.
				Shader yellowGradientShader = new RadialGradient(bounds.width() / 2, bounds.height() / 2, bounds.width() / 2, 0xffffff00, Color.parseColor("#FFBB33"),
						Shader.TileMode.CLAMP);
				Shader starGradient = new RadialGradient(bounds.width() / 2, bounds.height() / 2, bounds.width() / 2, 0xffffffff, 0xff888888, Shader.TileMode.CLAMP);

				// Each star after the first moves right by one unscaled star width, so the stars
				// sit side by side with no gap.
				for (int i = 0; i < 5; i++) {
					if (i + 1 > currentStars) {
						paint.setShader(starGradient);
					} else {
						paint.setShader(yellowGradientShader);
					}
					if (i > 0) {
						canvas.translate(bounds.width(), 0);
					}
					canvas.drawPath(appleStarPath, paint);
				}

				canvas.restoreToCount(save);
			}
		}
	}

	/**
	 * Returns an empty string when neither part applies, and that makes the caller skip the text
	 * layout entirely.
	 */
	private String getAttributesString(NFAttributes fAttributes) {
		StringBuilder result = new StringBuilder();
		if (qualityStyle == QualityVisualStyle.TEXT) {
			result.append(getAttributesQualityString(fAttributes));
		}
		// Adds the separator only after a non-empty quality line, so a pattern class on its own
		// starts on the first line.
		if (!result.toString().isEmpty()) {
			result.append(System.getProperty("line.separator"));
		}
		result.append(getAttributesPatternClassString(fAttributes));
		return result.toString();
	}

	private String getAttributesPatternClassString(NFAttributes fAttributes) {
		StringBuilder result = new StringBuilder();
		// The pattern class shows only when it is known and its confidence lies in 1..100.
		if (fAttributes.getPatternClass() != NFPatternClass.UNKNOWN && fAttributes.getPatternClassConfidence() > 0 && fAttributes.getPatternClassConfidence() <= 100) {
			result.append(String.format("Pattern class: %s", fAttributes.getPatternClass()));
			if (showPatternClassConfidence) {
				result.append(String.format(" (%s)", fAttributes.getPatternClassConfidence()));
			}
		}
		return result.toString();
	}

	private String getAttributesQualityString(NFAttributes fAttributes) {
		return fAttributes.getNFIQQuality() != NFIQQuality.UNKNOWN ? String.format("Nfiq Quality: %s", fAttributes.getNFIQQuality()) : "";
	}

	/**
	 * A star outline inside a box of 0..300 by 16..301 units; callers scale it to size.
	 */
	private Path getStarPath() {
		Path result = new Path();
		result.moveTo(150, 16);
		result.lineTo(150, 16);
		result.lineTo(160, 16);
		result.lineTo(187, 102);
		result.lineTo(195, 108);
		result.lineTo(203, 114);
		result.lineTo(293, 113);
		result.lineTo(296, 122);
		result.lineTo(300, 132);
		result.lineTo(226, 184);
		result.lineTo(223, 194);
		result.lineTo(220, 204);
		result.lineTo(249, 289);
		result.lineTo(240, 295);
		result.lineTo(232, 301);
		result.lineTo(160, 247);
		result.lineTo(150, 247);
		result.lineTo(139, 247);
		result.lineTo(67, 301);
		result.lineTo(59, 295);
		result.lineTo(51, 289);
		result.lineTo(80, 204);
		result.lineTo(76, 194);
		result.lineTo(73, 184);
		result.lineTo(0, 132);
		result.lineTo(3, 122);
		result.lineTo(6, 113);
		result.lineTo(96, 114);
		result.lineTo(104, 108);
		result.lineTo(113, 102);
		result.lineTo(139, 16);
		result.lineTo(150, 16);
		return result;
	}

	/**
	 * Draws the base features, then double cores if singular points are enabled, then one
	 * rectangle and label per finger object.
	 */
	@Override
	protected void drawFeatures(Canvas canvas) {
		super.drawFeatures(canvas);
		if (mRecord != null) {
			List<NFDoubleCore> doubleCores = getNativeDoubleCores();
			if (isShowSingularPoints() && doubleCores != null) {
				int coresCount = doubleCores.size();

				for (int i = 0; i < coresCount; i++) {
					drawDoubleCore(doubleCores.get(i), canvas);
				}
			}
		}

		if (mFinger != null) {
			boolean isImageOwnerDrawn = false;
			NFAttributes[] objects = mFinger.getObjects().toArray(new NFAttributes[mFinger.getObjects().size()]);
			for (NFAttributes fAttributes : objects) {
				Rect boundingRect = fAttributes.getBoundingRect();

				float rotation = (float) fAttributes.getRotation();

				// A rectangle with zero width or height gets no frame and no label, and does not
				// count toward isImageOwnerDrawn.
				if ((boundingRect.width() == 0) || (boundingRect.height() == 0)) {
					continue;
				}

				int save = canvas.save();

				// Rotates by 90 minus the object's rotation around the rectangle's centre, so a
				// rotation of 90 draws it upright. The frame and label both use this frame, which
				// save/restore then undoes.
				canvas.rotate(90 - rotation, boundingRect.centerX(), boundingRect.centerY());
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(mBoundingRectColor);
				canvas.drawRect(boundingRect, paint);

				paintQualityAndPatternClass(canvas, fAttributes, boundingRect);

				canvas.restoreToCount(save);
				isImageOwnerDrawn = true;
			}

			// If exactly one object exists and its rectangle was unusable, its label is drawn at
			// the bottom-left of the whole clip area instead.
			if (!isImageOwnerDrawn && objects.length == 1) {
				NFAttributes mono = objects[0];

				Rect boundingRect = new Rect(0, 0, canvas.getClipBounds().width(), canvas.getClipBounds().height());

				paintQualityAndPatternClass(canvas, mono, boundingRect);
			}
		}
	}

	protected final List<NFAttributes> getMonitoredAttributes() {
		return monitoredAttributes;
	}

	/**
	 * Updates the image before the attributes. The method is synchronized on the view.
	 */
	protected synchronized void updateView() {
		updateImage();
		updateAttributes();
	}

	@Override
	protected int getNativeWidth() {
		// Without a record, width and height are 0 and resolutions fall back to 500, the same base
		// that drawDoubleCore scales from.
		if (mRecord == null) {
			return 0;
		}
		return mRecord.getWidth();
	}

	@Override
	protected int getNativeHeight() {
		if (mRecord == null) {
			return 0;
		}
		return mRecord.getHeight();
	}

	@Override
	protected int getNativeHorzResolution() {
		if (mRecord == null) {
			return 500;
		}
		return mRecord.getHorzResolution();
	}

	@Override
	protected int getNativeVertResolution() {
		if (mRecord == null) {
			return 500;
		}
		return mRecord.getVertResolution();
	}

	@Override
	protected List<NFMinutia> getNativeMinutiae() {
		// Without a record, callers get an empty list instead of null.
		if (mRecord == null) {
			return Collections.emptyList();
		}
		return mRecord.getMinutiae();
	}

	@Override
	protected List<NFCore> getNativeCores() {
		if (mRecord == null) {
			return Collections.emptyList();
		}
		return mRecord.getCores();
	}

	@Override
	protected List<NFDelta> getNativeDeltas() {
		if (mRecord == null) {
			return Collections.emptyList();
		}
		return mRecord.getDeltas();
	}

	@Override
	protected List<NFMinutiaNeighbor[]> getNativeMinutiaeNeighbours() {
		if (mRecord == null) {
			return Collections.emptyList();
		}
		return mRecord.getMinutiaeNeighbors();
	}

	protected List<NFDoubleCore> getNativeDoubleCores() {
		if (mRecord == null) {
			return Collections.emptyList();
		}
		return mRecord.getDoubleCores();
	}

	@Override
	protected com.pelnenor.biometrics.view.NFingerViewBase.Core convertToCore(NFCore nativeCore) {
		// Passes both the converted angle from getAngle() and the raw angle field.
		return new com.pelnenor.biometrics.view.NFingerViewBase.Core(nativeCore.x, nativeCore.y, nativeCore.getAngle(), nativeCore.angle);
	}

	@Override
	protected com.pelnenor.biometrics.view.NFingerViewBase.Delta convertToDelta(NFDelta nativeDelta) {
		return new com.pelnenor.biometrics.view.NFingerViewBase.Delta(nativeDelta.x, nativeDelta.y, nativeDelta.getAngle1(), nativeDelta.getAngle2(), nativeDelta.getAngle3(),
				nativeDelta.angle1, nativeDelta.angle2, nativeDelta.angle3);
	}

	@Override
	protected com.pelnenor.biometrics.view.NFingerViewBase.Minutia convertToMinutia(NFMinutia nativeMinutia) {
		// Only BIFURCATION sets the flag; every other type passes false.
		return new com.pelnenor.biometrics.view.NFingerViewBase.Minutia(nativeMinutia.x, nativeMinutia.y, nativeMinutia.getAngle(), nativeMinutia.angle,
				NFMinutiaType.BIFURCATION.equals(nativeMinutia.type));
	}

	@Override
	protected com.pelnenor.biometrics.view.NFingerViewBase.MinutiaNeighbor convertMinutiaeNeighbor(NFMinutiaNeighbor minutiaeNeighbor) {
		// The mask keeps the low 8 bits, so a byte ridge count of -1 becomes 255.
		return new com.pelnenor.biometrics.view.NFingerViewBase.MinutiaNeighbor(minutiaeNeighbor.index, minutiaeNeighbor.ridgeCount & 0xFF);
	}

	@Override
	protected com.pelnenor.biometrics.view.NFingerViewBase.MinutiaNeighbor[] convertMinutiaNeighbors(NFMinutiaNeighbor[] nativeNeighbors) {
		MinutiaNeighbor[] result = new MinutiaNeighbor[nativeNeighbors.length];
		int i = 0;
		for (NFMinutiaNeighbor neighbor : nativeNeighbors) {
			result[i++] = new MinutiaNeighbor(neighbor.index, neighbor.ridgeCount & 0xFF);
		}
		return result;
	}

	@Override
	protected void setCore(int coreNumber, Core core) {
		// Needs a non-null record and a valid index. It overwrites the stored core and sets it
		// back into the list; x and y are narrowed to short.
		NFCore nativeCore = mRecord.getCores().get(coreNumber);
		nativeCore.angle = core.getRawAngle();
		nativeCore.setAngle(core.getAngle());
		nativeCore.x = (short) core.getX();
		nativeCore.y = (short) core.getY();
		mRecord.getCores().set(coreNumber, nativeCore);
	}

	@Override
	protected void setDelta(int deltaNumber, Delta delta) {
		// Like setCore: the raw angles are assigned first, then the three converted angles, and
		// the coordinates are narrowed to short.
		NFDelta nativeDelta = mRecord.getDeltas().get(deltaNumber);
		nativeDelta.x = (short) delta.getX();
		nativeDelta.y = (short) delta.getY();
		nativeDelta.angle1 = delta.getRawAngle1();
		nativeDelta.angle2 = delta.getRawAngle2();
		nativeDelta.angle3 = delta.getRawAngle3();
		nativeDelta.setAngle1(delta.getAngle1());
		nativeDelta.setAngle2(delta.getAngle2());
		nativeDelta.setAngle3(delta.getAngle3());
		mRecord.getDeltas().set(deltaNumber, nativeDelta);
	}

	@Override
	protected void setMinutia(int minutiaNumber, Minutia minutia) {
		NFMinutia nativeMinutia = mRecord.getMinutiae().get(minutiaNumber);
		nativeMinutia.x = (short) minutia.getX();
		nativeMinutia.y = (short) minutia.getY();
		// The raw angle is narrowed to byte before the converted angle is set.
		nativeMinutia.angle = (byte) minutia.getRawAngle();
		nativeMinutia.setAngle(minutia.getAngle());
		mRecord.getMinutiae().set(minutiaNumber, nativeMinutia);
	}

	/**
	 * The old finger must be unsubscribed before the field is replaced, otherwise its listeners
	 * would stay attached. A finger with no objects leaves the record null.
	 */
	public void setFinger(NFrictionRidge finger) {
		unsubscribeFromFingerEvents(mFinger);
		mFinger = finger;
		subscribeToFingerEvents(mFinger);

		if (mFinger != null && !mFinger.getObjects().isEmpty()) {
			mRecord = mFinger.getObjects().get(0).getTemplate();
		} else {
			mRecord = null;
		}

		setImages(mFinger);
		updateView();
	}

	public NFrictionRidge getFinger() {
		return mFinger;
	}

	/**
	 * Only stores the record. The listeners that call it run updateAttributes themselves when they
	 * need a refresh.
	 */
	public void setRecord(NFRecord record) {
		mRecord = record;
	}

	public NFRecord getRecord() {
		return mRecord;
	}

	/**
	 * Reacts only to the "Image" and "BinarizedImage" properties and refreshes just the image,
	 * using mFinger rather than the event source.
	 */
	private final PropertyChangeListener fingerPCL = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if ("Image".equals(event.getPropertyName())) {
				setImage(mFinger.getImage());
				updateImage();
			} else if ("BinarizedImage".equals(event.getPropertyName())) {
				setResultImage(createResultImage(mFinger));
				updateImage();
			}
		}
	};

	private final PropertyChangeListener attributesPCL = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// A template change on any monitored object makes that object's template the displayed
			// record, even if it is not the first object.
			if ("Template".equals(event.getPropertyName())) {
				setRecord(((NFAttributes) event.getSource()).getTemplate());
				updateAttributes();
			} else if ("BoundingRect".equals(event.getPropertyName()) || "Rotation".equals(event.getPropertyName())) {
				updateAttributes();
			} else if ("PatternClass".equals(event.getPropertyName()) || "PatternClassConfidence".equals(event.getPropertyName()) || "NfiqQuality".equals(event.getPropertyName())) {
				updateAttributes();
			}
		}
	};

	private final NCollectionChangeListener fingerObjectsCCL = new NCollectionChangeListener() {

		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			// RESET detaches every object and drops the record. ADD adopts the first new item's
			// template only when no record is set. REMOVE detaches the removed objects and drops
			// the record without picking another. None of these branches refreshes the view.
			if (event.getAction() == NCollectionChangedAction.RESET) {
				for (NFAttributes fAttributes : getMonitoredAttributes()) {
					fAttributes.removePropertyChangeListener(attributesPCL);
				}
				getMonitoredAttributes().clear();
				setRecord(null);
			} else if (event.getAction() == NCollectionChangedAction.ADD) {
				if (getRecord() == null) {
					setRecord(((NFAttributes) event.getNewItems().get(0)).getTemplate());
				}
				for (Object item : event.getNewItems()) {
					NFAttributes fAttributes = (NFAttributes) item;
					getMonitoredAttributes().add(fAttributes);
					fAttributes.addPropertyChangeListener(attributesPCL);
				}
			} else if (event.getAction() == NCollectionChangedAction.REMOVE) {
				for (Object item : event.getOldItems()) {
					NFAttributes fAttributes = (NFAttributes) item;
					getMonitoredAttributes().remove(fAttributes);
					fAttributes.removePropertyChangeListener(attributesPCL);
				}
				setRecord(null);
			}
		}
	};
}
