package com.pelnenor.graphics;

/**
 * Two-dimensional point in floats.
 */
public class NPointF {

	public float x;
	public float y;

	public NPointF() {
	}

	public NPointF(float x, float y) {
		this.x = x;
		this.y = y;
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
		if (!(obj instanceof NPointF)) {
			return false;
		}
		NPointF p = (NPointF) obj;
		return Float.compare(x, p.x) == 0 && Float.compare(y, p.y) == 0;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 11 * hash + Float.floatToIntBits(x);
		hash = 11 * hash + Float.floatToIntBits(y);
		return hash;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + x + ", " + y + ")";
	}
}
