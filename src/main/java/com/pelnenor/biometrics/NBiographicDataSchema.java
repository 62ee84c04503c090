/*
 * Wraps a native biographic data schema, an ordered list of element records that can be built in
 * code or parsed from a string. Each instance owns an ElementCollection bound to itself, whose
 * hooks forward reads, writes, inserts, removals, clearing and capacity changes to the native
 * schema functions, passing elements as NBiographicDataElementData structures. Parsing wraps the
 * input and format strings as native strings, calls the native parser, hands the returned handle
 * to fromHandle, then disposes the wrappers in reverse order of creation. The static block binds
 * the native functions and gives NTypeMap a factory for wrapping schema handles.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NBiographicDataElementData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * This class represents a biographic data schema, a collection of biographic data elements.
 * <p>
 * Each biographic data element is represented by {@link NBiographicDataElement} object.</p>
 *
 * @see NBiographicDataElement
 */
public final class NBiographicDataSchema extends NObject {

	private static native int NBiographicDataSchemaAddElement(HNObject dataSchema, NBiographicDataElementData value, IntByReference rIndex);

	private static native int NBiographicDataSchemaClearElements(HNObject dataSchema);

	private static native int NBiographicDataSchemaCreate(HNObjectByReference rhObject);

	private static native int NBiographicDataSchemaGetElement(HNObject dataSchema, int index, NBiographicDataElementData value);

	private static native int NBiographicDataSchemaGetElementCapacity(HNObject dataSchema, IntByReference rValue);

	private static native int NBiographicDataSchemaGetElementCount(HNObject dataSchema, IntByReference rValue);

	private static native int NBiographicDataSchemaGetElements(HNObject dataSchema, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NBiographicDataSchemaInsertElement(HNObject dataSchema, int index, NBiographicDataElementData value);

	private static native int NBiographicDataSchemaParseN(HNString str, HNString format, HNObjectByReference rhSchema);

	private static native int NBiographicDataSchemaRemoveElementAt(HNObject dataSchema, int index);

	private static native int NBiographicDataSchemaSetElement(HNObject dataSchema, int index, NBiographicDataElementData value);

	private static native int NBiographicDataSchemaSetElementCapacity(HNObject dataSchema, int value);

	private static native int NBiographicDataSchemaTryParseN(HNString str, HNString format, HNObjectByReference rhSchema, BooleanByReference rResult);

	private static native int NBiographicDataSchemaTypeOf(HNObjectByReference rhValue);

	/**
	 * Created once per instance in the constructor; getElements always returns this same view, so
	 * element changes go straight to the native schema.
	 */
	private final ElementCollection elements;

	/**
	 * Returns a fresh native schema handle, read only after its status has passed NResult.check.
	 */
	private static HNObject create() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(NBiographicDataSchemaCreate(rhObject));
		return rhObject.getValue();
	}

	public static com.pelnenor.lang.NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiographicDataSchemaTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			com.pelnenor.lang.NType value = NObject.fromHandle(hValue, true, true, com.pelnenor.lang.NType.class);
			// Same hand-off as in the other nativeTypeOf methods: the local is nulled once the
			// NType holds the handle, so unref in finally only releases it when wrapping fails.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Tries to parse a string representation of {@link NBiographicDataSchema}.
	 *
	 * @param s A string representation of {@link NBiographicDataSchema}.
	 * @param format Format of the string representation. May be {@code null}.
	 * @return The parsed {@link NBiographicDataSchema} object, or {@code null} if the string could not be parsed.
	 */
	public static NBiographicDataSchema tryParse(String s, String format) {
		// The wrapper for s is created before the one for format and disposed after it, so both
		// native strings stay alive for the whole native call.
		NStringWrapper str = new NStringWrapper(s);
		try {
			NStringWrapper fmt = new NStringWrapper(format);
			try {
				BooleanByReference rResult = new BooleanByReference();
				HNObjectByReference rhSchema = new HNObjectByReference();
				// The status covers the call itself; rResult separately carries whether the text
				// parsed.
				NResult.check(NBiographicDataSchemaTryParseN(str.getHandle(), fmt.getHandle(), rhSchema, rResult));
				HNObject hSchema = rhSchema.getValue();
				try {
					// On a failed parse null is returned, and the finally block still unrefs
					// whatever handle the native call left in hSchema.
					if (!rResult.getValue()) {
						return null;
					}
					NBiographicDataSchema result = fromHandle(hSchema, NBiographicDataSchema.class);
					// Nulling the local leaves the handle with the returned wrapper, so the
					// finally block does not release it.
					hSchema = null;
					return result;
				} finally {
					unref(hSchema);
				}
			} finally {
				fmt.dispose();
			}
		} finally {
			str.dispose();
		}
	}

