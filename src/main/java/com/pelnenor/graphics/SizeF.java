package com.pelnenor.graphics;

/**
 * Two-dimensional size in floats.
 */
public class SizeF {

	public float width;
	public float height;

	public SizeF() {
	}

	public SizeF(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Float.compare makes NaN equal to NaN and tells 0.0 from -0.0, matching the bit-based hash
	 * below.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SizeF)) {
			return false;
		}
		SizeF s = (SizeF) obj;
		return Float.compare(width, s.width) == 0 && Float.compare(height, s.height) == 0;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 11 * hash + Float.floatToIntBits(width);
		hash = 11 * hash + Float.floatToIntBits(height);
		return hash;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + width + ", " + height + ")";
	}
}
