/*
 * Checks that WeakIdentityHashMap compares keys by reference, rejects null keys and drops an entry
 * once nothing else holds its key.
 */
package com.pelnenor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class WeakIdentityHashMapTest {

	@Test
	public void keysAreComparedByIdentity() {
		WeakIdentityHashMap<ByteBuffer, String> map = new WeakIdentityHashMap<ByteBuffer, String>();
		ByteBuffer a = ByteBuffer.wrap(new byte[] { 1, 2 });
		// a and b are equal under ByteBuffer.equals but are distinct objects, so they make two
		// entries.
		ByteBuffer b = ByteBuffer.wrap(new byte[] { 1, 2 });
		map.put(a, "a");
		map.put(b, "b");

		assertEquals(2, map.size());
		assertEquals("a", map.get(a));
		// A third equal buffer is a different object and finds nothing.
		assertNull(map.get(ByteBuffer.wrap(new byte[] { 1, 2 })));
		assertEquals("b", map.remove(b));
		assertFalse(map.containsKey(b));
		assertEquals(Collections.singleton(a), map.keySet());

		try {
			// A null key must throw NullPointerException.
			map.put(null, "none");
			fail();
		} catch (NullPointerException e) {
		}
	}

	@Test
	public void entryGoesAwayOnceItsKeyIsCollected() throws InterruptedException {
		WeakIdentityHashMap<Object, String> map = new WeakIdentityHashMap<Object, String>();
		// The local variable keeps this key strongly reachable.
		Object kept = new Object();
		map.put(kept, "kept");
		// Nothing else refers to this key, so it becomes collectable.
		map.put(new Object(), "dropped");

		// System.gc is only a request, so it is retried up to 100 times, 20 ms apart, until the
		// size drops to 1.
		for (int i = 0; i < 100 && map.size() > 1; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertEquals(1, map.size());
		assertEquals(Collections.singleton("kept"), new HashSet<String>(map.values()));
		assertEquals("kept", map.get(kept));
	}
}
