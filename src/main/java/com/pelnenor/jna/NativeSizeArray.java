/*
 * Array of NativeSize slots, each NativeSize.SIZE bytes, that converts to and from int[], long[]
 * and NativeSize[]. Every read and write branches on SIZE: 4-byte slots use getInt/setInt, others
 * use getLong/setLong, at byte offset SIZE * i. isUnsigned sets the accepted range. Writes reject
 * out-of-range values with IllegalArgumentException, and reads throw ArithmeticException when a
 * slot does not fit the Java target. The array-taking constructors allocate one slot per element
 * and fill it through the matching write.
 */
package com.pelnenor.jna;

import com.sun.jna.Pointer;

public final class NativeSizeArray extends NativeArray<NativeSize> {

	private boolean isUnsigned;

	public NativeSizeArray(int[] array, boolean isUnsigned) {
		this(array != null ? array.length : 0, isUnsigned);
		if (array != null) {
			write(array);
		}
	}

	public NativeSizeArray(long[] array, boolean isUnsigned) {
		this(array != null ? array.length : 0, isUnsigned);
		if (array != null) {
			write(array);
		}
	}

	public NativeSizeArray(NativeSize[] array, boolean isUnsigned) {
		this(array != null ? array.length : 0, isUnsigned);
		if (array != null) {
			write(array);
		}
	}

	public NativeSizeArray(int count, boolean isUnsigned) {
		super(NativeSize.class, count, NativeSize.SIZE);
		this.isUnsigned = isUnsigned;
	}

	public NativeSizeArray(Pointer ptr, int count, boolean isUnsigned) {
		this(ptr, count, true, isUnsigned);
	}

	public NativeSizeArray(Pointer ptr, int count, boolean ownsPtr, boolean isUnsigned) {
		super(NativeSize.class, ptr, count, ownsPtr, NativeSize.SIZE);
		this.isUnsigned = isUnsigned;
	}

	/**
	 * Reading into int works as follows. A 4-byte unsigned slot above 2147483647 comes back
	 * negative and is rejected. An 8-byte slot must lie in [-2^31, 2^31-1] when signed or [0,
	 * 2^31-1] when unsigned, so 3000000000 throws.
	 */
	private void read(int[] values, int count) {
		for (int i = 0; i < count; i++) {
			if (NativeSize.SIZE == 4) {
				values[i] = getInt(NativeSize.SIZE * i);
				if (isUnsigned && values[i] < 0) {
					throw new ArithmeticException();
				}
			} else {
				long v = getLong(NativeSize.SIZE * i);
				if ((isUnsigned ? v < 0 : v < Integer.MIN_VALUE) || v > Integer.MAX_VALUE) {
					throw new ArithmeticException();
				}
				values[i] = (int) v;
			}
		}
	}

	private void read(long[] values, int count) {
		for (int i = 0; i < count; i++) {
			if (NativeSize.SIZE == 4) {
				values[i] = getInt(NativeSize.SIZE * i);
				if (isUnsigned) {
					// Masking undoes sign extension, so a slot holding all ones reads as
					// 4294967295 instead of -1. After masking, the check below can only fire for
					// 8-byte slots.
					values[i] &= 0xFFFFFFFFL;
				}
			} else {
				values[i] = getLong(NativeSize.SIZE * i);
			}
			if (isUnsigned && values[i] < 0) {
				throw new ArithmeticException();
			}
		}
	}

	private void write(int[] values) {
		// p is the byte offset, advanced by SIZE after each element.
		long p = 0;
		for (int i : values) {
			if (isUnsigned && i < 0) {
				throw new IllegalArgumentException("One of values elements is less than zero");
			}
			if (NativeSize.SIZE == 4) {
				setInt(p, i);
			} else {
				setLong(p, i);
			}
			p += NativeSize.SIZE;
		}
	}

	private void write(long[] values) {
		long p = 0;
		for (long l : values) {
			if (NativeSize.SIZE == 4) {
				// For 4-byte slots, unsigned accepts 0 to 4294967295, and the cast keeps the low
				// 32 bits. So 4294967295 is stored as the int -1 with the same bit pattern. Signed
				// accepts the int range.
				if ((isUnsigned ? l < 0 : l < Integer.MIN_VALUE) || l > (isUnsigned ? 0xFFFFFFFFL : Integer.MAX_VALUE)) {
					throw new IllegalArgumentException("One of values elements is less than minimal or greater than maximal value");
				}
				setInt(p, (int) l);
			} else {
				if (isUnsigned && l < 0) {
					throw new IllegalArgumentException("One of values elements is less than zero");
				}
				setLong(p, l);
			}
			p += NativeSize.SIZE;
		}
	}

	@Override
	protected void read(NativeSize[] values, int count) {
		// Same range logic as read(long[]), with each slot boxed into a new NativeSize.
		for (int i = 0; i < count; i++) {
			long v;
			if (NativeSize.SIZE == 4) {
				v = getInt(NativeSize.SIZE * i);
				if (isUnsigned) {
					v &= 0xFFFFFFFFL;
				}
			} else {
				v = getLong(NativeSize.SIZE * i);
			}
			if (isUnsigned && v < 0) {
				throw new ArithmeticException();
			}
			values[i] = new NativeSize(v);
		}
	}

	@Override
	protected void write(NativeSize[] values) {
		long p = 0;
		for (NativeSize s : values) {
			if (s != null) {
				long v = s.longValue();
				if (NativeSize.SIZE == 4) {
					if ((isUnsigned ? v < 0 : v < Integer.MIN_VALUE) || v > (isUnsigned ? 0xFFFFFFFFL : Integer.MAX_VALUE)) {
						throw new IllegalArgumentException("One of values elements is less than minimal or greater than maximal value");
					}
					setInt(p, (int) v);
				} else {
					if (isUnsigned && v < 0) {
						throw new IllegalArgumentException("One of values elements is less than zero");
					}
					setLong(p, v);
				}
			} else {
				// Null elements are rejected rather than written as zero. Slots before the failing
				// one have already been written.
				throw new NullPointerException("One of values elements is NULL");
			}
			p += NativeSize.SIZE;
		}
	}

	public int[] getIntArray() {
		return getIntArray(count);
	}

	public int[] getIntArray(int count) {
		int values[] = new int[count];
		read(values, count);
		return values;
	}

	/**
	 * Same checks as getObjectArray(E[], int): count may not exceed the instance count or the
	 * array length.
	 */
	public void getIntArray(int[] array, int count) {
		if (array == null) {
			throw new NullPointerException("array");
		}

		if (this.count < count) {
			throw new IllegalArgumentException("count is greater than instance count");
		}

		if (array.length < count) {
			throw new IllegalArgumentException("array.length is less than count");
		}

		read(array, count);
	}

	public long[] getLongArray() {
		return getLongArray(count);
	}

	public long[] getLongArray(int count) {
		long values[] = new long[count];
		read(values, count);
		return values;
	}

	public void getLongArray(long[] array, int count) {
		if (array == null) {
			throw new NullPointerException("array");
		}

		if (this.count < count) {
			throw new IllegalArgumentException("count is greater than instance count");
		}

		if (array.length < count) {
			throw new IllegalArgumentException("array.length is less than count");
		}

		read(array, count);
	}
}
