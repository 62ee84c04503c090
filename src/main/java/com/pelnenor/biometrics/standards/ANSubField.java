/*
 * Wraps a native subfield object, exposing its value, its name and an ordered list of string
 * items, each of which may also carry its own name and type name. Every accessor forwards to a JNA
 * direct-mapped native function and passes the returned result code to NResult.check, so native
 * failures surface as exceptions. Strings going in are held in NStringWrapper instances, and
 * strings coming out are freed with NTypes.free; both happen in finally blocks. ItemCollection
 * reuses StringCollection, supplying native hooks where the library has them and throwing
 * UnsupportedOperationException elsewhere.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.StringCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class ANSubField extends NObject {

	/**
	 * Created once per instance and bound to this object, so every getItems call returns the same
	 * view, which works on the native subfield through the owner's handle.
	 */
	private ItemCollection items = new ItemCollection(this);

	static {
		// Binds the private static native methods below to the biometrics native library, and the
		// class initializer runs this before any of them can be called.
		Native.register(ANSubField.class, NBiometrics.NATIVE_LIBRARY);

		// Registers the native type query, this class and a handle factory with the type map;
		// ANField.class is passed alongside, which is the same type getOwner casts to.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return ANSubFieldTypeOf(rhValue);
			}

		}, ANSubField.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				// Wrappers built from native handles go through the private constructor with
				// claimHandle set to false.
				return new ANSubField(handle, false);
			}
		}, ANField.class);
	}

	/**
	 * Queries the native type descriptor and wraps it as an NType. If wrapping throws, the raw
	 * handle is unreferenced before the exception propagates.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(ANSubFieldTypeOf(hType));
		HNObject hValue = hType.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	private ANSubField(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The native call fills a string handle, and the caller converts it to a Java String. The
	 * handle is then freed in finally, so it is released even when conversion throws.
	 */
	public String getValue() {
		HNStringByReference hValue = new HNStringByReference();
		NResult.check(ANSubFieldGetValueN(getHandle(), hValue));
		try {
			return NTypes.toString(hValue.getValue());
		} finally {
			NTypes.free(hValue.getValue());
		}
	}

	/**
	 * Copies the Java string into a temporary native wrapper, which is disposed whether or not
	 * NResult.check throws.
	 */
	public void setValue(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANSubFieldSetValueN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getName() {
		HNStringByReference hName = new HNStringByReference();
		NResult.check(ANSubFieldGetNameN(getHandle(), hName));
		try {
			return NTypes.toString(hName.getValue());
		} finally {
			NTypes.free(hName.getValue());
		}
	}

	public void setName(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.check(ANSubFieldSetNameN(getHandle(), hName.getHandle()));
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Narrows the owner to ANField, so an owner of any other type raises ClassCastException here.
	 */
	@Override
	public ANField getOwner() {
		return (ANField) super.getOwner();
	}

	public ItemCollection getItems() {
		return items;
	}

	/**
	 * Presents the subfield's items as a string list in native storage. There is no native clear,
	 * bulk get, value-based remove or change notification, so those hooks throw
	 * UnsupportedOperationException.
	 */
	public static final class ItemCollection extends StringCollection {

		ItemCollection(ANSubField owner) {
			super(owner);
		}

		/**
		 * Declares to the base collection that appending is available in the form that reports the
		 * new index. addWithOutIndexNative supplies that form, while the plain addNative hook
		 * throws.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsRemoveRange() {
			return true;
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNStringByReference rhValue) {
			return ANSubFieldGetItemN(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, StringArray arhValues, int valueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNString hValue) {
			return ANSubFieldSetItemN(handle, index, hValue);
		}

		@Override
		protected int addNative(HNObject handle, HNString hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			return ANSubFieldAddItemN(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNString hValue) {
			return ANSubFieldInsertItemN(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANSubFieldGetItemCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ANSubFieldSetItemCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANSubFieldGetItemCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANSubFieldRemoveItemAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			return ANSubFieldRemoveItemRange(handle, index, count);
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

		/**
		 * Appends an item together with its own name and type name. It returns the index the
		 * native call wrote into rIndex, which is read only after NResult.check succeeds, and all
		 * three temporary strings are disposed in finally.
		 */
		public int add(String name, String typeName, String value) {
			IntByReference rIndex = new IntByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANSubFieldAddItemExN(owner.getHandle(), hName.getHandle(), hTypeName.getHandle(),
						hValue.getHandle(), rIndex));
				return rIndex.getValue();
			} finally {
				hValue.dispose();
				hName.dispose();
				hTypeName.dispose();
			}
		}

		/**
		 * Inserts a named, typed item at index. Unlike add it returns nothing, because the
		 * position is the one the caller supplied.
		 */
		public void insert(int index, String name, String typeName, String value) {
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANSubFieldInsertItemExN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle(),
						hValue.getHandle()));
			} finally {
				hValue.dispose();
				hName.dispose();
				hTypeName.dispose();
			}
		}

		/**
		 * Reads an item's name and type name in a single native call, and both returned handles
		 * are freed in finally. The result constructor takes the type name first, so the two
		 * values are passed in the reverse of the native output order.
		 */
		public ANSubFieldNamesResult getNames(int index) {
			HNStringByReference rhName = new HNStringByReference();
			HNStringByReference rhTypeName = new HNStringByReference();
			NResult.check(ANSubFieldGetItemNameN(owner.getHandle(), index, rhName, rhTypeName));

			try {
				return new ANSubFieldNamesResult(NTypes.toString(rhTypeName.getValue()), NTypes.toString(rhName.getValue()));
			} finally {
				NTypes.free(rhName.getValue());
				NTypes.free(rhTypeName.getValue());
			}
		}

		/**
		 * Sets an item's name and type name together in one native call, with both temporary
		 * strings disposed afterwards.
		 */
		public void setName(int index, String name, String typeName) {
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);

			try {
				NResult.check(ANSubFieldSetItemNameN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle()));
			} finally {
				hName.dispose();
				hTypeName.dispose();
			}
		}
	}

	/**
	 * Immutable pair returned by getNames. Because its constructor is private, only code inside
	 * ANSubField can create one.
	 */
	public static final class ANSubFieldNamesResult {
		private String typeName;
		private String itemName;

		private ANSubFieldNamesResult(String typeName, String itemName) {
			this.typeName = typeName;
			this.itemName = itemName;
		}

		public String getTypeName() {
			return typeName;
		}

		public String getItemName() {
			return itemName;
		}
	}

	// ==========================================================
	// --------------------- Native Methods ---------------------
	// ==========================================================

	private static native int ANSubFieldTypeOf(HNObjectByReference phType);

	private static native int ANSubFieldGetValueN(HNObject handle, HNStringByReference phValue);

	private static native int ANSubFieldSetValueN(HNObject handle, HNString hValue);

	private static native int ANSubFieldGetNameN(HNObject handle, HNStringByReference phName);

	private static native int ANSubFieldSetNameN(HNObject handle, HNString hName);

	/**
	 * Each native function returns a result code that callers hand to NResult.check, and
	 * out-parameters are read only after that check passes.
	 */
	private static native int ANSubFieldGetItemCount(HNObject handle, IntByReference rCount);

	private static native int ANSubFieldAddItemN(HNObject handle, HNString value, IntByReference rIndex);

	/**
	 * The Ex variants carry an item name and a type name in addition to the value.
	 */
	private static native int ANSubFieldAddItemExN(HNObject handle, HNString hName, HNString hTypeName, HNString value, IntByReference rIndex);

	private static native int ANSubFieldInsertItemN(HNObject handle, int index, HNString value);

	private static native int ANSubFieldInsertItemExN(HNObject handle, int index, HNString hName, HNString hTypeName, HNString value);

	private static native int ANSubFieldGetItemN(HNObject handle, int index, HNStringByReference phValue);

	private static native int ANSubFieldSetItemN(HNObject handle, int index, HNString value);

	private static native int ANSubFieldGetItemNameN(HNObject handle, int index, HNStringByReference phName, HNStringByReference phTypeName);

	private static native int ANSubFieldSetItemNameN(HNObject handle, int index, HNString hName, HNString hTypeName);

	private static native int ANSubFieldGetItemCapacity(HNObject handle, IntByReference rCapacity);

	private static native int ANSubFieldSetItemCapacity(HNObject handle, int capacity);

	private static native int ANSubFieldRemoveItemAt(HNObject handle, int index);

	private static native int ANSubFieldRemoveItemRange(HNObject handle, int index, int count);
}
