/*
 * Traces ConcurrentUtilErrorCreator.create from an error code to the exception it builds. Code -33
 * gives an AggregateExecutionException holding every cause, or none when causes is null. Code -30
 * gives a TimeoutException caused by the first listed cause, -34 gives a CancellationException,
 * and a code with no mapping, such as -7, gives null.
 */
package com.pelnenor.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class ConcurrentUtilErrorCreatorTest {

	@Test
	public void aggregateKeepsEveryCauseAndTheOthersTheFirst() {
		ConcurrentUtilErrorCreator creator = new ConcurrentUtilErrorCreator();
		IOException first = new IOException("first");
		List<IOException> causes = Arrays.asList(first, new IOException("second"));

		AggregateExecutionException aggregate = (AggregateExecutionException) creator.create(-33, "m", null, 0, null, causes);
		assertEquals(causes, aggregate.getCauses());
		assertTrue(((AggregateExecutionException) creator.create(-33, "m", null, 0, null, null)).getCauses().isEmpty());

		Throwable timeout = creator.create(-30, "m", null, 0, null, causes);
		assertTrue(timeout instanceof TimeoutException);
		assertSame(first, timeout.getCause());
		assertTrue(creator.create(-34, "m", null, 0, null, null) instanceof CancellationException);

		// Causes are passed here too, yet -7 still yields no exception.
		assertNull(creator.create(-7, "m", null, 0, null, causes));
	}
}
