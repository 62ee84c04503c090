/*
 * Mutable point of two double coordinates; equality and hash both follow the bit patterns of the
 * values.
 */
package com.pelnenor.graphics;

/**
 * Two-dimensional point in doubles.
 */
public class PointD {

	public double x;
	public double y;

	public PointD() {
	}

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof PointD)) {
			return false;
		}
		PointD p = (PointD) obj;
		// Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, so equal points get equal
		// hashes.
		return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// XOR of the high and low 32 bits folds each 64-bit pattern into an int.
		hash = 11 * hash + (int) (Double.doubleToLongBits(x) ^ (Double.doubleToLongBits(x) >>> 32));
		hash = 11 * hash + (int) (Double.doubleToLongBits(y) ^ (Double.doubleToLongBits(y) >>> 32));
		return hash;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + x + ", " + y + ")";
	}
}
