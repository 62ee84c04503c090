/*
 * A mutable width and height pair of doubles that Android can pass through a Parcel. Equality and
 * hashing both work from the exact double values, so two instances that are equal always hash
 * alike. Parcel writing and reading rely on the same field order.
 */
package com.pelnenor.graphics;

import android.os.Parcel;
import android.os.Parcelable;

public class SizeD implements Parcelable {

	public double width;
	public double height;

	public SizeD() {
	}

	public SizeD(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * A null src leaves both fields at their default 0.0 instead of throwing.
	 */
	public SizeD(Size src) {
		if (src != null) {
			this.width = src.width;
			this.height = src.height;
		}
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SizeD)) {
			return false;
		}
		SizeD s = (SizeD) obj;
		// Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which agrees with
		// the bit patterns hashCode uses.
		return Double.compare(width, s.width) == 0 && Double.compare(height, s.height) == 0;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// XORs the high and low 32 bits of the 64-bit pattern so every bit affects the int.
		hash = 11 * hash + (int) (Double.doubleToLongBits(width) ^ (Double.doubleToLongBits(width) >>> 32));
		hash = 11 * hash + (int) (Double.doubleToLongBits(height) ^ (Double.doubleToLongBits(height) >>> 32));
		return hash;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + width + ", " + height + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Width goes first and height second, and readFromParcel must read in that same order.
		out.writeDouble(width);
		out.writeDouble(height);
	}

	public void readFromParcel(Parcel in) {
		width = in.readDouble();
		height = in.readDouble();
	}

	public static final Parcelable.Creator<SizeD> CREATOR = new Parcelable.Creator<SizeD>() {
		@Override
		public SizeD createFromParcel(Parcel in) {
			// Builds an empty instance, then fills it from the parcel.
			SizeD s = new SizeD();
			s.readFromParcel(in);
			return s;
		}

		@Override
		public SizeD[] newArray(int length) {
			return new SizeD[length];
		}
	};
}
