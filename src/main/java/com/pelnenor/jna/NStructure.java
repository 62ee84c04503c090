package com.pelnenor.jna;

/**
 * Native memory holding one value of a native structure, converted to and from the Java type T by
 * the subclass. Subclasses have a public no-argument constructor that passes the structure size,
 * and, when the structure owns native content (strings, object handles), override
 * {@link #doDisposeContent()} to release it.
 */
public abstract class NStructure<T> extends NMemory {

	protected NStructure(long size) {
		super(size);
	}

	/**
	 * Reads the structure into a new Java value.
	 */
	public final T getObject() {
		return doGetObject();
	}

	/**
	 * Writes a Java value into the structure. Content created for it (strings, references) belongs
	 * to the structure until {@link #disposeContent()} or until the memory is handed over.
	 */
	public final void setObject(T value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		doSetObject(value);
	}

	/**
	 * Releases the native content the structure holds, leaving its memory allocated.
	 */
	public final void disposeContent() {
		doDisposeContent();
	}

	protected abstract T doGetObject();

	protected abstract void doSetObject(T value);

	protected void doDisposeContent() {
	}
}
