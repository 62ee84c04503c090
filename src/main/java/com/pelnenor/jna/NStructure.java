package com.pelnenor.jna;

import com.sun.jna.Pointer;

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
	 * Wraps a structure that native code owns, such as a callback's argument.
	 */
	protected NStructure(Pointer ptr, long size) {
		super(ptr, size, false);
	}

	/**
	 * Reads the structure into a new Java value.
	 */
	public final T getObject() {
		return doGetObject();
	}

	/**
	 * Writes a Java value into the structure; null, for no value, clears it. Content created for it
	 * (strings, references) belongs to the structure until {@link #disposeContent()} or until the
	 * memory is handed over.
	 */
	public final void setObject(T value) {
		if (value == null) {
			clear(size);
			return;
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
