package com.pelnenor.graphics;

/**
 * Three-dimensional point in floats.
 */
public class NPoint3F {

	public float x;
	public float y;
	public float z;

	public NPoint3F() {
	}

	public NPoint3F(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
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
		if (!(obj instanceof NPoint3F)) {
			return false;
		}
		NPoint3F p = (NPoint3F) obj;
		return Float.compare(x, p.x) == 0 && Float.compare(y, p.y) == 0 && Float.compare(z, p.z) == 0;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 11 * hash + Float.floatToIntBits(x);
		hash = 11 * hash + Float.floatToIntBits(y);
		hash = 11 * hash + Float.floatToIntBits(z);
		return hash;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + x + ", " + y + ", " + z + ")";
	}
}
