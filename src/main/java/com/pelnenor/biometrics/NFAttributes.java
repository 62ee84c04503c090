/*
 * Wraps a native attributes object owned by an NFrictionRidge and exposes its scalar, enum,
 * rectangle and record fields. Each getter and setter makes one native call on the object's handle
 * and routes the status through NResult.check. Enum values cross the boundary as int codes, using
 * getValue going out and the enum's get method coming back. The rectangle crosses as a temporary
 * NRectData structure that is disposed after each call. The possible-positions list is a
 * collection built in the constructor whose overrides forward element operations to native
 * functions on the same handle.
 */
package com.pelnenor.biometrics;

import android.graphics.Rect;

import com.pelnenor.geometry.jna.NRectData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NEnumCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Public constructors claim the handle they create; the factory registered in the static block
 * wraps an existing handle with claimHandle false.
 */
public final class NFAttributes extends NBiometricAttributes {
	
	static {
		// Must run before any native method here is called; putting it in the static initializer
		// ties it to class initialization.
		Native.register(NFAttributes.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the type lookup and a wrapper factory so native handles of this type can be
		// turned into NFAttributes objects; NFrictionRidge is passed as a further argument to the
		// type map.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return NFAttributesTypeOf(rhType);
			}
		}, NFAttributes.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFAttributes(handle, false);
			}
		}, NFrictionRidge.class);
	}

	/**
	 * List of NFPosition values stored in the owner's native object, each crossing as its int
	 * code. Get by index, whole-list read-out, set, append, insert, remove-at, clear and count are
	 * forwarded to native functions. Capacity control, range removal, remove-by-value, change
	 * notifications and the index-less addNative throw UnsupportedOperationException.
	 */
	public static final class PossiblePositionCollection extends NEnumCollection<NFPosition> {

		protected PossiblePositionCollection(NFAttributes owner) {
			super(NFPosition.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, IntByReference rValue) {
			return NFAttributesGetPossiblePosition(handle, index, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NEnumArray<NFPosition> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The native call hands back a pointer to all values plus their count, so the whole list
		 * is read in one call rather than one call per index.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NFAttributesGetPossiblePositions(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, int value) {
			return NFAttributesSetPossiblePosition(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appending goes through this variant, which reports the new index; the plain addNative
		 * above is not supported.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			return NFAttributesAddPossiblePosition(handle, value, rIndex);
		}

		/**
		 * Inserts at the given index rather than replacing; replacement uses setNative.
		 */
		@Override
		protected int addNative(HNObject handle, int index, int value) {
			return NFAttributesInsertPossiblePosition(handle, index, value);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NFAttributesClearPossiblePositions(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAll() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFAttributesGetPossiblePositionCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NFAttributesRemovePossiblePositionAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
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
	 * Same ownership rule as the other type lookups: the handle reaches unref only if wrapping it
	 * throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFAttributesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	/**
	 * Final and built once per wrapper, so getPossiblePositions returns the same collection for a
	 * given NFAttributes.
	 */
	private final PossiblePositionCollection possiblePositions;

	/**
	 * Both enums are checked before any native call. A null therefore fails with a
	 * NullPointerException naming the argument, and no native object is created.
	 */
	private static HNObject create(NFImpressionType impressionType, NFPosition position) {
		if (impressionType == null) {
			throw new NullPointerException("impressionType");
		}
		if (position == null) {
			throw new NullPointerException("position");
		}
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(NFAttributesCreate(impressionType.getValue(), position.getValue(), rhObject));
		return rhObject.getValue();
	}

	/**
	 * Creates the native object without passing an impression type or position.
	 */
	private static HNObject create() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(NFAttributesCreateEx(rhObject));
		return rhObject.getValue();
	}

	/**
	 * The collection is attached after the superclass takes the handle, so it works against this
	 * object's handle from the start.
	 */
	private NFAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		possiblePositions = new PossiblePositionCollection(this);
	}

	public NFAttributes() {
		this(create(), true);
	}

	public NFAttributes(NFImpressionType impressionType, NFPosition position) {
		this(create(impressionType, position), true);
	}

	/**
	 * Narrows the base owner to NFrictionRidge; an owner of any other type makes this cast throw
	 * ClassCastException.
	 */
	@Override
	public NFrictionRidge getOwner() {
		return (NFrictionRidge) super.getOwner();
	}

	/**
	 * The native call writes an int code that NFImpressionType.get maps back to a constant;
	 * getPosition, getPatternClass and getNFIQQuality follow the same path.
	 */
	public NFImpressionType getImpressionType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetImpressionType(getHandle(), rValue));
		return NFImpressionType.get(rValue.getValue());
	}

	/**
	 * Null is rejected in Java before the handle is used; the other enum setters share this rule.
	 */
	public void setImpressionType(NFImpressionType value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NFAttributesSetImpressionType(getHandle(), value.getValue()));
	}

	public NFPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetPosition(getHandle(), rValue));
		return NFPosition.get(rValue.getValue());
	}

	public void setPosition(NFPosition value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NFAttributesSetPosition(getHandle(), value.getValue()));
	}

	public int getImageIndex() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetImageIndex(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setImageIndex(int value) {
		NResult.check(NFAttributesSetImageIndex(getHandle(), value));
	}

	/**
	 * The rectangle is read into a temporary NRectData and converted with getObject. The return
	 * value is computed before the finally block disposes the structure, so disposal follows
	 * conversion and also happens when the native call throws.
	 */
	public Rect getBoundingRect() {
		NRectData value = new NRectData();
		try {
			NResult.check(NFAttributesGetBoundingRect(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
			value = null;
		}
	}

	/**
	 * Copies the Rect into a temporary NRectData for the native call and disposes it in finally,
	 * so the structure is freed even when setObject or the native call throws.
	 */
	public void setBoundingRect(Rect value) {
		NRectData v = new NRectData();
		try {
			v.setObject(value);
			NResult.check(NFAttributesSetBoundingRect(getHandle(), v));
		} finally {
			v.dispose();
			v = null;
		}
	}

	/**
	 * Angle as reported by the native object; no unit conversion happens here.
	 */
	public float getRotation() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(NFAttributesGetRotation(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setRotation(float value) {
		NResult.check(NFAttributesSetRotation(getHandle(), value));
	}

	public NFPatternClass getPatternClass() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetPatternClass(getHandle(), rValue));
		return NFPatternClass.get(rValue.getValue());
	}

	public void setPatternClass(NFPatternClass value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NFAttributesSetPatternClass(getHandle(), value.getValue()));
	}

	/**
	 * The native value is a single byte and Java bytes are signed, so a stored 200 comes back as
	 * -56; masking with 0xFF recovers 200.
	 */
	public byte getPatternClassConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NFAttributesGetPatternClassConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * A Java byte cannot hold values above 127 directly, so 200 is passed as (byte) 200, which is
	 * -56.
	 */
	public void setPatternClassConfidence(byte value) {
		NResult.check(NFAttributesSetPatternClassConfidence(getHandle(), value));
	}

	public NFIQQuality getNFIQQuality() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetNfiqQuality(getHandle(), rValue));
		return NFIQQuality.get(rValue.getValue());
	}

	public void setNFIQQuality(NFIQQuality value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NFAttributesSetNfiqQuality(getHandle(), value.getValue()));
	}

	/**
	 * Defaults cache to true.
	 */
	public NFRecord getTemplate() {
		return getTemplate(true);
	}

	/**
	 * Passes cache through to fromHandle. hValue is nulled after wrapping, so the finally block
	 * unrefs the handle only when fromHandle throws.
	 */
	public NFRecord getTemplate(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFAttributesGetTemplate(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NFRecord value;
		try {
			value = NObject.fromHandle(hValue, true, cache, NFRecord.class);
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	/**
	 * The record is turned into its native handle by toHandle before the call, and the status is
	 * then checked.
	 */
	public void setTemplate(NFRecord record) {
		NResult.check(NFAttributesSetTemplate(getHandle(), toHandle(record)));
	}

	/**
	 * Returns the collection created in the constructor; its overrides forward each supported
	 * operation to the native possible-position functions.
	 */
	public final PossiblePositionCollection getPossiblePositions() {
		return possiblePositions;
	}

	private static native int NFAttributesAddPossiblePosition(HNObject hObject, int value, IntByReference index);

	private static native int NFAttributesClearPossiblePositions(HNObject hObject);

	private static native int NFAttributesCreate(int impressionType, int position, HNObjectByReference rhObject);

	private static native int NFAttributesCreateEx(HNObjectByReference rhObject);

	private static native int NFAttributesGetBoundingRect(HNObject hObject, NRectData value);

	private static native int NFAttributesGetImageIndex(HNObject hObject, IntByReference value);

	private static native int NFAttributesGetImpressionType(HNObject hObject, IntByReference value);

	private static native int NFAttributesGetNfiqQuality(HNObject hObject, IntByReference value);

	private static native int NFAttributesGetPatternClass(HNObject hObject, IntByReference value);

	private static native int NFAttributesGetPatternClassConfidence(HNObject hObject, ByteByReference value);

	private static native int NFAttributesGetPosition(HNObject hObject, IntByReference value);

	private static native int NFAttributesGetPossiblePosition(HNObject hObject, int index, IntByReference value);

	private static native int NFAttributesGetPossiblePositionCount(HNObject hObject, IntByReference value);

	private static native int NFAttributesGetPossiblePositions(HNObject hObject, PointerByReference varValues, IntByReference valueCount);

	private static native int NFAttributesGetRotation(HNObject hObject, FloatByReference value);

	private static native int NFAttributesGetTemplate(HNObject hObject, HNObjectByReference rhValue);

	private static native int NFAttributesInsertPossiblePosition(HNObject hObject, int index, int value);

	private static native int NFAttributesRemovePossiblePositionAt(HNObject hObject, int index);

	private static native int NFAttributesSetBoundingRect(HNObject hObject, NRectData value);

	private static native int NFAttributesSetImageIndex(HNObject hObject, int value);

	private static native int NFAttributesSetImpressionType(HNObject hObject, int value);

	private static native int NFAttributesSetNfiqQuality(HNObject hObject, int value);

	private static native int NFAttributesSetPatternClass(HNObject hObject, int value);

	private static native int NFAttributesSetPatternClassConfidence(HNObject hObject, byte value);

	private static native int NFAttributesSetPosition(HNObject hObject, int value);

	private static native int NFAttributesSetPossiblePosition(HNObject hObject, int index, int value);

	private static native int NFAttributesSetRotation(HNObject hObject, float value);

	private static native int NFAttributesSetTemplate(HNObject hObject, HNObject value);

	private static native int NFAttributesTypeOf(HNObjectByReference rhType);

}
