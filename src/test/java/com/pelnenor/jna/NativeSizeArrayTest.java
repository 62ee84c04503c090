/*
 * Checks NativeSizeArray's range checks on read and write and its ownership rules. slots writes
 * each value as an 8-byte long into a Memory block and keeps that block alive in held.
 */
package com.pelnenor.jna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Runs over JNA memory wrapped without ownership, so the core library's allocator is never asked.
 */
public class NativeSizeArrayTest {

	// Held by the test, as the arrays only borrow the address.
	private final List<Memory> held = new ArrayList<Memory>();

	/**
	 * Each value takes 8 bytes at offset 8 * i; adding the block to held keeps it from being
	 * collected and freed while an array still points at it.
	 */
	private Memory slots(long... values) {
		Memory memory = new Memory(8L * values.length);
		held.add(memory);
		for (int i = 0; i < values.length; i++) {
			memory.setLong(8L * i, values[i]);
		}
		return memory;
	}

	@Test
	public void valuesThatDoNotFitAreRejectedOnRead() {
		Memory memory = slots(-5, Integer.MAX_VALUE);
		// -5 and Integer.MAX_VALUE both fit in an int.
		assertArrayEquals(new int[] { -5, Integer.MAX_VALUE }, new NativeSizeArray(memory, 2, false, false).getIntArray());

		// 2147483648 is one past Integer.MAX_VALUE, so conversion to int throws
		// ArithmeticException.
		Memory tooBig = slots(Integer.MAX_VALUE + 1L);
		try {
			new NativeSizeArray(tooBig, 1, false, false).getIntArray();
			fail();
		} catch (ArithmeticException e) {
		}

		// With the fourth flag set, -5 is rejected by the int, long and object reads alike.
		NativeSizeArray unsigned = new NativeSizeArray(slots(-5), 1, false, true);
		try {
			unsigned.getIntArray();
			fail();
		} catch (ArithmeticException e) {
		}
		try {
			unsigned.getLongArray();
			fail();
		} catch (ArithmeticException e) {
		}
		try {
			unsigned.getObjectArray();
			fail();
		} catch (ArithmeticException e) {
		}

		try {
			// A 3-element request against a 2-element array throws IllegalArgumentException.
			new NativeSizeArray(memory, 2, false, false).getIntArray(new int[3], 3);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void writtenElementsAreChecked() {
		Memory memory = slots(0, 0);
		NativeSizeArray array = new NativeSizeArray(memory, 2, false, false);

		try {
			// Three values cannot fit in two slots.
			array.setObjectArray(new NativeSize[] { new NativeSize(1), new NativeSize(2), new NativeSize(3) });
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			// A negative value is rejected when the fourth flag is set.
			new NativeSizeArray(memory, 2, false, true).setObjectArray(new NativeSize[] { new NativeSize(-1) });
			fail();
		} catch (IllegalArgumentException e) {
		}
		// Both slots still hold 0, so the rejected writes changed nothing.
		assertArrayEquals(new long[] { 0, 0 }, array.getLongArray());

		try {
			// Slot 0 is written before the null at index 1 throws.
			array.setObjectArray(new NativeSize[] { new NativeSize(-7), null });
			fail();
		} catch (NullPointerException e) {
		}
		// Slots before the null element stay written.
		assertArrayEquals(new long[] { -7, 0 }, array.getLongArray());

		// Without memory nothing is written and the length is still given.
		assertEquals(3, new NativeSizeArray(0, false).setObjectArray(new NativeSize[3]));
	}

	@Test
	public void ownershipDecidesWhoReleasesTheMemory() {
		try {
			// A negative length is rejected.
			new NativeSizeArray(-1, false);
			fail();
		} catch (IllegalArgumentException e) {
		}

		Memory memory = slots(4, 5, 6);
		NativeSizeArray owned = new NativeSizeArray(memory, 3, true, false);
		PointerByReference rValues = new PointerByReference();
		IntByReference rCount = new IntByReference();
		// detach hands the address and count out through the references and leaves the array
		// empty: length, size and native address all 0.
		owned.detach(rValues, rCount);
		assertEquals(3, rCount.getValue());
		assertEquals(memory, rValues.getValue());
		assertEquals(0, owned.length());
		assertEquals(0, owned.size());
		assertEquals(0, Pointer.nativeValue(owned));

		NativeSizeArray borrowed = new NativeSizeArray(memory, 3, false, false);
		try {
			// An array built with the third flag false refuses release and keeps its length of 3.
			borrowed.release();
			fail();
		} catch (UnsupportedOperationException e) {
		}
		assertEquals(3, borrowed.length());
	}
}
