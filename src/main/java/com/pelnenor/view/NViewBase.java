/*
 * Base view group for drawing native images, with helpers for screen units, rotation and
 * mirroring. Loading the class first initializes NGui so the native GUI library is present before
 * drawImage is used. drawImage hands a surface and the image's raw native address to native code.
 * The rotation helpers decode an NImageRotateFlipType value, toCamelCase turns enum-style names
 * into display text, and getMirrorMatrix supplies a fixed mirroring transform.
 */
package com.pelnenor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Surface;
import android.view.ViewGroup;

import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;

public abstract class NViewBase extends ViewGroup {

	private static final String TAG = NViewBase.class.getSimpleName();

	private static final String TEXT_DELIMITER = " ";
	private static final String ENUM_DELIMITER = "_";
	private static final boolean DEBUG = false;

	static {
		// Forces NGui's static initializer, which loads the native library behind drawImage.
		NGui.init();
	}

	@SuppressLint("NewApi")
	public NViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NViewBase(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	protected float dipToPx(int value) {
		// Converts using the current display density, for example 10 dip at density 2 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@SuppressLint("NewApi")
	protected float dipToPx(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	static native int drawImage(Object surface, long pImage);

	protected void drawImage(Surface surface, NImage image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		// The image handle's pointer is passed as its raw numeric address.
		NResult.check(drawImage(surface, Pointer.nativeValue(image.getHandle().getPointer())));
	}

	protected int getRotation(NImageRotateFlipType rot) {
		if (rot == null || rot.getValue() == -1) {
			return 0;
		}
		// The low two bits count quarter turns, for example value 6 gives 6 & 3 = 2, so 180
		// degrees; -1 or null means no rotation.
		return (rot.getValue() & 3) * 90;
	}

	protected boolean isFlipY(NImageRotateFlipType rot) {
		if (rot == null || rot.getValue() == -1) {
			return false;
		}
		// Bit value 4 marks a flip, so 6 flips while 2 does not.
		return (rot.getValue() & 4) == 4;
	}

	protected int displayRotationToAngle(int displayRotation) {
		switch (displayRotation) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				// Any value outside the four Surface rotation constants is rejected.
				throw new AssertionError("Not recognised display rotation");
		}
	}

	protected Matrix getMirrorMatrix() {
		Matrix matrixMirrorY = new Matrix();
		// Row-major 3x3 values that negate x and keep y, mirroring across the vertical axis.
		float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		matrixMirrorY.setValues(mirrorY);
		return matrixMirrorY;
	}

	protected String toCamelCase(String value) {
		if (value == null) {
			return null;
		}
		if (value.isEmpty()) {
			return value;
		}
		String str = value.replace(ENUM_DELIMITER, TEXT_DELIMITER);
		// For example "FRONT_CAMERA" becomes "Front camera": underscores turn into spaces, only
		// the first letter stays upper case.
		return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
	}

}
