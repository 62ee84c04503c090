/*
 * Checks how RuntimeErrorCreator turns native error codes into Java exceptions carrying the code,
 * with the first listed inner exception as the cause.
 */
package com.pelnenor.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class RuntimeErrorCreatorTest {

	private final RuntimeErrorCreator creator = new RuntimeErrorCreator();

	/**
	 * Only the code varies here, so the mapping depends on it alone.
	 */
	private Throwable create(int code) {
		return creator.create(code, "message", null, 0, null, null);
	}

	@Test
	public void nativeCodesBecomeTheirJavaExceptions() {
		IOException first = new IOException("first");
		// -200 gives NotActivatedException; only the first of the two inner exceptions becomes the
		// cause.
		Throwable notActivated = creator.create(-200, "no licence", null, 0, null, Arrays.asList(first, new IOException("second")));
		assertTrue(notActivated instanceof NotActivatedException);
		assertEquals(-200, ((NThrowable) notActivated).getCode());
		assertSame(first, notActivated.getCause());

		// -92 gives ExternalException, with 17 taken from the fourth argument; an empty list
		// leaves no cause.
		ExternalException external = (ExternalException) creator.create(-92, "device", null, 17, null, Collections.<Throwable> emptyList());
		assertEquals(17, external.getExternalError());
		assertNull(external.getCause());

		// -7, -9, -17, -6 and -4 map onto the standard exception and error types asserted here.
		assertTrue(create(-7) instanceof IllegalStateException);
		assertTrue(create(-9) instanceof IndexOutOfBoundsException);
		assertTrue(create(-17) instanceof ArithmeticException);
		assertTrue(create(-6) instanceof UnsupportedOperationException);
		assertTrue(create(-4) instanceof OutOfMemoryError);
		// The standard-type exception still carries the native code through NThrowable.
		assertEquals(-9, ((NThrowable) create(-9)).getCode());
	}

	@Test
	public void unknownCodeBecomesAPlainPelnenorException() {
		// An unmapped code gives exactly PelnenorException, not a subclass, keeping its code and
		// message.
		Throwable th = create(-1000);
		assertEquals(PelnenorException.class, th.getClass());
		assertEquals(-1000, ((PelnenorException) th).getCode());
		assertEquals("message", th.getMessage());
	}
}
