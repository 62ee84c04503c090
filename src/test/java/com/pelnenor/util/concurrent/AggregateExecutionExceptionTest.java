/*
 * Checks how AggregateExecutionException holds several causes. The first cause becomes getCause,
 * all causes are listed in order and numbered when printed, a null cause or a null collection is
 * refused, and the list cannot be changed. It also checks that a native call stack given to
 * ConcurrentUtilErrorCreator is printed first on a PrintStream, on its own line.
 */
package com.pelnenor.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class AggregateExecutionExceptionTest {

	@Test
	public void firstCauseIsTheCauseAndEveryCauseIsPrinted() {
		IOException disk = new IOException("disk");
		IllegalStateException state = new IllegalStateException("state");
		AggregateExecutionException e = new AggregateExecutionException("two failed", Arrays.asList(disk, state));
		assertSame(disk, e.getCause());
		assertEquals(Arrays.asList(disk, state), e.getCauses());

		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		assertTrue(out.toString().contains("Caused by[1 of 2]: java.io.IOException: disk"));
		assertTrue(out.toString().contains("Caused by[2 of 2]: java.lang.IllegalStateException: state"));

		assertNull(new AggregateExecutionException("none").getCause());
	}

	@Test
	public void causesAreNeverNullAndCannotBeChanged() {
		try {
			// A null element anywhere among the causes fails at construction with
			// NullPointerException.
			new AggregateExecutionException(new Throwable[] { new IOException(), null });
			fail();
		} catch (NullPointerException e) {
		}
		try {
			new AggregateExecutionException("m", (Iterable<Throwable>) null);
			fail();
		} catch (NullPointerException e) {
		}
		try {
			new AggregateExecutionException(new IOException()).getCauses().add(new IOException());
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}

	@Test
	public void nativeCallStackEndsItsOwnLineOnAPrintStream() {
		// Code -33 is the one the creator turns into an AggregateExecutionException; the fifth
		// argument is the native call stack text.
		Throwable e = new ConcurrentUtilErrorCreator().create(-33, "m", null, 0, "at native frame", null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(out, true));
		// The line separator must follow the native text directly, so that the Java trace starts
		// on a new line.
		assertTrue(out.toString(), out.toString().startsWith("at native frame" + System.lineSeparator()));
	}
}
