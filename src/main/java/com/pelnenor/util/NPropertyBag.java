/*
 * Exposes a native property bag as a Java Map<String, Object> through JNA. Each mutating or lookup
 * method wraps the key in an NStringWrapper and converts values through NValue or
 * NNameValuePairData. It then calls one native function, passes the status code to NResult.check,
 * and releases every temporary in finally blocks. Entry, key and value views are created once per
 * bag and all read the bag's shared modCount, which mutating calls raise through touch(). The
 * static parse methods build new bags from text.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/***
 * Map of string keys to values, backed by a native property bag.
 */
public final class NPropertyBag extends NObject implements Map<String, Object>, Cloneable {

	static {
		// Binds the private static native methods below to the named library; it sits in the
		// static initializer so the binding exists before any native method of this class is
		// called.
		Native.register(NPropertyBag.class, NCore.NATIVE_LIBRARY);
		// Registers three things with NTypeMap: the native type lookup, a factory that wraps an
		// existing handle in a new NPropertyBag without claiming it, and NExpandableObject.class
		// as a further argument.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NPropertyBag.NPropertyBagTypeOf(rhValue);
			}
		}, NPropertyBag.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NPropertyBag(handle, false);
			}
		}, NExpandableObject.class);
	}

	/**
	 * The native call writes the new handle into rhValue, and the status code is checked before
	 * that handle is read.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyBagCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Setting hValue to null after fromHandle succeeds hands the handle to the returned NType, so
	 * the finally block's unref only acts when wrapping threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyBagTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NPropertyBagCreate(HNObjectByReference rhObject);

	private static native int NPropertyBagTypeOf(HNObjectByReference rhType);

	private static native int NPropertyBagToArray(HNObject hObject, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NPropertyBagClear(HNObject hObject);

	private static native int NPropertyBagGetCount(HNObject hObject, IntByReference rValue);

	private static native int NPropertyBagSetN(HNObject hObject, HNString key, HNObject hValue);

	private static native int NPropertyBagGetN(HNObject hObject, HNString key, HNObjectByReference rhValue);

	private static native int NPropertyBagAddN(HNObject hObject, HNString key, HNObject hValue);

	private static native int NPropertyBagTryGetN(HNObject hObject, HNString key, HNObjectByReference rhValue, BooleanByReference rResult);

	private static native int NPropertyBagRemoveN(HNObject hObject, HNString key, BooleanByReference rResult);

	private static native int NPropertyBagGetKeys(HNObject hObject, PointerByReference rarhKeys, IntByReference rKeyCount);

	private static native int NPropertyBagGetValues(HNObject hObject, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NPropertyBagCopyTo(HNObject hObject, HNObject hOther);

	private static native int NPropertyBagContainsN(HNObject hObject, HNString key, BooleanByReference rResult);

	private static native int NPropertyBagGetKey(HNObject hObject, int index, HNStringByReference rhKey);

	private static native int NPropertyBagGetValue(HNObject hObject, int index, HNObjectByReference rhValue);

	private static native int NPropertyBagAddPair(HNObject hObject, NNameValuePairData pair);

	private static native int NPropertyBagGetAt(HNObject hObject, int index, NNameValuePairData pair);

	private static native int NPropertyBagRemoveAt(HNObject hObject, int index);

	private static native int NPropertyBagApplyTo(HNObject hObject, HNObject hTarget);

	private static native int NPropertyBagAddCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NPropertyBagRemoveCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NPropertyBagTryParseN(HNString value, HNString format, HNObjectByReference rhValue, BooleanByReference rResult);

	private static native int NPropertyBagParseN(HNString value, HNString format, HNObjectByReference rhValue);

	/**
	 * Returns null when the native parser reports failure instead of throwing. The two string
	 * wrappers are disposed in reverse order of creation by the nested finally blocks. The handle
	 * is unreffed unless it was handed to the returned bag.
	 */
	public static NPropertyBag tryParse(String value, String format) {
		NStringWrapper valueString = new NStringWrapper(value);
		try {
			NStringWrapper formatString = new NStringWrapper(format);
			try {
				BooleanByReference rResult = new BooleanByReference();
				HNObjectByReference rhValue = new HNObjectByReference();
				NResult.check(NPropertyBagTryParseN(valueString.getHandle(), formatString.getHandle(), rhValue, rResult));
				HNObject hObject = rhValue.getValue();
				try {
					if (rResult.getValue()) {
						NPropertyBag result = fromHandle(hObject, NPropertyBag.class);
						hObject = null;
						return result;
					} else {
						return null;
					}
				} finally {
					unref(hObject);
				}
			} finally {
				formatString.dispose();
			}
		} finally {
			valueString.dispose();
		}
	}

	/**
	 * Same flow as tryParse, but without the success flag; a parse failure surfaces through
	 * NResult.check before any handle is read.
	 */
	public static NPropertyBag parse(String value, String format) {
		NStringWrapper valueString = new NStringWrapper(value);
		try {
			NStringWrapper formatString = new NStringWrapper(format);
			try {
				HNObjectByReference rhValue = new HNObjectByReference();
				NResult.check(NPropertyBagParseN(valueString.getHandle(), formatString.getHandle(), rhValue));
				HNObject hObject = rhValue.getValue();
				try {
					NPropertyBag result = fromHandle(hObject, NPropertyBag.class);
					hObject = null;
					return result;
				} finally {
					unref(hObject);
				}
			} finally {
				formatString.dispose();
			}
		} finally {
			valueString.dispose();
		}
	}

	/**
	 * Passes a null format through to parse(value, format).
	 */
	public static NPropertyBag parse(String value) {
		return parse(value, null);
	}

	/**
	 * Views are built once per bag, so entrySet, keySet and values return the same instances on
	 * every call, each bound to this bag as owner.
	 */
	private final EntrySet entries = new EntrySet(this);
	private final KeySet keys = new KeySet(this);
	private final ValueCollection values = new ValueCollection(this);

	/**
	 * Counts mutations made through this class or its EntrySet; all three views read it through
	 * getModCount. copyTo and applyTo do not change it.
	 */
	private int modCount;

	/**
	 * claimHandle is passed to NObject: the public constructor claims its freshly created handle
	 * (true), while the NTypeMap factory wraps handles it does not claim (false).
	 */
	private NPropertyBag(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NPropertyBag() {
		this(create(), true);
	}

	/**
	 * Starts from an empty native bag and adds each entry through add(Entry), so every entry goes
	 * through NPropertyBagAddPair and raises modCount.
	 */
	public NPropertyBag(Collection<? extends Entry<String, Object>> c) {
		this();
		addAll(c);
	}

	private void touch() {
		modCount += 1;
	}

	/*
	 * Implementation of Map
	 */

	public void clear() {
		// touch runs only after check returns, so a failing native clear leaves modCount
		// unchanged.
		NResult.check(NPropertyBagClear(getHandle()));
		touch();
	}

	/**
	 * A null or non-String key returns false without any native call; String keys are answered by
	 * a native lookup rather than a scan.
	 */
	public boolean containsKey(Object key) {
		if (key != null && key instanceof String) {
			BooleanByReference rResult = new BooleanByReference();
			NStringWrapper keyString = new NStringWrapper((String) key);
			try {
				HNString hKey = keyString.getHandle();
				NResult.check(NPropertyBagContainsN(getHandle(), hKey, rResult));
				return rResult.getValue();
			} finally {
				keyString.dispose();
			}
		} else {
			return false;
		}
	}

	/**
	 * Linear scan over values(): value == v lets null match only a null element, and otherwise
	 * equals decides. For example, with a bag holding {a: 1}, containsValue(null) compares null
	 * against 1 and returns false.
	 */
	public boolean containsValue(Object value) {
		for (Object v : values()) {
			if (value == v || value != null && value.equals(v)) {
				return true;
			}
		}
		return false;
	}

	public EntrySet entrySet() {
		return entries;
	}

	/**
	 * Uses the try-get native call, so an absent key returns null rather than producing an error
	 * status. A non-String key also returns null.
	 */
	public Object get(Object key) {
		if (key != null && key instanceof String) {
			HNObjectByReference rhValue = new HNObjectByReference();
			BooleanByReference rResult = new BooleanByReference();
			NStringWrapper keyString = new NStringWrapper((String) key);
			try {
				HNString hKey = keyString.getHandle();
				NResult.check(NPropertyBagTryGetN(getHandle(), hKey, rhValue, rResult));
				if (rResult.getValue()) {
					HNObject hValue = rhValue.getValue();
					NValue value;
					try {
						// Same ownership hand-off as in nativeTypeOf: after success the NValue
						// owns the handle and unref is skipped.
						value = fromHandle(hValue, NValue.class);
						hValue = null;
					} finally {
						unref(hValue);
					}
					// The NValue is disposed after conversion to a plain Java object, whether or
					// not NValue.toObject throws.
					try {
						return NValue.toObject(value);
					} finally {
						if (value != null) {
							value.dispose();
						}
					}
				} else {
					return null;
				}
			} finally {
				keyString.dispose();
			}
		} else {
			return null;
		}
	}

	/**
	 * Costs one native count call, because size() is not cached.
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	public KeySet keySet() {
		return keys;
	}

	/**
	 * Differs from set only in calling NPropertyBagAddN instead of NPropertyBagSetN. The null
	 * check in the finally block covers a null result from NValue.fromObject.
	 */
	public void add(String key, Object value) {
		NStringWrapper keyString = new NStringWrapper(key);
		try {
			HNString hKey = keyString.getHandle();
			NValue v = NValue.fromObject(value);
			try {
				NResult.check(NPropertyBagAddN(getHandle(), hKey, toHandle(v)));
				touch();
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			keyString.dispose();
		}
	}

	/**
	 * Writes through NPropertyBagSetN; the converted NValue and the key wrapper are disposed after
	 * the call.
	 */
	public void set(String key, Object value) {
		NStringWrapper keyString = new NStringWrapper(key);
		try {
			HNString hKey = keyString.getHandle();
			NValue v = NValue.fromObject(value);
			try {
				NResult.check(NPropertyBagSetN(getHandle(), hKey, toHandle(v)));
				touch();
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			keyString.dispose();
		}
	}

	/**
	 * Reads the old value with get, then writes with set: two separate native round trips. The
	 * return value is null when the key was absent.
	 */
	public Object put(String key, Object value) {
		Object lastValue = get(key);
		set(key, value);
		return lastValue;
	}

	/**
	 * Each entry goes through set, so each entry raises modCount once.
	 */
	public void putAll(Map<? extends String, ? extends Object> m) {
		for (Map.Entry<? extends String, ? extends Object> e : m.entrySet()) {
			set(e.getKey(), e.getValue());
		}
	}

	/**
	 * The old value is read before removal because the native remove only reports whether
	 * something was removed. touch runs only when the flag is true, so removing an absent key
	 * leaves modCount unchanged.
	 */
	public Object remove(Object key) {
		if (key != null && key instanceof String) {
			Object lastValue = get((String) key);
			NStringWrapper keyString = new NStringWrapper((String) key);
			try {
				BooleanByReference rResult = new BooleanByReference();
				NResult.check(NPropertyBagRemoveN(getHandle(), keyString.getHandle(), rResult));
				if (rResult.getValue()) {
					touch();
				}
			} finally {
				keyString.dispose();
			}
			return lastValue;
		} else {
			return null;
		}
	}

	/**
	 * Queries the native count on every call.
	 */
	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPropertyBagGetCount(getHandle(), rValue));
		return rValue.getValue();
	}

	public ValueCollection values() {
		return values;
	}

	/*
	 * Array Of Entries
	 */

	@SuppressWarnings("unchecked")
	public Map.Entry<String, Object>[] toArray() {
		// The native side allocates an array of name-value pairs and reports its length.
		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NPropertyBagToArray(getHandle(), rarValues, rValueCount));
		Pointer arValues = rarValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NStructureArray<Map.Entry<String, Object>, NNameValuePairData> values = new NStructureArray<Map.Entry<String, Object>, NNameValuePairData>(
					Map.Entry.class, NNameValuePairData.class, arValues, valueCount);
			// Once NStructureArray owns the native array, arValues and valueCount are cleared.
			// This makes the outer finally's disposeArray act only if constructing the
			// NStructureArray threw.
			arValues = null;
			valueCount = 0;
			try {
				// The Java entries are extracted before the structure array is disposed in the
				// inner finally.
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NTypes.disposeArray(NNameValuePairData.class, arValues, valueCount,
					NTypeMap.getStructureDisposeMethod(NNameValuePairData.class));
		}
	}

	/*
	 * Entries
	 */

	public boolean add(Map.Entry<String, Object> e) {
		// Rejects a null entry up front. The entry is copied into a native pair structure, which
		// is disposed after the call. The method returns true whenever no exception is thrown.
		if (e == null) {
			throw new NullPointerException("e");
		}
		NNameValuePairData value = new NNameValuePairData();
		try {
			value.setObject(e);
			NResult.check(NPropertyBagAddPair(getHandle(), value));
			touch();
		} finally {
			value.dispose();
		}
		return true;
	}

	/**
	 * add(e) is evaluated before || so it is never short-circuited. Because add returns true, a
	 * non-empty c yields true and an empty c yields false; for example, two entries give false ||
	 * true, then true || true.
	 */
	public boolean addAll(Collection<? extends Entry<String, Object>> c) {
		boolean modified = false;
		for (Map.Entry<String, Object> e : c) {
			modified = add(e) || modified;
		}
		return modified;
	}

	/**
	 * Index-based read of one pair; range checking is left to the native call and surfaces through
	 * NResult.check.
	 */
	public Map.Entry<String, Object> get(int index) {
		NNameValuePairData value = new NNameValuePairData();
		try {
			NResult.check(NPropertyBagGetAt(getHandle(), index, value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	/**
	 * Reads the entry before removing it so it can be returned; touch runs only after the native
	 * remove passes its check.
	 */
	public Map.Entry<String, Object> remove(int index) {
		Map.Entry<String, Object> value = get(index);
		NResult.check(NPropertyBagRemoveAt(getHandle(), index));
		touch();
		return value;
	}

	/*
	 * Methods.
	 */

	public void copyTo(NPropertyBag otherPropertyBag) {
		// Rejects a null target; this bag's modCount is not raised.
		if (otherPropertyBag == null) {
			throw new NullPointerException("otherPropertyBag");
		}
		NResult.check(NPropertyBagCopyTo(getHandle(), otherPropertyBag.getHandle()));
	}

	/**
	 * The target is converted with toHandle before the native apply.
	 */
	public void applyTo(NObject object) {
		NResult.check(NPropertyBagApplyTo(getHandle(), toHandle(object)));
	}

	/*
	 * Collection change.
	 */

	public final void addCollectionChangeListener(NCollectionChangeListener listener) {
		// Builds a callback descriptor from the shared collectionChangedCallback, this bag, the
		// listener, and a converter that turns native pair arrays into Map.Entry arrays using the
		// NNameValuePairData dispose method. The local HNCallback is freed once registration has
		// been attempted.
		HNCallback hCollectionChangedCallback = NTypes.createCallback(NSimpleReadOnlyCollection.collectionChangedCallback, this, null,
				new NStructureReadOnlyCollection.TheItemsToArray(Map.Entry.class, NNameValuePairData.class, NTypeMap
						.getStructureDisposeMethod(NNameValuePairData.class)), listener);
		try {
			NResult.check(NPropertyBagAddCollectionChanged(getHandle(), hCollectionChangedCallback));
		} finally {
			NTypes.free(hCollectionChangedCallback);
		}
	}

	/**
	 * Builds a callback from the same parts as addCollectionChangeListener and passes it to the
	 * native remove; the local HNCallback is then freed.
	 */
	public final void removeCollectionChangeListener(NCollectionChangeListener listener) {
		HNCallback hCollectionChangedCallback = NTypes.createCallback(NSimpleReadOnlyCollection.collectionChangedCallback, this, null,
				new NStructureReadOnlyCollection.TheItemsToArray(Map.Entry.class, NNameValuePairData.class, NTypeMap
						.getStructureDisposeMethod(NNameValuePairData.class)), listener);
		try {
			NResult.check(NPropertyBagRemoveCollectionChanged(getHandle(), hCollectionChangedCallback));
		} finally {
			NTypes.free(hCollectionChangedCallback);
		}
	}

	/**
	 * Adapts NStructureCollection to the bag's pair functions. Indexed insert, set, capacity,
	 * range removal and copying into a caller-supplied array throw UnsupportedOperationException.
	 * Bulk reads go through the out-array call because supportsGetAllOut returns true.
	 */
	public static final class EntrySet extends NStructureCollection<Map.Entry<String, Object>, NNameValuePairData> implements
			Set<Map.Entry<String, Object>> {

		/**
		 * Maps an NPropertyBag target to its entry set.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			public Object transform(NObject target) {
				return ((NPropertyBag) target).entrySet();
			}
		}

		public EntrySet(NPropertyBag owner) {
			// The raw Class cast is needed because Map.Entry.class is a Class<Map.Entry>, not a
			// Class<Map.Entry<String, Object>>.
			super((Class) Map.Entry.class,
					NNameValuePairData.class,
					owner);
		}

		@Override
		protected int addNative(HNObject handle, NNameValuePairData value) {
			return NPropertyBagAddPair(handle, value);
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameValuePairData value) {
			return NPropertyBagGetAt(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NPropertyBagToArray(handle, rarValues, rValueCount);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int setNative(HNObject handle, int index, NNameValuePairData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, NNameValuePairData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NNameValuePairData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NPropertyBagRemoveAt(handle, index);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NPropertyBagGetCount(handle, rValue);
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
		protected int clearNative(HNObject handle) {
			return NPropertyBagClear(handle);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NPropertyBagAddCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NPropertyBagRemoveCollectionChanged(hObject, hCallback);
		}

		/**
		 * Delegates to the owning bag, so changes made through the entry set raise the same
		 * counter the bag and the other views read.
		 */
		@Override
		protected void touch() {
			((NPropertyBag) owner).touch();
		}

		@Override
		protected int getModCount() {
			return ((NPropertyBag) owner).modCount;
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Read-only view of values: it reads by index through NPropertyBagGetValue, in bulk through
	 * NPropertyBagGetValues, and counts through NPropertyBagGetCount. Unlike EntrySet,
	 * collection-change registration throws UnsupportedOperationException.
	 */
	public static final class ValueCollection extends ObjectReadOnlyCollection {

		public ValueCollection(NPropertyBag owner) {
			super(owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NPropertyBagGetValue(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, ObjectArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NPropertyBagGetValues(handle, rarhValues, rValueCount);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NPropertyBagGetCount(handle, rValue);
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
		protected int getModCount() {
			return ((NPropertyBag) owner).modCount;
		}
	}

	/**
	 * Read-only view of keys, read by index through NPropertyBagGetKey and in bulk through
	 * NPropertyBagGetKeys; collection-change registration throws UnsupportedOperationException.
	 */
	public static final class KeySet extends StringReadOnlyCollection implements Set<String> {

		public KeySet(NPropertyBag owner) {
			super(owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNStringByReference rhValue) {
			return NPropertyBagGetKey(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, StringArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NPropertyBagGetKeys(handle, rarhValues, rValueCount);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * Delegates to containsKey, so membership is one native lookup rather than a scan, and a
		 * null or non-String argument returns false.
		 */
		public boolean contains(Object o) {
			return ((NPropertyBag) owner).containsKey(o);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NPropertyBagGetCount(handle, rValue);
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
		protected int getModCount() {
			return ((NPropertyBag) owner).modCount;
		}
	}
}
