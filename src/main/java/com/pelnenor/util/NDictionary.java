/*
 * Exposes a native dictionary object, reached through a handle, as a java.util.Map of Object keys
 * and values. Every operation is a JNA direct-mapped native call whose int status is passed
 * through NResult.check. Keys and values are wrapped in temporary NValue objects for each call and
 * disposed afterwards. Returned handles are wrapped, converted to plain Java objects, then
 * disposed. The entry, key and value views are built once per dictionary, read through the owner's
 * handle and share its modCount, which every mutating method bumps through touch. Static
 * initializers bind the natives, register the type mappings, and set up one shared callback that
 * turns native collection-change notifications into NCollectionChangeEvent calls on listeners.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NObjectPart;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.pelnenor.util.jna.NKeyValuePairData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class NDictionary extends NObjectPart implements Map<Object, Object> {

	/**
	 * Entry view backed by the native pair functions. Indexed reads fill one NKeyValuePairData,
	 * bulk reads use NDictionaryToArrayN, add goes through NDictionaryAddPairN, and removal is by
	 * index. Set, indexed insert, capacity and range removal throw UnsupportedOperationException.
	 */
	public static final class EntrySet extends NStructureCollection<Map.Entry<Object, Object>, NKeyValuePairData> implements Set<Map.Entry<Object, Object>> {

		/**
		 * Maps a target object back to its entry view. The cast requires the target to be an
		 * NDictionary.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			@Override
			public Object transform(NObject target) {
				return ((NDictionary) target).entrySet();
			}
		}

		public EntrySet(NDictionary owner) {
			// Map.Entry.class has the raw type Class<Map.Entry>, so it is cast through Class<?> to
			// reach the parameterized class type the superclass expects.
			super((Class<Map.Entry<Object, Object>>) (Class<?>) Map.Entry.class, NKeyValuePairData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NKeyValuePairData value) {
			return NDictionaryGetAtN(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<Object, Object>, NKeyValuePairData> values, int valuesLength) {
			// Filling a caller-sized array is not offered here; bulk reads use the out-array
			// variant below, which NDictionaryToArrayN implements.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NDictionaryToArrayN(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NKeyValuePairData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, NKeyValuePairData value) {
			return NDictionaryAddPairN(handle, value);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NKeyValuePairData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, NKeyValuePairData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NDictionaryGetCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NDictionaryRemoveAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NDictionaryClear(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NDictionaryAddCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NDictionaryRemoveCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		/**
		 * Forwards to the owner, so a change made through this view raises the same counter that
		 * getModCount in all three views reads.
		 */
		@Override
		protected void touch() {
			((NDictionary) owner).touch();
		}

		@Override
		protected int getModCount() {
			return ((NDictionary) owner).modCount;
		}

		/**
		 * Returns true to match getAllOutNative, the only bulk read this view implements.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}
	}

	/**
	 * Read-only key view. Size and indexed reads come from the native key functions, and
	 * membership is a native lookup.
	 */
	public static final class KeySet extends ObjectReadOnlyCollection implements Set<Object> {

		public KeySet(NDictionary owner) {
			super(owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NDictionaryGetKeyN(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, ObjectArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NDictionaryGetKeysN(handle, rarhValues, rValueCount);
		}

		/**
		 * Delegates to containsKey, which is a single native lookup instead of a scan over every
		 * key.
		 */
		@Override
		public boolean contains(Object o) {
			return ((NDictionary)owner).containsKey(o);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NDictionaryGetCount(handle, rValue);
		}

		@Override
		protected int getModCount() {
			return ((NDictionary) owner).modCount;
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * Returns all keys as one converted array. hValue is cleared as soon as the NArray wrapper
		 * owns it, so the outer finally passes null instead of a handle that is already wrapped.
		 * The wrapper itself is disposed after conversion.
		 */
		public Object toItemArray() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NDictionaryToKeyArray(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NArray v = NObject.fromHandle(hValue, NArray.class);
				hValue = null;
				try {
					return NArray.toArray(v);
				} finally {
					if (v != null) {
						v.dispose();
					}
				}
			} finally {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Read-only value view. Unlike KeySet it is not a Set, because values may repeat, and it does
	 * not override contains.
	 */
	public static final class ValueCollection extends ObjectReadOnlyCollection {

		public ValueCollection(NDictionary owner) {
			super(owner);
		}

		@Override
		protected int getAllNative(HNObject handle, ObjectArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NDictionaryGetValuesN(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NDictionaryGetValueN(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NDictionaryGetCount(handle, rValue);
		}

		@Override
		protected int getModCount() {
			return ((NDictionary) owner).modCount;
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * Same ownership hand-off as KeySet.toItemArray, but it uses the native value-array call.
		 */
		public Object toItemArray() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NDictionaryToValueArray(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NArray v = NObject.fromHandle(hValue, NArray.class);
				hValue = null;
				try {
					return NArray.toArray(v);
				} finally {
					if (v != null) {
						v.dispose();
					}
				}
			} finally {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Native signature of the collection-changed callback. New and old items arrive as raw
	 * pointers to NKeyValuePairData structures with their counts, and pParam carries the parameter
	 * given when the callback handle was created.
	 */
	interface NDictionaryCollectionChangedCallback extends NCallback {

		int invoke(HNObject hObject, int action, int newIndex, Pointer arNewItems, int newItemCount, int oldIndex, Pointer arOldItems, int oldItemCount, Pointer pParam);
	}

	static {
		// Forces NCollection's static registration to run before this class binds its own natives
		// and types.
		NCollection.ensureRegistered();
	}

	static {
		// Direct mapping: binds every static native method of this class, by name, to the core
		// native library.
		Native.register(NDictionary.class, NCore.NATIVE_LIBRARY);
	}

	static {
		// Registers NDictionary with its native type query and a factory. The factory wraps a
		// handle with claimHandle set to false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDictionaryTypeOf(rhValue);
			}
		}, NDictionary.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDictionary(handle, false);
			}
		});
	}

	/**
	 * One instance serves every listener; the listener and target are recovered from pParam. Both
	 * item arrays are wrapped as structure arrays over the native memory, turned into read-only
	 * lists and delivered as one event. Returning 0 signals success. Any Throwable is converted by
	 * NResult.setLastError into the returned status, so no Java exception crosses back into native
	 * code.
	 */
	private static final NDictionaryCollectionChangedCallback collectionChangedCallback = new NDictionaryCollectionChangedCallback() {

		@Override
		public int invoke(HNObject hObject, int action, int newIndex, Pointer arNewItems, int newItemCount, int oldIndex, Pointer arOldItems, int oldItemCount, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				// The new items are wrapped first and disposed last. The nested try blocks make
				// sure each array is disposed even if building the other one, or the listener
				// call, throws.
				NStructureArray<Map.Entry<Object, Object>, NKeyValuePairData> ni = new NStructureArray<Map.Entry<Object, Object>, NKeyValuePairData>(Map.Entry.class,
						NKeyValuePairData.class, arNewItems, newItemCount, false, false, NTypeMap.getStructureDisposeMethod(NKeyValuePairData.class));
				try {
					NStructureArray<Map.Entry<Object, Object>, NKeyValuePairData> oi = new NStructureArray<Map.Entry<Object, Object>, NKeyValuePairData>(Map.Entry.class,
							NKeyValuePairData.class, arOldItems, oldItemCount, false, false, NTypeMap.getStructureDisposeMethod(NKeyValuePairData.class));
					try {
						List<?> newItemList = new ArrayReadOnlyList<>(ni.getObjectArray());
						List<?> oldItemList = new ArrayReadOnlyList<>(oi.getObjectArray());
						((NCollectionChangeListener) p.getListener()).collectionChanged(new NCollectionChangeEvent(p.getTarget(hObject, NObject.class),
																												   NCollectionChangedAction.get(action),
																												   newIndex, newItemList,
																												   oldIndex, oldItemList));
					} finally {
						// Inner array first: the old-item wrapper is released before the new-item
						// wrapper in the enclosing finally.
						oi.dispose();
					}
				} finally {
					ni.dispose();
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	// Registered after the callback field so that the callback instance is already initialized.
	static {
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDictionaryCollectionChangedCallbackTypeOf(rhValue);
			}
		}, NCollectionChangeListener.class, collectionChangedCallback);
	}

	/**
	 * Looks up the native type of the collection-changed callback. hValue is nulled once the NType
	 * wrapper holds it, so unref in finally only sees a handle that never got wrapped.
	 */
	public static NType nDictionaryCollectionChangedCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryCollectionChangedCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Same handle hand-off as the callback type lookup, using the dictionary's own type query.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Counts mutations made through this wrapper and its views. It is raised only by touch, so
	 * changes that do not pass through touch leave it unchanged.
	 */
	private int modCount;

	/**
	 * Each view is created once, and keySet, values and entrySet return these same instances on
	 * every call.
	 */
	private final EntrySet entries = new EntrySet(this);
	private final KeySet keys = new KeySet(this);
	private final ValueCollection values = new ValueCollection(this);

	private static native int NDictionaryAddCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NDictionaryAddItemPair(HNObject hObject, HNObject hItem);

	private static native int NDictionaryAddN(HNObject hObject, HNObject hKey, HNObject hValue);

	private static native int NDictionaryAddPairN(HNObject hObject, NKeyValuePairData pair);

	private static native int NDictionaryClear(HNObject hObject);

	private static native int NDictionaryCollectionChangedCallbackTypeOf(HNObjectByReference rhValue);

	private static native int NDictionaryContainsN(HNObject hObject, HNObject hKey, BooleanByReference rResult);

	private static native int NDictionaryGetAtN(HNObject hObject, int index, NKeyValuePairData value);

	private static native int NDictionaryGetCount(HNObject hObject, IntByReference rValue);

	private static native int NDictionaryGetItemAt(HNObject hObject, int index, HNObjectByReference rhValue);

	private static native int NDictionaryGetKeyN(HNObject hObject, int index, HNObjectByReference rhKey);

	private static native int NDictionaryGetKeysN(HNObject hObject, PointerByReference rarhKeys, IntByReference rKeyCount);

	private static native int NDictionaryGetN(HNObject hObject, HNObject hKey, HNObjectByReference rhValue);

	private static native int NDictionaryGetValueN(HNObject hObject, int index, HNObjectByReference rhValue);

	private static native int NDictionaryGetValuesN(HNObject hObject, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NDictionaryIsReadOnly(HNObject hObject, BooleanByReference rValue);

	private static native int NDictionaryRemoveAt(HNObject hObject, int index);

	private static native int NDictionaryRemoveCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NDictionaryRemoveN(HNObject hObject, HNObject hKey, BooleanByReference rResult);

	private static native int NDictionarySetN(HNObject hObject, HNObject hKey, HNObject hValue);

	private static native int NDictionaryToArrayN(HNObject hObject, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NDictionaryToItemArray(HNObject hObject, HNObjectByReference rhValue);

	private static native int NDictionaryToKeyArray(HNObject hObject, HNObjectByReference rhValue);

	private static native int NDictionaryToValueArray(HNObject hObject, HNObjectByReference rhValue);

	private static native int NDictionaryTryGetN(HNObject hObject, HNObject hKey, HNObjectByReference rhValue, BooleanByReference rResult);

	private static native int NDictionaryTypeOf(HNObjectByReference rhValue);

	/**
	 * Called after each successful native mutation. A failed NResult.check throws first, so a
	 * failed call leaves the count unchanged.
	 */
	private void touch() {
		modCount++;
	}

	/**
	 * Private: instances come from the factory registered in the static block, which passes
	 * claimHandle false.
	 */
	private NDictionary(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public boolean isReadOnly() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDictionaryIsReadOnly(getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(NDictionaryGetCount(getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * NValue.fromObject may give null, which is why k is disposed behind a null check and passed
	 * through toHandle(k). The result flag comes back through rResult.
	 */
	@Override
	public boolean containsKey(Object key) {
		BooleanByReference rResult = new BooleanByReference();
		NValue k = NValue.fromObject(key);
		try {
			NResult.check(NDictionaryContainsN(getHandle(), toHandle(k), rResult));
			return rResult.getValue();
		} finally {
			if (k != null) {
				k.dispose();
			}
		}
	}

	/**
	 * Linear scan over the value view with one native read per entry. It compares by reference
	 * first and then by equals, so a null argument matches only a null value.
	 */
	@Override
	public boolean containsValue(Object value) {
		for (Object v : values()) {
			if (value == v || value != null && value.equals(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the try-get call, so a missing key returns null instead of an error status. Example: on
	 * {a→1}, get("b") leaves rResult false and returns null without touching rhValue. Otherwise
	 * the value handle is wrapped, converted by NValue.toObject and disposed, and unref in finally
	 * covers a failed wrap.
	 */
	@Override
	public Object get(Object key) {
		HNObjectByReference rhValue = new HNObjectByReference();
		BooleanByReference rResult = new BooleanByReference();
		NValue k = NValue.fromObject(key);
		try {
			NResult.check(NDictionaryTryGetN(getHandle(), toHandle(k), rhValue, rResult));
			if (rResult.getValue()) {
				HNObject hValue = rhValue.getValue();
				try {
					NValue value = fromHandle(hValue, NValue.class);
					hValue = null;
					try {
						return NValue.toObject(value);
					} finally {
						if (value != null) {
							value.dispose();
						}
					}
				} finally {
					unref(hValue);
				}
			}
			return null;
		} finally {
			if (k != null) {
				k.dispose();
			}
		}
	}

	/**
	 * Adds through the native add call, while set below uses the native set call. put and putAll
	 * go through set, not this method.
	 */
	public void add(Object key, Object value) {
		NValue k = NValue.fromObject(key);
		try {
			NValue v = NValue.fromObject(value);
			try {
				NResult.check(NDictionaryAddN(getHandle(), k.getHandle(), NObject.toHandle(v)));
				touch();
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			if (k != null) {
				k.dispose();
			}
		}
	}

	/**
	 * Stores through the native set call and bumps modCount once on success.
	 */
	public void set(Object key, Object value) {
		NValue k = NValue.fromObject(key);
		try {
			NValue v = NValue.fromObject(value);
			try {
				NResult.check(NDictionarySetN(getHandle(), k.getHandle(), NObject.toHandle(v)));
				touch();
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			if (k != null) {
				k.dispose();
			}
		}
	}

	/**
	 * Two separate native calls: a get for the old value, then set. Example: on {a→1}, put("a", 2)
	 * returns 1 and leaves {a→2}; put("b", 3) returns null.
	 */
	@Override
	public Object put(Object key, Object value) {
		Object lastValue = get(key);
		set(key, value);
		return lastValue;
	}

	/**
	 * The old value is read first, because the native remove reports only a boolean. touch runs
	 * only when that boolean is true. So removing an absent key returns null and leaves modCount
	 * unchanged.
	 */
	@Override
	public Object remove(Object key) {
		Object lastValue = get(key);
		NValue k = NValue.fromObject(key);
		try {
			BooleanByReference rResult = new BooleanByReference();
			NResult.check(NDictionaryRemoveN(getHandle(), k.getHandle(), rResult));
			if (rResult.getValue()) {
				touch();
			}
		} finally {
			if (k != null) {
				k.dispose();
			}
		}
		return lastValue;
	}

	/**
	 * Each entry goes through set, so existing keys are overwritten and modCount rises once per
	 * entry.
	 */
	@Override
	public void putAll(Map<? extends Object, ? extends Object> m) {
		for (Map.Entry<? extends Object, ? extends Object> e : m.entrySet()) {
			set(e.getKey(), e.getValue());
		}
	}

	/**
	 * Bumps modCount even when the dictionary was already empty.
	 */
	@Override
	public void clear() {
		NResult.check(NDictionaryClear(getHandle()));
		touch();
	}

	/**
	 * Native code hands back a pointer and a count. Once NStructureArray takes them, the locals
	 * are reset to null and 0, so disposeArray in finally only releases memory when that
	 * construction threw. The array wrapper is disposed after its objects are copied out.
	 */
	public Map.Entry<Object, Object>[] toArray() {
		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NDictionaryToArrayN(getHandle(), rarValues, rValueCount));
		Pointer arValues = rarValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NStructureArray<Map.Entry<Object, Object>, NKeyValuePairData> values =
					new NStructureArray<>(Map.Entry.class, NKeyValuePairData.class, arValues, valueCount);
			arValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NTypes.disposeArray(NKeyValuePairData.class, arValues, valueCount, NTypeMap.getStructureDisposeMethod(NKeyValuePairData.class));
		}
	}

	/**
	 * Reads the item at a position, not by key, with the same wrap, convert and dispose steps as
	 * get(Object).
	 */
	public Object getItemAt(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryGetItemAt(getHandle(), index, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Returns all items as one array, using the same ownership hand-off as the views' toItemArray.
	 */
	public Object toItemArray() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryToItemArray(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NArray v = fromHandle(hValue, NArray.class);
			hValue = null;
			try {
				return NArray.toArray(v);
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Rejects null, copies the entry into a temporary NKeyValuePairData, adds it through the pair
	 * call and always disposes the structure. It returns true whenever no exception was thrown.
	 */
	public boolean add(Map.Entry<Object, Object> e) {
		if (e == null) {
			throw new NullPointerException("e");
		}
		NKeyValuePairData d = new NKeyValuePairData();
		try {
			d.setObject(e);
			NResult.check(NDictionaryAddPairN(getHandle(), d));
			touch();
		} finally {
			d.dispose();
		}
		return true;
	}

	/**
	 * Converts any object to an NValue and hands it to the native item-pair add. How the object
	 * becomes a key and value is decided natively.
	 */
	public void add(Object e) {
		NValue v = NValue.fromObject(e);
		try {
			NResult.check(NDictionaryAddItemPair(getHandle(), toHandle(v)));
			touch();
		} finally {
			if (v != null) {
					v.dispose();
				}
		}
	}

	/**
	 * add(e) is evaluated before the || so every element is added. Since add returns true on
	 * success, the result is false only for an empty collection; for example, two entries give
	 * true.
	 */
	public boolean addAll(Collection<? extends Map.Entry<Object, Object>> c) {
		boolean modified = false;
		for (Map.Entry<Object, Object> e : c) {
			modified = add(e) || modified;
		}
		return modified;
	}

	/**
	 * Fills a temporary structure with the pair at index and converts it to a Map.Entry before
	 * disposing the structure.
	 */
	public Map.Entry<Object, Object> get(int index) {
		NKeyValuePairData v = new NKeyValuePairData();
		try {
			NResult.check(NDictionaryGetAtN(getHandle(), index, v));
			return (Map.Entry<Object, Object>) v.getObject();
		} finally {
			v.dispose();
		}
	}

	/**
	 * Reads the pair before removing it so it can be returned. Both calls use the same index.
	 */
	public Map.Entry<Object, Object> remove(int index) {
		Map.Entry<Object, Object> value = get(index);
		NResult.check(NDictionaryRemoveAt(getHandle(), index));
		touch();
		return value;
	}

	@Override
	public Set<Object> keySet() {
		return keys;
	}

	@Override
	public Collection<Object> values() {
		return values;
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		return entries;
	}

	/**
	 * Creates a callback handle that binds the shared callback, this dictionary and the listener.
	 * The local handle is freed after the native call whether registration succeeded or not.
	 */
	public final void addCollectionChangeListener(NCollectionChangeListener listener) {
		HNCallback hCollectionChangedCallback = NTypes.createCallback(collectionChangedCallback, this, listener);
		try {
			NResult.check(NDictionaryAddCollectionChanged(getHandle(), hCollectionChangedCallback));
		} finally {
			NTypes.free(hCollectionChangedCallback);
		}
	}

	/**
	 * Builds a new handle from the same callback, owner and listener instead of keeping the one
	 * made in addCollectionChangeListener, and frees it after the native call.
	 */
	public final void removeCollectionChangeListener(NCollectionChangeListener listener) {
		HNCallback hCollectionChangedCallback = NTypes.createCallback(collectionChangedCallback, this, listener);
		try {
			NResult.check(NDictionaryRemoveCollectionChanged(getHandle(), hCollectionChangedCallback));
		} finally {
			NTypes.free(hCollectionChangedCallback);
		}
	}
}
