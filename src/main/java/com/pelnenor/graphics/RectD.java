/*
 * Mutable rectangle of four public double edges; nothing keeps left at most right or top at most
 * bottom.
 */
package com.pelnenor.graphics;

/**
 * Rectangle in doubles, given by its left, top, right and bottom edges.
 */
public class RectD {

	public double left;
	public double top;
	public double right;
	public double bottom;

	public RectD() {
	}

	public RectD(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof RectD)) {
			return false;
		}
		RectD r = (RectD) obj;
		// Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, matching the bit-based
		// hash below.
		return Double.compare(left, r.left) == 0 && Double.compare(top, r.top) == 0
				&& Double.compare(right, r.right) == 0 && Double.compare(bottom, r.bottom) == 0;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// Multiplying by 11 before each add makes edge order count, so swapping left and top
		// changes the hash.
		hash = 11 * hash + Double.hashCode(left);
		hash = 11 * hash + Double.hashCode(top);
		hash = 11 * hash + Double.hashCode(right);
		hash = 11 * hash + Double.hashCode(bottom);
		return hash;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + left + ", " + top + ", " + right + ", " + bottom + ")";
	}
}
