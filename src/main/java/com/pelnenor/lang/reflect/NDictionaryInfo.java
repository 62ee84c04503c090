/*
 * Wraps a native descriptor of a dictionary-like member of a reflected type and exposes its key,
 * value and item types, attribute sets, format strings, minimum and maximum values, method
 * descriptors and lists of standard key and value entries. Loading the class binds its static
 * native methods to the library in NCore and records the class in NTypeMap with a type-of callback
 * and a handle factory. Every getter passes the object's handle and an out-parameter to one native
 * function and hands the returned status code to NResult.check before reading the out-parameter.
 * It then wraps or converts the result, and releases the native handle if that step throws. The
 * two nested collections read the standard entries through native count, by-index and fetch-all
 * functions and present them as read-only Map.Entry elements.
 */
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.NStructureReadOnlyCollection;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;
import java.util.Map;

/**
 * Instances come only from the factory registered in the static block, because the constructor is
 * private.
 */
public final class NDictionaryInfo extends NObjectPartInfo {

	static {
		// JNA direct mapping binds every static native method below to the exported function of
		// the same name in NCore.NATIVE_LIBRARY. This happens once, when the class loads, which is
		// before any of those methods can run.
		Native.register(NDictionaryInfo.class, NCore.NATIVE_LIBRARY);
		// Registers three things together: a callback that yields the native type, this Java
		// class, and a factory from handles. The shared conversion code can then build an
		// NDictionaryInfo from a handle of this native type.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NDictionaryInfoTypeOf(rhValue);
			}
		}, NDictionaryInfo.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				// The factory passes false as claimHandle, and the constructor forwards that flag
				// unchanged to NObjectPartInfo.
				return new NDictionaryInfo(handle, false);
			}
		});
	}

	/**
	 * Gets the native type descriptor for this class as an NType. The handle is unref'd only when
	 * fromHandle throws, and the throwable is rethrown. On success the handle is left with the
	 * returned object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			unref(hValue);
			throw th;
		}
	}

	/**
	 * Read-only list of the key's standard entries. Each native NNameValuePairData struct surfaces
	 * as a Map.Entry<String, Object>. Only reading by index, counting and fetching all at once are
	 * backed by native calls; the other hooks throw UnsupportedOperationException.
	 */
	public static final class KeyStdValueCollection extends NStructureReadOnlyCollection<Map.Entry<String, Object>, NNameValuePairData> {

		KeyStdValueCollection(NDictionaryInfo owner) {
			// A class literal cannot carry type arguments, so Map.Entry.class is cast through raw
			// Class to Class<Map.Entry<String, Object>>. The cast is unchecked and costs nothing
			// at run time.
			super((Class<Map.Entry<String, Object>>) (Class) Map.Entry.class, NNameValuePairData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameValuePairData value) {
			// Fills the caller-supplied struct with the entry at index and returns the native
			// status code without checking it here.
			return NDictionaryInfoGetKeyStdValue(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> values, int valuesLength) {
			// Bulk reading into a caller-sized array is not offered; bulk reads go through
			// getAllOutNative instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// The native side writes both a pointer to an array of entries and the entry count
			// into the two out-parameters.
			return NDictionaryInfoGetKeyStdValues(handle, rarValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NDictionaryInfoGetKeyStdValueCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// These lists offer no change notifications, so subscribing or unsubscribing throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// No object-to-collection transform is provided, and asking for one throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Returning true agrees with getAllOutNative being the only implemented bulk read.
			return true;
		}

	}

	/**
	 * Same shape as KeyStdValueCollection, but bound to the value-side native functions. A change
	 * to one class usually needs the same change in the other.
	 */
	public static final class ValueStdValueCollection extends NStructureReadOnlyCollection<Map.Entry<String, Object>, NNameValuePairData> {

		ValueStdValueCollection(NDictionaryInfo owner) {
			super((Class<Map.Entry<String, Object>>) (Class) Map.Entry.class, NNameValuePairData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameValuePairData value) {
			return NDictionaryInfoGetValueStdValue(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NDictionaryInfoGetValueStdValues(handle, rarValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NDictionaryInfoGetValueStdValueCount(handle, rValue);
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

	}

	/**
	 * Instance field initializers run after the superclass constructor returns, so the handle is
	 * already set when these collections receive this. The same two collection objects are
	 * returned on every call to their getters.
	 */
	private final KeyStdValueCollection keyStdValues = new KeyStdValueCollection(this);
	private final ValueStdValueCollection valueStdValues = new ValueStdValueCollection(this);

	private NDictionaryInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Wraps the returned handle as an NType, passing the same two true flags that nativeTypeOf
	 * uses. The handle is unref'd only if wrapping throws.
	 */
	public NType getItemType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetItemType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * The native call yields a single int, which NAttribute.getSet turns into an EnumSet of
	 * NAttribute.
	 */
	public EnumSet<NAttribute> getItemAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NDictionaryInfoGetItemAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}

	/**
	 * Same pattern as getItemType, reading the key's type instead.
	 */
	public NType getKeyType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetKeyType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public EnumSet<NAttribute> getKeyAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NDictionaryInfoGetKeyAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}

	/**
	 * The native string is read into a Java String and then freed in finally, so it is released
	 * whether or not the conversion throws.
	 */
	public String getKeyFormat() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NDictionaryInfoGetKeyFormat(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Ownership moves in two stages. If NValue.fromHandle throws, hValue still holds the handle,
	 * and the outer finally unrefs it. If it succeeds, hValue is set to null so the outer finally
	 * no longer refers to the handle now held by v, and v is disposed once toObject has converted
	 * it to a plain Java object.
	 */
	public Object getKeyMinValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetKeyMinValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = NValue.fromHandle(hValue, NValue.class);
			// Without this line the outer finally would unref a handle that v.dispose() also
			// releases.
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				// v is checked for null before disposing, so a null result from fromHandle does
				// not throw here.
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Same two-stage ownership handoff as getKeyMinValue, calling the key-maximum native function.
	 */
	public Object getKeyMaxValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetKeyMaxValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = NValue.fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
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
	 * Same pattern as getKeyType, reading the value's type.
	 */
	public NType getValueType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetValueType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Same int-to-EnumSet conversion as getItemAttributes, for the value.
	 */
	public EnumSet<NAttribute> getValueAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NDictionaryInfoGetValueAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}

	/**
	 * Same read-then-free order as getKeyFormat, for the value.
	 */
	public String getValueFormat() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NDictionaryInfoGetValueFormat(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Same two-stage ownership handoff as getKeyMinValue, for the value's minimum.
	 */
	public Object getValueMinValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetValueMinValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = NValue.fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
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
	 * Same two-stage ownership handoff as getKeyMinValue, for the value's maximum.
	 */
	public Object getValueMaxValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetValueMaxValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = NValue.fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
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
	 * Wraps the handle with the two-argument fromHandle, without the two true flags used for NType
	 * results, and unrefs it only if wrapping throws. Every NMethodInfo getter down to
	 * getRemoveCollectionChangedCallbackMethod repeats this shape and differs only in the native
	 * function it calls.
	 */
	public NMethodInfo getGetCountMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetGetCountMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getGetAtMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetGetAtMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getToArrayMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetToArrayMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Like getGetCountMethod, but reads the descriptor of the method that returns a key.
	 */
	public NMethodInfo getGetKeyMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetGetKeyMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getToKeyArrayMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetToKeyArrayMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Like getGetCountMethod, but reads the descriptor of the method that returns a value.
	 */
	public NMethodInfo getGetValueMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetGetValueMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getToValueArrayMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetToValueArrayMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Like getGetCountMethod, but reads the add-pair descriptor, which comes from a different
	 * native function than getAddMethod.
	 */
	public NMethodInfo getAddPairMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetAddPairMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getRemoveAtMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetRemoveAtMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getClearMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetClearMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getContainsMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetContainsMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getGetMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetGetMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Like getGetCountMethod, but reads the try-get descriptor, which comes from a different
	 * native function than getGetMethod.
	 */
	public NMethodInfo getTryGetMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetTryGetMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getAddMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetAddMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getSetMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetSetMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getRemoveMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetRemoveMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Like getGetCountMethod. The collection-changed accessors come as plain and Callback pairs,
	 * each backed by its own native function.
	 */
	public NMethodInfo getAddCollectionChangedMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetAddCollectionChangedMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getAddCollectionChangedCallbackMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetAddCollectionChangedCallbackMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getRemoveCollectionChangedMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetRemoveCollectionChangedMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	public NMethodInfo getRemoveCollectionChangedCallbackMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDictionaryInfoGetRemoveCollectionChangedCallbackMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Returns the collection built with this object and makes no native call itself.
	 */
	public KeyStdValueCollection getKeyStdValues() {
		return keyStdValues;
	}

	public ValueStdValueCollection getValueStdValues() {
		return valueStdValues;
	}

	/**
	 * Each native function returns an int status code that callers pass to NResult.check. Java
	 * names must match the exported function names exactly, because Native.register maps by name.
	 */
	private static native int NDictionaryInfoGetAddCollectionChangedCallbackMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetAddCollectionChangedMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetAddMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetAddPairMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetClearMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetContainsMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetGetAtMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetGetCountMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetGetKeyMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetGetMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetGetValueMethod(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Writes the item attributes as one int, which getItemAttributes converts to an EnumSet.
	 */
	private static native int NDictionaryInfoGetItemAttributes(HNObject handle, IntByReference rValue);

	private static native int NDictionaryInfoGetItemType(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetKeyAttributes(HNObject handle, IntByReference rValue);

	/**
	 * Returns the key format as a native string handle, which the caller must free with
	 * NTypes.free.
	 */
	private static native int NDictionaryInfoGetKeyFormat(HNObject handle, HNStringByReference rhValue);

	private static native int NDictionaryInfoGetKeyMaxValue(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetKeyMinValue(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Takes a zero-based index and fills a caller-supplied struct rather than returning a handle.
	 */
	private static native int NDictionaryInfoGetKeyStdValue(HNObject handle, int index, NNameValuePairData value);

	private static native int NDictionaryInfoGetKeyStdValueCount(HNObject handle, IntByReference rValue);

	/**
	 * Writes a pointer to an array of entries and the entry count through two out-parameters.
	 */
	private static native int NDictionaryInfoGetKeyStdValues(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NDictionaryInfoGetKeyType(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetRemoveAtMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetRemoveCollectionChangedCallbackMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetRemoveCollectionChangedMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetRemoveMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetSetMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetToArrayMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetToKeyArrayMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetToValueArrayMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetTryGetMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetValueAttributes(HNObject handle, IntByReference rValue);

	/**
	 * Returns the value format as a native string handle, which the caller must free with
	 * NTypes.free.
	 */
	private static native int NDictionaryInfoGetValueFormat(HNObject handle, HNStringByReference rhValue);

	private static native int NDictionaryInfoGetValueMaxValue(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetValueMinValue(HNObject handle, HNObjectByReference rhValue);

	private static native int NDictionaryInfoGetValueStdValue(HNObject handle, int index, NNameValuePairData value);

	private static native int NDictionaryInfoGetValueStdValueCount(HNObject handle, IntByReference rValue);

	/**
	 * Value-side counterpart of NDictionaryInfoGetKeyStdValues, with the same two out-parameters.
	 */
	private static native int NDictionaryInfoGetValueStdValues(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NDictionaryInfoGetValueType(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Takes no object handle, because it reports the type of this class rather than of an
	 * instance. Both the NTypeMap callback and nativeTypeOf call it.
	 */
	private static native int NDictionaryInfoTypeOf(HNObjectByReference rhValue);

}
