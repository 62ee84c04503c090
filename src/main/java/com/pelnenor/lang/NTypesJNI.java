package com.pelnenor.lang;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * References to Java objects that native code can hold as opaque pointer-sized values: a reference
 * keeps its object reachable until it is deleted, and gives the object back to Java code that
 * receives the value from native code. The values are never dereferenced natively.
 */
final class NTypesJNI {

	private static final ConcurrentHashMap<Long, Object> references = new ConcurrentHashMap<Long, Object>();

	/**
	 * Values are non-zero and pointer-aligned, so they never read as the null pointer.
	 */
	private static final AtomicLong nextReference = new AtomicLong();

	private NTypesJNI() {
	}

	/**
	 * A new reference to obj, kept until {@link #deleteGlobalRef(long)}.
	 */
	static long newGlobalRef(Object obj) {
		if (obj == null) {
			throw new NullPointerException("obj");
		}
		long ref;
		do {
			ref = nextReference.addAndGet(8);
		} while (ref == 0 || references.putIfAbsent(ref, obj) != null);
		return ref;
	}

	static void deleteGlobalRef(long ref) {
		references.remove(ref);
	}

	/**
	 * The object of a reference; null for a reference that was deleted or never made.
	 */
	static Object newLocalRef(long ref) {
		return ref == 0 ? null : references.get(ref);
	}
}
