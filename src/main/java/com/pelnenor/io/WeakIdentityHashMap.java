package com.pelnenor.io;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map whose keys are held weakly and compared by identity (==) rather than equals. An entry goes
 * away once its key is no longer reachable elsewhere. Not synchronized; wrap it with
 * Collections.synchronizedMap for use from several threads.
 */
final class WeakIdentityHashMap<K, V> extends AbstractMap<K, V> {

	/**
	 * Weak reference to a key that hashes and compares by the identity of the referent. The hash
	 * is taken at creation, so an entry whose key was collected can still be found and removed.
	 */
	private static final class IdentityWeakReference<T> extends WeakReference<T> {

		private final int hash;

		IdentityWeakReference(T referent, ReferenceQueue<? super T> queue) {
			super(referent, queue);
			this.hash = System.identityHashCode(referent);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof IdentityWeakReference)) {
				return false;
			}
			// A collected key (null referent) equals only its own reference, checked above.
			Object referent = get();
			return referent != null && referent == ((IdentityWeakReference<?>) obj).get();
		}
	}

	private final Map<IdentityWeakReference<K>, V> map = new HashMap<IdentityWeakReference<K>, V>();
	private final ReferenceQueue<K> queue = new ReferenceQueue<K>();

	/**
	 * Drops the entries whose keys were collected since the last call.
	 */
	private void expungeStaleEntries() {
		Object ref;
		while ((ref = queue.poll()) != null) {
			map.remove(ref);
		}
	}

	/**
	 * A lookup key that is not queued, so it never shows up as a stale entry.
	 */
	private IdentityWeakReference<Object> lookupKey(Object key) {
		return new IdentityWeakReference<Object>(key, null);
	}

	@Override
	public V get(Object key) {
		expungeStaleEntries();
		return map.get(lookupKey(key));
	}

	@Override
	public boolean containsKey(Object key) {
		expungeStaleEntries();
		return map.containsKey(lookupKey(key));
	}

	@Override
	public V put(K key, V value) {
		if (key == null) {
			throw new NullPointerException("key");
		}
		expungeStaleEntries();
		return map.put(new IdentityWeakReference<K>(key, queue), value);
	}

	@Override
	public V remove(Object key) {
		expungeStaleEntries();
		return map.remove(lookupKey(key));
	}

	@Override
	public int size() {
		expungeStaleEntries();
		return map.size();
	}

	@Override
	public void clear() {
		map.clear();
		expungeStaleEntries();
	}

	/**
	 * A snapshot of the live entries: keys collected while it is built are left out, and changes
	 * to the returned set do not reach the map.
	 */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		expungeStaleEntries();
		// Held by identity, so two keys with equal content stay two entries.
		Set<Map.Entry<K, V>> entries = Collections.newSetFromMap(new IdentityHashMap<Map.Entry<K, V>, Boolean>());
		for (Map.Entry<IdentityWeakReference<K>, V> e : map.entrySet()) {
			K key = e.getKey().get();
			if (key != null) {
				entries.add(new SimpleImmutableEntry<K, V>(key, e.getValue()));
			}
		}
		return entries;
	}

}
