/*
 * NParameterBag presents a native parameter bag, held by a handle, as a java.util.Map from String
 * keys to plain Java objects. Each read and write calls a JNA-registered native function: keys are
 * wrapped as native strings, values are converted to and from NValue, and temporaries are disposed
 * in finally blocks. Three views over the same handle (entries, keys, values) are created once per
 * bag and read through per-index and bulk native getters. A shared modCount, raised by set and
 * exposed to each view through getModCount, tracks writes. clear and remove throw, so entries can
 * only be added or overwritten.
 */
package com.pelnenor.beans;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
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
import com.pelnenor.util.NPropertyBag;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.ObjectCollection;
import com.pelnenor.util.StringReadOnlyCollection;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Map;
import java.util.Set;

public final class NParameterBag extends NObject implements Map<String, Object>, Cloneable {

	static {
		// Binds the native methods declared at the end of the class to the core library; this must
		// happen before any of them is called.
		Native.register(NParameterBag.class, NCore.NATIVE_LIBRARY);
		// Registers this class with NTypeMap so handles of this native type can be wrapped as
		// NParameterBag, with NPropertyBag.class passed as the last argument.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NParameterBagTypeOf(rhValue);
			}

		}, NParameterBag.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for claimHandle, unlike the public constructor, which passes true
				// for a handle it has just created.
				return new NParameterBag(handle, false);
			}
		}, NPropertyBag.class);
	}

	/**
	 * Copies the descriptors into a native object array for the create call, and disposes that
	 * array in finally whether the call succeeds or NResult.check throws.
	 */
	private static HNObject create(NParameterDescriptor[] parameters) {
		NObjectArray<NParameterDescriptor> parameterArray = new NObjectArray<NParameterDescriptor>(NParameterDescriptor.class, parameters);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			// The result code is checked before the out-handle is read, so a failed create never
			// returns a handle.
			NResult.check(NParameterBagCreate(parameterArray, parameterArray.length(), rhValue));
			return rhValue.getValue();
		} finally {
			parameterArray.dispose();
		}
	}

	/**
	 * hValue is cleared once fromHandle has wrapped it, so the finally unref releases the handle
	 * only when wrapping threw; on success it runs with null.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterBagTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	// ===========================================================
	// Fields
	// ===========================================================

	private int modCount;
	/**
	 * The three views are built once and returned as the same instances by entrySet, keySet and
	 * values, so they stay tied to this bag for its lifetime.
	 */
	private final EntrySet entries = new EntrySet(this);
	private final KeySet keys = new KeySet(this);
	private final ValueCollection values = new ValueCollection(this);

	// ===========================================================
	// Constructors
	// ===========================================================

	private NParameterBag(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs new NParameterBag with the given parameter descriptors.
	 * 
	 * @param parameters
	 *            array of parameter descriptors
	 */
	public NParameterBag(NParameterDescriptor[] parameters) {
		this(create(parameters), true);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void touch() {
		// Called after a successful write in set and through EntrySet.touch, so every view reading
		// getModCount sees the same counter.
		modCount++;
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean containsKey(Object key) {
		// A null or non-String key returns false without a native call; the null test is already
		// covered by instanceof.
		if ((key == null) || !(key instanceof String)) {
			return false;
		}
		BooleanByReference rResult = new BooleanByReference();
		// The native key wrapper is disposed in finally even if the native lookup fails.
		NStringWrapper k = new NStringWrapper((String) key);
		try {
			NResult.check(NParameterBagContainsN(getHandle(), k.getHandle(), rResult));
			return rResult.getValue();
		} finally {
			k.dispose();
		}
	}

	@Override
	public boolean containsValue(Object value) {
		// Linear scan through the values view, comparing by identity first so a null argument
		// matches a null value, then by equals; each step may read a value through the native
		// view.
		for (Object v : values()) {
			if ((value == v) || ((value != null) && value.equals(v))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public EntrySet entrySet() {
		return entries;
	}

	@Override
	public Object get(Object key) {
		// Returns null for a non-String key, for a missing key, and for a key whose value converts
		// to null, so callers that must tell these apart use containsKey.
		if ((key == null) || !(key instanceof String)) {
			return null;
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		BooleanByReference rResult = new BooleanByReference();
		NStringWrapper k = new NStringWrapper((String) key);
		try {
			// TryGetN reports absence through rResult rather than an error code, so a missing key
			// falls through to the final return null.
			NResult.check(NParameterBagTryGetN(getHandle(), k.getHandle(), rhValue, rResult));
			if (rResult.getValue()) {
				HNObject hValue = rhValue.getValue();
				try {
					NValue value = fromHandle(hValue, NValue.class);
					// Ownership of the handle has passed to value, so hValue is cleared to keep
					// the outer finally from releasing it a second time.
					hValue = null;
					try {
						// The Java object is produced before value is disposed, so the result does
						// not depend on the native value staying alive.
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
		} finally {
			k.dispose();
		}
		return null;
	}

	/**
	 * Native code returns a pointer to an array of name-value pairs plus its count; both are
	 * copied into a structure array and then cleared, so the outer finally frees the raw array
	 * only when building that wrapper threw and otherwise gets null and 0.
	 */
	public Entry<String, Object>[] toArray() {
		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NParameterBagToArray(getHandle(), rarValues, rValueCount));
		Pointer arValues = rarValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			@SuppressWarnings("unchecked")
			NStructureArray<Entry<String, Object>, NNameValuePairData> values = new NStructureArray<Entry<String, Object>, NNameValuePairData>((Class<Entry<String, Object>>) (Class<?>) Entry.class, NNameValuePairData.class, arValues, valueCount);
			arValues = null;
			valueCount = 0;
			try {
				// getObjectArray builds the Java entries before values.dispose releases the
				// structure array.
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NTypes.disposeArray(NNameValuePairData.class, arValues, valueCount, NTypeMap.getStructureDisposeMethod(NNameValuePairData.class));
		}
	}

	@Override
	public boolean isEmpty() {
		// Each call asks the native side for the count; nothing is cached.
		return size() == 0;
	}

	@Override
	public KeySet keySet() {
		return keys;
	}

	/**
	 * fromObject may yield null, hence the null check before dispose; touch runs only after
	 * NResult.check passes, so a failed write leaves modCount unchanged.
	 */
	public void set(String key, Object value) {
		NStringWrapper k = new NStringWrapper(key);
		try {
			NValue v = NValue.fromObject(value);
			try {
				NResult.check(NParameterBagSetN(getHandle(), k.getHandle(), NObject.toHandle(v)));
				touch();
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			k.dispose();
		}
	}

	@Override
	public Object put(String key, Object value) {
		// The old value is read before writing, costing two native round trips; the result is null
		// both for a new key and for an old value that converts to null.
		Object lastValue = get(key);
		set(key, value);
		return lastValue;
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		// Each entry is written through set on its own, so if one throws, the entries written
		// before it stay in the bag.
		for (Entry<? extends String, ? extends Object> e : m.entrySet()) {
			set(e.getKey(), e.getValue());
		}
	}

	@Override
	public Object remove(Object key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(NParameterBagGetCount(getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public ValueCollection values() {
		return values;
	}

	@SuppressWarnings("unchecked")
	public Entry<String, Object> get(int index) {
		NNameValuePairData v = new NNameValuePairData();
		try {
			NResult.check(NParameterBagGetAt(getHandle(), index, v));
			return (Entry<String, Object>) v.getObject();
		} finally {
			v.dispose();
		}
	}

	public void apply(NPropertyBag value) {
		// Delegates with ignoreUnknown false.
		this.apply(value, false);
	}

	public void apply(NPropertyBag value, boolean ignoreUnknown) {
		// Checked here so a null bag fails with a NullPointerException naming the argument instead
		// of failing on value.getHandle().
		if (value == null) {
			throw new NullPointerException("value");
		}
		// ignoreUnknown is passed straight to the native apply.
		NResult.check(NParameterBagApplyPropertyBag(getHandle(), value.getHandle(), ignoreUnknown));
	}

	/**
	 * Uses the same handoff as nativeTypeOf: hValue is cleared once wrapped, so unref in finally
	 * runs only when fromHandle threw.
	 */
	public NPropertyBag toPropertyBag() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterBagToPropertyBag(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NPropertyBag value = fromHandle(hValue, NPropertyBag.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Entry view: single entries are read through GetAt and the whole set through ToArray, with
	 * sizes from GetCount.
	 */
	public static final class EntrySet extends NStructureCollection<Entry<String, Object>, NNameValuePairData> implements Set<Entry<String, Object>> {

		public EntrySet(NParameterBag owner) {
			// The double cast is needed because Entry.class cannot carry type arguments.
			super((Class<Entry<String, Object>>) (Class) Entry.class, NNameValuePairData.class, owner);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameValuePairData value) {
			return NParameterBagGetAt(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Entry<String, Object>, NNameValuePairData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Reports support for the bulk out-array read and pairs it with getAllOutNative below,
		 * while getAllNative above throws.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NParameterBagToArray(handle, rarValues, rValueCount);
		}

		/**
		 * This and every write, add, capacity, remove, clear and change-notification hook after it
		 * throws, so the entry view cannot change the bag.
		 */
		@Override
		protected int setNative(HNObject handle, int index, NNameValuePairData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, NNameValuePairData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NNameValuePairData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, NNameValuePairData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NParameterBagGetCount(handle, rValue);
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
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Forwards to the owning bag so the one counter shared by all three views is raised.
		 */
		@Override
		protected void touch() {
			((NParameterBag) owner).touch();
		}

		/**
		 * Reads the owner's counter directly; KeySet and ValueCollection do the same.
		 */
		@Override
		protected int getModCount() {
			return ((NParameterBag) owner).modCount;
		}

	}

	/**
	 * Key view: keys are read by index through GetKey and in bulk through GetKeys, sharing the
	 * bag's count.
	 */
	public static final class KeySet extends StringReadOnlyCollection implements Set<String> {

		public KeySet(NParameterBag owner) {
			super(owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNStringByReference rhValue) {
			return NParameterBagGetKey(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, StringArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NParameterBagGetKeys(handle, rarhValues, rValueCount);
		}

		/**
		 * Uses the bag's native key lookup instead of scanning, so a non-String argument returns
		 * false and a String costs one native call.
		 */
		@Override
		public boolean contains(Object o) {
			return ((NParameterBag) owner).containsKey(o);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NParameterBagGetCount(handle, rValue);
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
		protected int getModCount() {
			return ((NParameterBag) owner).modCount;
		}

	}

	/**
	 * Value view: values are read by index or in bulk, and a value at an existing index can be
	 * replaced, while adding, removing, capacity and change-notification hooks throw.
	 */
	public static final class ValueCollection extends ObjectCollection {

		public ValueCollection(NParameterBag owner) {
			super(owner);
		}

		@Override
		protected int getAllNative(HNObject handle, ObjectArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NParameterBagGetValue(handle, index, rhValue);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NParameterBagGetValues(handle, rarhValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NParameterBagGetCount(handle, rValue);
		}

		@Override
		protected int getModCount() {
			return ((NParameterBag) owner).modCount;
		}

		/**
		 * Replaces the value at an index in place, leaving its key and the entry count unchanged.
		 */
		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NParameterBagSetValue(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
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
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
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

	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native int NParameterBagContainsN(HNObject hBag, HNString hKey, BooleanByReference rResult);

	/**
	 * Each native function returns a result code that the callers above pass to NResult.check, and
	 * delivers its results through the by-reference out parameters.
	 */
	private static native int NParameterBagCreate(NObjectArray<NParameterDescriptor> parameterArray, int parameterCount, HNObjectByReference rhValue);

	private static native int NParameterBagGetAt(HNObject hBag, int index, NNameValuePairData value);

	private static native int NParameterBagGetCount(HNObject hBag, IntByReference rValue);

	private static native int NParameterBagGetKeys(HNObject hBag, PointerByReference rarhKeys, IntByReference rKeyCount);

	private static native int NParameterBagGetValues(HNObject hBag, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NParameterBagGetN(HNObject hBag, HNString hKey, HNObjectByReference rhValue);

	private static native int NParameterBagTryGetN(HNObject hBag, HNString hKey, HNObjectByReference rhValue, BooleanByReference rResult);

	private static native int NParameterBagSetN(HNObject hBag, HNString hKey, HNObject hValue);

	/**
	 * The array this returns is disposed by the caller, as toArray does through NStructureArray
	 * and NTypes.disposeArray.
	 */
	private static native int NParameterBagToArray(HNObject hBag, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NParameterBagTypeOf(HNObjectByReference rhValue);

	private static native int NParameterBagGetValue(HNObject hBag, int index, HNObjectByReference rhValue);

	private static native int NParameterBagGetKey(HNObject hBag, int index, HNStringByReference rhKey);

	private static native int NParameterBagSetValue(HNObject hBag, int index, HNObject hValue);

	private static native int NParameterBagApplyPropertyBag(HNObject hBag, HNObject hValue, boolean ignoreUnknown);

	private static native int NParameterBagToPropertyBag(HNObject hBag, HNObjectByReference rhValue);

}
