/*
 * Wraps a native field object as a Java object whose value, name, header, number, items and
 * subfields are read and written through native functions that the static initializer binds. Each
 * accessor passes the handle from getHandle to a native function and hands the returned status to
 * NResult.check. It converts native strings to Java strings, freeing or disposing the native
 * copies in finally blocks. Two nested collections, created once in the constructor with this
 * field as owner, route list operations to item and subfield native functions, and the operations
 * they do not map throw UnsupportedOperationException. ANFieldNamesResult carries the two names
 * returned for one item.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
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
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.StringCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class ANField extends NObject {

	static {
		// Binds every static native method declared at the end of the class to the biometrics
		// native library through JNA direct mapping, so it has to run before any of them is
		// called, which the static initializer guarantees.
		Native.register(ANField.class, NBiometrics.NATIVE_LIBRARY);

		// Registers this class with the type map: the callback reports the native type, and the
		// factory wraps a handle as ANField with claimHandle false; ANRecord and ANSubField are
		// passed as further classes.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFieldTypeOf(rhValue);
			}
		}, ANField.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANField(handle, false);
			}
		}, ANRecord.class, ANSubField.class);
	}

	/**
	 * Asks the native side for the field type descriptor and wraps it as NType; if wrapping
	 * throws, the handle taken from rhValue is unreferenced before the exception is rethrown, so
	 * that reference is not left behind.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFieldTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Holds the type name and item name of one item; it is built only by ItemCollection.getNames
	 * and has no setters.
	 */
	public static final class ANFieldNamesResult {

		private String typeName;
		private String itemName;

		private ANFieldNamesResult(String typeName, String itemName) {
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

	/**
	 * String list over the field's items, where each mapped operation calls an ANField item native
	 * function with the owner's handle; clear, bulk reads, plain add, remove by value, change
	 * events and object conversion throw UnsupportedOperationException.
	 */
	public static final class ItemCollection extends StringCollection {

		ItemCollection(ANField owner) {
			super(owner);
		}

		/**
		 * Appending goes through addWithOutIndexNative, which reports the new index, because
		 * addNative without an index throws.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		/**
		 * Lets range removal reach ANFieldRemoveItemRange as one native call.
		 */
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
			return ANFieldGetItemN(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, StringArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNString hValue) {
			return ANFieldSetItemN(handle, index, hValue);
		}

		@Override
		protected int addNative(HNObject handle, HNString hValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The native call appends the value and writes the position it assigned into rIndex.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			return ANFieldAddItemN(handle, hValue, rIndex);
		}

		/**
		 * Adding at an index maps to the native insert call, not to the set call used by
		 * setNative.
		 */
		@Override
		protected int addNative(HNObject handle, int index, HNString hValue) {
			return ANFieldInsertItemN(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetItemCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ANFieldSetItemCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetItemCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANFieldRemoveItemAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			return ANFieldRemoveItemRange(handle, index, count);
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
		 * Appends an item with a name, type name and value and returns the index the native call
		 * reported; the three native strings are disposed in finally whether or not the call
		 * succeeds.
		 */
		public int add(String name, String typeName, String value) {
			IntByReference index = new IntByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANFieldAddItemExN(owner.getHandle(), hName.getHandle(), hTypeName.getHandle(), hValue.getHandle(), index));
				return index.getValue();
			} finally {
				hValue.dispose();
				hName.dispose();
				hTypeName.dispose();
			}
		}

		/**
		 * Places the item at index, taking the same arguments in the same order as add; the native
		 * string wrappers are disposed even when the call fails.
		 */
		public void insert(int index, String name, String typeName, String value) {
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANFieldInsertItemExN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle(), hValue.getHandle()));
			} finally {
				hValue.dispose();
				hName.dispose();
				hTypeName.dispose();
			}
		}

		/**
		 * Reads both names of the item at index in one native call; the type name goes to the
		 * first constructor argument and the item name to the second, matching getTypeName and
		 * getItemName, and both native strings are freed even if conversion throws.
		 */
		public ANFieldNamesResult getNames(int index) {
			HNStringByReference rhName = new HNStringByReference();
			HNStringByReference rhTypeName = new HNStringByReference();
			NResult.check(ANFieldGetItemNameN(owner.getHandle(), index, rhName, rhTypeName));
			HNString hName = rhName.getValue();
			HNString hTypeName = rhTypeName.getValue();
			try {
				return new ANFieldNamesResult(NTypes.toString(hTypeName), NTypes.toString(hName));
			} finally {
				NTypes.free(hName);
				NTypes.free(hTypeName);
			}
		}

		/**
		 * Replaces both names of the item at index in one native call, passing name before type
		 * name.
		 */
		public void setName(int index, String name, String typeName) {
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANFieldSetItemNameN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle()));
			} finally {
				hName.dispose();
				hTypeName.dispose();
			}
		}

	}

	/**
	 * List of the field's subfields as ANSubField objects. Reads, counts, capacity and removals go
	 * to native calls. Set, add or remove of an existing object, clear and bulk reads throw
	 * UnsupportedOperationException, so new subfields are created only from strings by the add and
	 * insert methods below.
	 */
	public static final class SubFieldCollection extends NObjectCollection<ANSubField> {

		SubFieldCollection(ANField owner) {
			super(ANSubField.class, owner);
		}

		/**
		 * Creates a subfield from value at the end and returns its wrapper; null is passed for the
		 * index output, so the position is not reported, and if wrapping fails the new handle is
		 * unreferenced before rethrowing.
		 */
		public ANSubField add(String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			try {
				NResult.check(ANFieldAddSubFieldN(owner.getHandle(), hValue.getHandle(), null, rhField));
				HNObject hSubField = rhField.getValue();
				try {
					return NObject.fromHandle(hSubField, true, true, ANSubField.class);
				} catch (Throwable e) {
					NObject.unref(hSubField);
					throw e;
				}
			} finally {
				hValue.dispose();
			}
		}

		/**
		 * Works as add(String) but also gives the new subfield a name, again without asking for
		 * its index.
		 */
		public ANSubField add(String name, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			try {
				NResult.check(ANFieldAddSubFieldExN(owner.getHandle(), hName.getHandle(), hValue.getHandle(), null, rhField));
				HNObject hSubField = rhField.getValue();
				try {
					return NObject.fromHandle(hSubField, true, true, ANSubField.class);
				} catch (Throwable e) {
					NObject.unref(hSubField);
					throw e;
				}
			} finally {
				hValue.dispose();
				hName.dispose();
			}
		}

		/**
		 * The index overload of add goes to the native insert call and returns the created
		 * subfield, with the same unref-on-failure handling.
		 */
		public ANSubField add(int index, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			try {
				NResult.check(ANFieldInsertSubFieldN(owner.getHandle(), index, hValue.getHandle(), rhField));
				HNObject hSubField = rhField.getValue();
				try {
					return NObject.fromHandle(hSubField, true, true, ANSubField.class);
				} catch (Throwable e) {
					NObject.unref(hSubField);
					throw e;
				}
			} finally {
				hValue.dispose();
			}
		}

		/**
		 * Named form of add(int, String): inserts at index with both a name and a value.
		 */
		public ANSubField insert(int index, String name, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			try {
				NResult.check(ANFieldInsertSubFieldExN(owner.getHandle(), index, hName.getHandle(), hValue.getHandle(), rhField));
				HNObject hSubField = rhField.getValue();
				try {
					return NObject.fromHandle(hSubField, true, true, ANSubField.class);
				} catch (Throwable e) {
					NObject.unref(hSubField);
					throw e;
				}
			} finally {
				hValue.dispose();
				hName.dispose();
			}
		}

		@Override
		protected boolean supportsRemoveRange() {
			return true;
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Fetches one subfield handle by index for the base collection to wrap.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return ANFieldGetSubFieldEx(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetSubFieldCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ANFieldSetSubFieldCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetSubFieldCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANFieldRemoveSubFieldAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			return ANFieldRemoveSubFieldRange(handle, index, count);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<ANSubField> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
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

	/**
	 * Assigned once in the constructor and never reassigned, so getItems and getSubFields return
	 * the same instances for the life of this wrapper.
	 */
	private ItemCollection items;
	private SubFieldCollection subFields;

	/**
	 * Reads the field value as a Java string; the native string is freed in finally, so it is
	 * released even if conversion throws.
	 */
	public String getValue() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANFieldGetValueN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setValue(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANFieldSetValueN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Casts the base owner to ANRecord: an owner of another type raises ClassCastException, while
	 * null passes through the cast unchanged.
	 */
	@Override
	public final ANRecord getOwner() {
		return (ANRecord) super.getOwner();
	}

	public ItemCollection getItems() {
		return items;
	}

	public SubFieldCollection getSubFields() {
		return subFields;
	}

	public int getNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANFieldGetNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Returns the header text, freeing the native copy after conversion.
	 */
	public String getHeader() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANFieldGetHeader(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	public String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANFieldGetNameN(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Passes the name as a temporary native string that is disposed once the call returns or
	 * throws.
	 */
	public void setName(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.check(ANFieldSetNameN(getHandle(), hName.getHandle()));
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Reached through the factory registered in the static initializer; both collections are built
	 * here with this as owner, so their native calls use this field's handle.
	 */
	private ANField(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		items = new ItemCollection(this);
		subFields = new SubFieldCollection(this);
	}

	/**
	 * Native entry points bound by Native.register; each returns a status code that callers pass
	 * to NResult.check, and out values arrive through the ByReference arguments.
	 */
	private static native int ANFieldAddItemExN(HNObject handle, HNString hName, HNString hTypeName, HNString hValue, IntByReference rIndex);

	private static native int ANFieldAddItemN(HNObject handle, HNString hValue, IntByReference rIndex);

	private static native int ANFieldAddSubFieldExN(HNObject handle, HNString hName, HNString hValue, IntByReference rIndex, HNObjectByReference rhField);

	private static native int ANFieldAddSubFieldN(HNObject handle, HNString hValue, IntByReference rIndex, HNObjectByReference rhField);

	private static native int ANFieldGetHeader(HNObject handle, HNStringByReference rhValue);

	private static native int ANFieldGetItemCapacity(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetItemCount(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetItemN(HNObject handle, int index, HNStringByReference rhValue);

	private static native int ANFieldGetItemNameN(HNObject handle, int index, HNStringByReference rhName, HNStringByReference rhTypeName);

	private static native int ANFieldGetNameN(HNObject handle, HNStringByReference rhValue);

	private static native int ANFieldGetNumber(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetSubFieldCapacity(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetSubFieldCount(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetSubFieldEx(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int ANFieldGetValueN(HNObject handle, HNStringByReference rhValue);

	private static native int ANFieldInsertItemExN(HNObject handle, int index, HNString hName, HNString hTypeName, HNString hValue);

	private static native int ANFieldInsertItemN(HNObject handle, int index, HNString hValue);

	private static native int ANFieldInsertSubFieldExN(HNObject handle, int index, HNString hName, HNString hValue, HNObjectByReference rhField);

	private static native int ANFieldInsertSubFieldN(HNObject handle, int index, HNString hValue, HNObjectByReference rhField);

	private static native int ANFieldRemoveItemAt(HNObject handle, int index);

	private static native int ANFieldRemoveItemRange(HNObject handle, int index, int count);

	private static native int ANFieldRemoveSubFieldAt(HNObject handle, int index);

	private static native int ANFieldRemoveSubFieldRange(HNObject handle, int index, int count);

	private static native int ANFieldSetItemCapacity(HNObject handle, int value);

	private static native int ANFieldSetItemN(HNObject handle, int index, HNString hValue);

	private static native int ANFieldSetItemNameN(HNObject handle, int index, HNString hName, HNString hTypeName);

	private static native int ANFieldSetNameN(HNObject handle, HNString hName);

	private static native int ANFieldSetSubFieldCapacity(HNObject handle, int value);

	private static native int ANFieldSetValueN(HNObject handle, HNString hValue);

	private static native int ANFieldTypeOf(HNObjectByReference rhValue);

}
