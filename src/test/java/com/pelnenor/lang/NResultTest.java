/*
 * Checks that NResult.check returns the codes 0 and 7 unchanged and how checkIO and checkAll treat
 * exceptions. checkIO rethrows an IOException and returns anything else. checkAll rethrows a
 * runtime exception as it is, wraps an IOException in UncheckedIOException and any other checked
 * exception in a RuntimeException, and does nothing for null.
 */
package com.pelnenor.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;

/**
 * Only the paths that need no native error: a failed result asks the engine for its last error.
 */
public class NResultTest {

	@Test
	public void resultsThatAreNotFailuresPassThrough() {
		assertEquals(0, NResult.check(0));
		assertEquals(7, NResult.check(7));
		// A code that is not a failure gives null rather than an exception.
		assertNull(NResult.checkUnchecked(7));
	}

	@Test
	public void whatTheChainLeavesIsThrownUnchecked() throws IOException {
		IOException io = new IOException("io");
		try {
			NResult.checkIO(io);
			fail();
		} catch (IOException e) {
			assertSame(io, e);
		}
		Exception other = new Exception("other");
		// Anything other than an IOException is returned, not thrown.
		assertSame(other, NResult.checkIO(other));

		try {
			NResult.checkAll(io);
			fail();
		} catch (UncheckedIOException e) {
			assertSame(io, e.getCause());
		}
		try {
			NResult.checkAll(other);
			fail();
		} catch (RuntimeException e) {
			assertSame(other, e.getCause());
		}
		IllegalStateException state = new IllegalStateException();
		try {
			NResult.checkAll(state);
			fail();
		} catch (IllegalStateException e) {
			assertSame(state, e);
		}
		// null must return without throwing.
		NResult.checkAll(null);
	}
}
