/*
 * Collects any number of failures into one ExecutionException. Each constructor builds a read-only
 * list of causes, rejecting a null collection or a null element, and then makes the first entry
 * the standard single cause so ordinary cause chains still show one failure. getCauses returns
 * that list. Both printStackTrace overloads print this exception's own frames and then the full
 * trace of every cause, each under a numbered "Caused by[i of n]" header.
 */
package com.pelnenor.util.concurrent;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AggregateExecutionException extends ExecutionException {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once by each constructor and never replaced; getCauses returns this object itself, and
	 * because CauseCollection overrides only get and size, AbstractList makes add, set and remove
	 * throw UnsupportedOperationException.
	 */
	private CauseCollection causes;

	public AggregateExecutionException() {
		super();
		causes = new CauseCollection();
		initCause();
	}

	public AggregateExecutionException(Iterable<? extends Throwable> causes) {
		super();
		this.causes = new CauseCollection(causes);
		initCause();
	}

	public AggregateExecutionException(Throwable[] causes) {
		super();
		this.causes = new CauseCollection(causes);
		initCause();
	}

	public AggregateExecutionException(Throwable cause) {
		super();
		this.causes = new CauseCollection(cause);
		initCause();
	}

	public AggregateExecutionException(String message) {
		super(message);
		causes = new CauseCollection();
		initCause();
	}

	public AggregateExecutionException(String message, Iterable<? extends Throwable> causes) {
		super(message);
		this.causes = new CauseCollection(causes);
		initCause();
	}

	public AggregateExecutionException(String message, Throwable[] causes) {
		super(message);
		this.causes = new CauseCollection(causes);
		initCause();
	}

	public AggregateExecutionException(String message, Throwable cause) {
		super(message);
		this.causes = new CauseCollection(cause);
		initCause();
	}

	/**
	 * With no causes the standard cause stays unset. initCause may run only once per Throwable,
	 * and it is safe here because every constructor calls a super constructor that sets no cause.
	 * Example: causes [A, B] gives getCause() == A.
	 */
	private void initCause() {
		if (causes.size() != 0) {
			initCause(causes.get(0));
		}
	}

	public List<Throwable> getCauses() {
		return causes;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		// Writes the whole trace itself rather than calling the superclass, so the standard cause
		// is not printed alone and every cause appears instead.
		s.println(this);
		StackTraceElement[] trace = getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			s.println("\tat " + trace[i]);
		}

		for (int i = 0; i < causes.size(); i++) {
			// Example: with three causes, the second header is "Caused by[2 of 3]: ", followed by
			// that cause's own message, frames and nested causes.
			s.printf("Caused by[%d of %d]: ", (i + 1), causes.size());
			causes.get(i).printStackTrace(s);
		}
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(this);
		StackTraceElement[] trace = getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			s.println("\tat " + trace[i]);
		}

		for (int i = 0; i < causes.size(); i++) {
			s.printf("Caused by[%d of %d]: ", (i + 1), causes.size());
			causes.get(i).printStackTrace(s);
		}
	}

	/**
	 * Keeps causes in insertion order, so index 0 is always the cause that getCause reports.
	 */
	private static final class CauseCollection extends AbstractList<Throwable> {

		private ArrayList<Throwable> elements;

		public CauseCollection() {
			elements = new ArrayList<Throwable>();
		}

		public CauseCollection(Iterable<? extends Throwable> elements) {
			this();
			// A null collection is rejected, while an empty one is accepted and leaves the list
			// empty.
			if (elements == null) {
				throw new NullPointerException("elements");
			}

			for (Throwable element : elements) {
				// A single null element aborts construction, so no exception is ever built holding
				// a null cause.
				if (element == null) {
					throw new NullPointerException("One of the elements is null");
				}
				this.elements.add(element);
			}
		}

		public CauseCollection(Throwable[] elements) {
			this();
			if (elements == null) {
				throw new NullPointerException("elements");
			}

			for (Throwable element : elements) {
				if (element == null) {
					throw new NullPointerException("One of the elements is null");
				}
				this.elements.add(element);
			}
		}

		public CauseCollection(Throwable element) {
			this();
			if (element == null) {
				throw new NullPointerException("element");
			}
			elements.add(element);
		}

		@Override
		public Throwable get(int index) {
			return elements.get(index);
		}

		@Override
		public int size() {
			return elements.size();
		}

	}
}