	/**
	 * Unlike tryParse, there is no null return: a parse failure can only show through the status
	 * given to NResult.check.
	 */
	public static NBiographicDataSchema parse(String s, String format) {
		NStringWrapper str = new NStringWrapper(s);
		try {
			NStringWrapper fmt = new NStringWrapper(format);
			try {
				HNObjectByReference rhSchema = new HNObjectByReference();
				NResult.check(NBiographicDataSchemaParseN(str.getHandle(), fmt.getHandle(), rhSchema));
				HNObject hSchema = rhSchema.getValue();
				try {
					NBiographicDataSchema result = fromHandle(hSchema, NBiographicDataSchema.class);
					hSchema = null;
					return result;
				} finally {
					unref(hSchema);
				}
			} finally {
				fmt.dispose();
			}
		} finally {
			str.dispose();
		}
	}

	public static NBiographicDataSchema parse(String s) {
		return parse(s, null);
	}

	static {
		Native.register(NBiographicDataSchema.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return NBiographicDataSchemaTypeOf(rhValue);
			}
		}, NBiographicDataSchema.class, new NObject.FromHandle() {

			// Handles met in native results are wrapped with freeHandle false, while the public
			// constructor passes true for the handle it creates itself.
			@Override public NObject fromHandle(HNObject handle) {
				return new NBiographicDataSchema(handle, false);
			}
		}, NBiographicDataElement.class, NDBType.class);
	}

	private NBiographicDataSchema(HNObject handle, boolean freeHandle) {
		super(handle, freeHandle);
		// Every instance, however it was made, gets its own ElementCollection tied to this schema.
		elements = new ElementCollection(this);
	}

	/**
	 * Creates a new instance of this class.
	 */
	public NBiographicDataSchema() {
		// create() runs before the superclass constructor, so a failing native create throws
		// before any wrapper exists.
		this(create(), true);
	}

	/**
	 * Gets collection of elements that are used by the biographic data schema.
	 *
	 * @return Collection of elements that are used by the biographic data schema.
	 */
	public ElementCollection getElements() {
		return elements;
	}

	/**
	 * Adapts the native element functions to NStructureCollection, with NBiographicDataElement as
	 * the Java view and NBiographicDataElementData as the native layout.
	 */
	public static final class ElementCollection extends NStructureCollection<NBiographicDataElement, NBiographicDataElementData> {

		ElementCollection(NBiographicDataSchema schema) {
			super(NBiographicDataElement.class, NBiographicDataElementData.class, schema);
		}

		@Override
		protected int getNative(HNObject dataSchema, int index, NBiographicDataElementData value) {
			// Fills the caller's structure at index; the int returned is the native status code,
			// as for every forwarding hook here.
			return NBiographicDataSchemaGetElement(dataSchema, index, value);
		}

		@Override
		protected int getAllNative(HNObject nObject, NStructureArray<NBiographicDataElement, NBiographicDataElementData> values, int length) {
			// Reads into a caller-sized array are not offered; the native call behind
			// getAllOutNative allocates the array and reports its count instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject nObject, PointerByReference rarValues, IntByReference rValueCount) {
			// rarValues receives the native element array and rValueCount its length.
			return NBiographicDataSchemaGetElements(nObject, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject dataSchema, int index, NBiographicDataElementData value) {
			return NBiographicDataSchemaSetElement(dataSchema, index, value);
		}

		@Override
		protected int addNative(HNObject nObject, NBiographicDataElementData value) {
			// Adding without an index is not available; additions go through
			// addWithOutIndexNative, which reports where the element landed.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject nObject, NBiographicDataElementData value, IntByReference rIndex) {
			// The native add writes the new element's position into rIndex.
			return NBiographicDataSchemaAddElement(nObject, value, rIndex);
		}

		@Override
		protected int addNative(HNObject dataSchema, int index, NBiographicDataElementData value) {
			// This overload with an index maps to the native insert, not to the append.
			return NBiographicDataSchemaInsertElement(dataSchema, index, value);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Returns true to match the implemented getAllOutNative hook.
			return true;
		}

		@Override
		protected int sizeNative(HNObject dataSchema, IntByReference rValue) {
			return NBiographicDataSchemaGetElementCount(dataSchema, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject dataSchema, IntByReference rValue) {
			return NBiographicDataSchemaGetElementCapacity(dataSchema, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject dataSchema, int value) {
			return NBiographicDataSchemaSetElementCapacity(dataSchema, value);
		}

		@Override
		protected int removeNative(HNObject dataSchema, int index) {
			// Removes one element by index; removing a range is not available.
			return NBiographicDataSchemaRemoveElementAt(dataSchema, index);
		}

		@Override
		protected int removeRangeNative(HNObject nObject, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject dataSchema) {
			return NBiographicDataSchemaClearElements(dataSchema);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Change notification is not wired for this collection; both adding and removing a
			// callback throw.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			// Returns true, matching the implemented addWithOutIndexNative hook.
			return true;
		}

	}

}
