package com.pelnenor.jna;

import static org.junit.Assert.assertEquals;

import com.pelnenor.biometrics.NFPosition;
import com.sun.jna.Memory;

import org.junit.Test;

public class NEnumArrayTest {

	@Test
	public void borrowedArrayIsLeftToItsOwner() {
		// as a capture callback gets its missing positions from the native caller
		Memory missing = new Memory(8);
		missing.setInt(0, 1);
		missing.setInt(4, 6);

		// freeing it would go through the core library's allocator
		new NEnumArray<NFPosition>(NFPosition.class, missing, 2).dispose();

		assertEquals(1, missing.getInt(0));
		assertEquals(6, missing.getInt(4));
	}
}
