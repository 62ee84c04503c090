/*
 * Holds an int width and height as public fields, with equality and a hash both built from those
 * two fields only.
 */
package com.pelnenor.graphics;

/**
 * Two-dimensional size in ints.
 */
public class Size {

	public int width;
	public int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Size)) {
			return false;
		}
		Size s = (Size) obj;
		return width == s.width && height == s.height;
	}

	@Override
	public int hashCode() {
		// Starts at 5 and folds in each field with factor 11: Size(2, 3) gives 5*11+2 = 57, then
		// 57*11+3 = 630.
		int hash = 5;
		hash = 11 * hash + width;
		hash = 11 * hash + height;
		return hash;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + width + ", " + height + ")";
	}
}
