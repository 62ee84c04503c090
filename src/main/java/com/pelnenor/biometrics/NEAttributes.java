/*
 * Wraps a native iris-attributes object that is reached through a handle. Each getter fills a JNA
 * by-reference holder through a registered native function, and each setter passes its value
 * straight in. Every native status code goes through NResult.check. The static initializer binds
 * the native functions and registers with NTypeMap how to get the native type and how to wrap a
 * raw handle, linked to NIris. Handles that native code returns are wrapped by fromHandle and
 * handed to unref only if wrapping fails. Two nested collections map list operations on inner and
 * outer boundary points onto matching native functions, converting between Point and NPointData.
 */
package com.pelnenor.biometrics;

import android.graphics.Point;
import android.graphics.Rect;

import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.geometry.jna.NRectData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * The public constructors create a fresh native object and pass true for freeHandle. The private
 * constructor, used by the registered factory, wraps an existing handle and passes false.
 */
public final class NEAttributes extends NBiometricAttributes {

	static {
		// Binds every native method declared in this class to the biometrics library. Because this
		// runs during class initialization, it always comes before the first native call.
		Native.register(NEAttributes.class, NBiometrics.NATIVE_LIBRARY);
		// Gives NTypeMap a type lookup and a handle-to-object factory for NEAttributes, with
		// NIris.class as the last argument; getOwner's cast to NIris relies on the same pairing.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEAttributesTypeOf(rhValue);
			}

		}, NEAttributes.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles that reach this factory come from native code, so the wrapper is built
				// with freeHandle false, unlike the public constructors, which pass true.
				return new NEAttributes(handle, false);
			}

		}, NIris.class);
	}

	private static native int NEAttributesTypeOf(HNObjectByReference rhValue);

	/**
	 * Asks native code for the type handle and wraps it as NType. If NResult.check throws, no
	 * handle has been read yet, so there is nothing to release.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference hValue = new HNObjectByReference();
		NResult.check(NEAttributesTypeOf(hValue));
		HNObject tmp = hValue.getValue();
		try {
			NType value = fromHandle(tmp, true, true, NType.class);
			// ownership of the handle passes to the returned object
			tmp = null;
			return value;
		} finally {
			// After a successful wrap, tmp was set to null, so the wrapped handle is not released
			// here. If fromHandle threw, tmp still holds the unwrapped handle, and unref receives
			// it so it does not leak.
			unref(tmp);
		}
	}

	private static native int NEAttributesCreate(int position, HNObjectByReference rhAttributes);

	/**
	 * The explicit null check gives a named exception before position.getValue() would fail. It
	 * returns a raw handle that the public constructor then wraps with freeHandle true.
	 */
	private static HNObject create(NEPosition position) {
		if (position == null) throw new NullPointerException("position");
		HNObjectByReference hAttributes = new HNObjectByReference();
		NResult.check(NEAttributesCreate(position.getValue(), hAttributes));
		return hAttributes.getValue();
	}

	private static native int NEAttributesCreateEx(HNObjectByReference rhAttributes);

	/**
	 * Same flow as the positioned create, but through the Ex native function, which takes no
	 * position.
	 */
	private static HNObject create() {
		HNObjectByReference hAttributes = new HNObjectByReference();
		NResult.check(NEAttributesCreateEx(hAttributes));
		return hAttributes.getValue();
	}

	private NEAttributes(HNObject handle, boolean freeHandle) {
		super(handle, freeHandle);
	}

	public NEAttributes(NEPosition position) {
		// create(position) runs before the superclass constructor, so a null position or a failed
		// native call throws before any wrapper object exists.
		this(create(position), true);
	}

	public NEAttributes() {
		this(create(), true);
	}

	@Override
	public NIris getOwner() {
		return (NIris) super.getOwner();
	}

	private static native int NEAttributesGetPosition(HNObject handle, IntByReference rPosition);

	/**
	 * The native side reports the position as an int, and NEPosition.get maps it back to the enum
	 * constant.
	 */
	public NEPosition getPosition() {
		IntByReference position = new IntByReference();
		NResult.check(NEAttributesGetPosition(getHandle(), position));
		return NEPosition.get(position.getValue());
	}

	private static native int NEAttributesSetPosition(HNObject handle, int position);

	public void setPosition(NEPosition value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NEAttributesSetPosition(getHandle(), value.getValue()));
	}

	private static native int NEAttributesGetImageIndex(HNObject handle, IntByReference rImageIndex);

	public int getImageIndex() {
		IntByReference imageIndex = new IntByReference();
		NResult.check(NEAttributesGetImageIndex(getHandle(), imageIndex));
		return imageIndex.getValue();
	}

	private static native int NEAttributesSetImageIndex(HNObject handle, int imageIndex);

	public void setImageIndex(int value) {
		NResult.check(NEAttributesSetImageIndex(getHandle(), value));
	}

	private static native int NEAttributesGetBoundingRect(HNObject handle, NRectData rect);

	/**
	 * NRectData is a structure buffer that the native call fills. The return expression is
	 * evaluated before the finally block runs, so rect.getObject() reads the rectangle before
	 * dispose releases the buffer, even on the success path.
	 */
	public Rect getBoundingRect() {
		NRectData rect = new NRectData();
		try {
			NResult.check(NEAttributesGetBoundingRect(getHandle(), rect));
			return rect.getObject();
		} finally {
			// Runs whether or not NResult.check throws, so the buffer is released on every path.
			rect.dispose();
		}
	}

	private static native int NEAttributesSetBoundingRect(HNObject handle, NRectData boundingRect);

	/**
	 * The Rect is loaded into a temporary NRectData for the native call. dispose runs even when
	 * setObject or the native call throws.
	 */
	public void setBoundingRect(Rect value) {
		NRectData rect = new NRectData();
		try {
			rect.setObject(value);
			NResult.check(NEAttributesSetBoundingRect(getHandle(), rect));
		} finally {
			rect.dispose();
		}
	}

	private static native int NEAttributesGetTemplate(HNObject handle, HNObjectByReference rhRecord);

	public NERecord getTemplate() {
		return getTemplate(true);
	}

	/**
	 * Uses the same ownership hand-off as nativeTypeOf. The cache flag is passed straight to
	 * fromHandle, and the no-argument overload always passes true.
	 */
	public NERecord getTemplate(boolean cache) {
		HNObjectByReference hRecord = new HNObjectByReference();
		NResult.check(NEAttributesGetTemplate(getHandle(), hRecord));
		HNObject tmp = hRecord.getValue();
		try {
			NERecord value = fromHandle(tmp, true, cache, NERecord.class);
			// ownership of the handle passes to the returned object
			tmp = null;
			return value;
		} finally {
			unref(tmp);
		}
	}

	private static native int NEAttributesSetTemplate(HNObject handle, HNObject record);

	public void setTemplate(NERecord record) {
		// toHandle converts the Java record into the handle that the native setter expects.
		NResult.check(NEAttributesSetTemplate(getHandle(), toHandle(record)));
	}

	private static native int NEAttributesGetUsableIrisArea(HNObject handle, ByteByReference rUsableIrisArea);

	/**
	 * Java bytes are signed, so a native value above 127 comes back negative: 200 is returned as
	 * -56. Callers wanting 0..255 should use value & 0xFF, which turns -56 back into 200. The same
	 * applies to every byte getter below.
	 */
	public byte getUsableIrisArea() {
		ByteByReference usableIrisArea = new ByteByReference();
		NResult.check(NEAttributesGetUsableIrisArea(getHandle(), usableIrisArea));
		return usableIrisArea.getValue();
	}

	private static native int NEAttributesSetUsableIrisArea(HNObject handle, byte usableIrisArea);

	/**
	 * To store a value above 127, cast it first; (byte) 200 is the byte -56, which carries the
	 * same bit pattern as 200.
	 */
	public void setUsableIrisArea(byte value) {
		NResult.check(NEAttributesSetUsableIrisArea(getHandle(), value));
	}

	private static native int NEAttributesGetIrisScleraContrast(HNObject handle, ByteByReference rValue);

	/**
	 * Same read pattern as getUsableIrisArea: the value is fetched through a ByteByReference and
	 * returned as a signed byte.
	 */
	public byte getIrisScleraContrast() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetIrisScleraContrast(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetIrisScleraContrast(HNObject handle, byte value);

	public void setIrisScleraContrast(byte value) {
		NResult.check(NEAttributesSetIrisScleraContrast(getHandle(), value));
	}

	private static native int NEAttributesGetIrisPupilContrast(HNObject handle, ByteByReference rValue);

	public byte getIrisPupilContrast() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetIrisPupilContrast(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetIrisPupilContrast(HNObject handle, byte value);

	public void setIrisPupilContrast(byte value) {
		NResult.check(NEAttributesSetIrisPupilContrast(getHandle(), value));
	}

	private static native int NEAttributesGetPupilBoundaryCircularity(HNObject handle, ByteByReference rValue);

	public byte getPupilBoundaryCircularity() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetPupilBoundaryCircularity(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetPupilBoundaryCircularity(HNObject handle, byte value);

	public void setPupilBoundaryCircularity(byte value) {
		NResult.check(NEAttributesSetPupilBoundaryCircularity(getHandle(), value));
	}

	private static native int NEAttributesGetGrayScaleUtilisation(HNObject handle, ByteByReference rValue);

	public byte getGrayScaleUtilisation() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetGrayScaleUtilisation(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetGrayScaleUtilisation(HNObject handle, byte value);

	public void getGrayScaleUtilisation(byte value) {
		NResult.check(NEAttributesSetGrayScaleUtilisation(getHandle(), value));
	}

	private static native int NEAttributesGetIrisRadius(HNObject handle, ByteByReference rValue);

	public byte getIrisRadius() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetIrisRadius(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetIrisRadius(HNObject handle, byte value);

	public void setIrisRadius(byte value) {
		NResult.check(NEAttributesSetIrisRadius(getHandle(), value));
	}

	private static native int NEAttributesGetPupilToIrisRatio(HNObject handle, ByteByReference rValue);

	public byte getPupilToIrisRatio() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetPupilToIrisRatio(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetPupilToIrisRatio(HNObject handle, byte value);

	public void setPupilToIrisRatio(byte value) {
		NResult.check(NEAttributesSetPupilToIrisRatio(getHandle(), value));
	}

	private static native int NEAttributesGetIrisPupilConcentricity(HNObject handle, ByteByReference rValue);

	public byte getIrisPupilConcentricity() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetIrisPupilConcentricity(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetIrisPupilConcentricity(HNObject handle, byte value);

	public void setIrisPupilConcentricity(byte value) {
		NResult.check(NEAttributesSetIrisPupilConcentricity(getHandle(), value));
	}

	private static native int NEAttributesGetMarginAdequacy(HNObject handle, ByteByReference rValue);

	public byte getMarginAdequacy() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetMarginAdequacy(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetMarginAdequacy(HNObject handle, byte value);

	public void setMarginAdequacy(byte value) {
		NResult.check(NEAttributesSetMarginAdequacy(getHandle(), value));
	}

	private static native int NEAttributesGetSharpness(HNObject handle, ByteByReference rValue);

	public byte getSharpness() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetSharpness(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetSharpness(HNObject handle, byte value);

	public void setSharpness(byte value) {
		NResult.check(NEAttributesSetSharpness(getHandle(), value));
	}

	private static native int NEAttributesGetInterlace(HNObject handle, ByteByReference rValue);

	public byte getInterlace() {
		ByteByReference value = new ByteByReference();
		NResult.check(NEAttributesGetInterlace(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesSetInterlace(HNObject handle, byte value);

	public void setInterlace(byte value) {
		NResult.check(NEAttributesSetInterlace(getHandle(), value));
	}

	private static native int NEAttributesIsInnerBoundaryAvailable(HNObject handle, BooleanByReference rValue);

	/**
	 * BooleanByReference receives the native flag; the result is read only after NResult.check has
	 * passed.
	 */
	public boolean isInnerBoundaryAvailable() {
		BooleanByReference value = new BooleanByReference();
		NResult.check(NEAttributesIsInnerBoundaryAvailable(getHandle(), value));
		return value.getValue();
	}

	private static native int NEAttributesIsOuterBoundaryAvailable(HNObject handle, BooleanByReference rValue);

	public boolean isOuterBoundaryAvailable() {
		BooleanByReference value = new BooleanByReference();
		NResult.check(NEAttributesIsOuterBoundaryAvailable(getHandle(), value));
		return value.getValue();
	}

	/**
	 * Created once per instance, with this object as owner, and the same instance is returned on
	 * every call. The collection stores no points itself; each operation calls the native
	 * inner-point functions.
	 */
	private final InnerBoundaryPointCollection innerBoundaryPoints = new InnerBoundaryPointCollection(this);
	public InnerBoundaryPointCollection getInnerBoundaryPoints() {
		return innerBoundaryPoints;
	}

	private final OuterBoundaryPointCollection outerBoundaryPoints = new OuterBoundaryPointCollection(this);
	public OuterBoundaryPointCollection getOuterBoundaryPoints() {
		return outerBoundaryPoints;
	}

	/**
	 * Native functions for the inner point list cover index-based get, set, insert and remove,
	 * clear, count, capacity, a bulk read returning a pointer plus count, and change-callback
	 * registration.
	 */
	private static native int NEAttributesAddInnerBoundaryPoint(HNObject handle, NPointData point, IntByReference rIndex);
	private static native int NEAttributesGetInnerBoundaryPoint(HNObject handle, int index, NPointData rPoint);
	private static native int NEAttributesGetInnerBoundaryPointCapacity(HNObject handle, IntByReference rValue);
	private static native int NEAttributesGetInnerBoundaryPoints(HNObject handle, PointerByReference rarPoints, IntByReference rPointCount);
	private static native int NEAttributesGetInnerBoundaryPointCount(HNObject handle, IntByReference rValue);
	private static native int NEAttributesInsertInnerBoundaryPoint(HNObject handle, int index, NPointData point);
	private static native int NEAttributesRemoveInnerBoundaryPointAt(HNObject handle, int index);
	private static native int NEAttributesClearInnerBoundaryPoints(HNObject handle);
	private static native int NEAttributesSetInnerBoundaryPoint(HNObject handle, int index, NPointData point);
	private static native int NEAttributesSetInnerBoundaryPointCapacity(HNObject handle, int value);
	private static native int NEAttributesAddInnerBoundaryPointsCollectionChanged(HNObject handle, HNCallback collectionChanged);
	private static native int NEAttributesRemoveInnerBoundaryPointsCollectionChanged(HNObject handle, HNCallback collectionChanged);

	/**
	 * Maps each generic collection operation onto the matching inner-boundary native function.
	 * NPointData serves as the native structure for each Point element.
	 */
	public static final class InnerBoundaryPointCollection extends NStructureCollection<Point, NPointData> {

		/**
		 * Lets generic code go from an NEAttributes target to its inner point collection;
		 * getObjectToCollection returns a new instance on each call.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				return ((NEAttributes)target).getInnerBoundaryPoints();
			}
		}

		@Override
		protected int getNative(HNObject hObject, int index, NPointData element) {
			return NEAttributesGetInnerBoundaryPoint(hObject, index, element);
		}

		@Override
		protected int getAllNative(HNObject hObject, NStructureArray<Point, NPointData> buffer, int length) {
			// This override throws; bulk reads are provided through getAllOutNative, and
			// supportsGetAllOut returns true alongside it.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject hObject, PointerByReference hPointArray, IntByReference length) {
			// Native code supplies both the array pointer and the element count through the two
			// by-reference holders.
			return NEAttributesGetInnerBoundaryPoints(hObject, hPointArray, length);
		}

		@Override
		protected int setNative(HNObject hObject, int index, NPointData element) {
			return NEAttributesSetInnerBoundaryPoint(hObject, index, element);
		}

		@Override
		protected int addNative(HNObject hObject, NPointData element) {
			// This override throws; appends go through addWithOutIndexNative, and
			// supportsAddWithOutIndex returns true.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject hObject, NPointData element, IntByReference index) {
			// Appends the point and reports the index it received through the IntByReference.
			return NEAttributesAddInnerBoundaryPoint(hObject, element, index);
		}

		/**
		 * The indexed overload maps to the native Insert function, not Add.
		 */
		@Override
		protected int addNative(HNObject hObject, int index, NPointData element) {
			return NEAttributesInsertInnerBoundaryPoint(hObject, index, element);
		}

		@Override
		protected int clearNative(HNObject hObject) {
			return NEAttributesClearInnerBoundaryPoints(hObject);
		}

		@Override
		protected int getCapacityNative(HNObject hObject, IntByReference capacity) {
			return NEAttributesGetInnerBoundaryPointCapacity(hObject, capacity);
		}

		@Override
		protected int sizeNative(HNObject hObject, IntByReference size) {
			return NEAttributesGetInnerBoundaryPointCount(hObject, size);
		}

		@Override
		protected int removeNative(HNObject hObject, int index) {
			return NEAttributesRemoveInnerBoundaryPointAt(hObject, index);
		}

		@Override
		protected int removeRangeNative(HNObject hObject, int index, int count) {
			// This override throws; removal goes one element at a time through removeNative.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject hObject, int value) {
			return NEAttributesSetInnerBoundaryPointCapacity(hObject, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback collectionChanged) {
			return NEAttributesAddInnerBoundaryPointsCollectionChanged(hObject, collectionChanged);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback collectionChanged) {
			return NEAttributesRemoveInnerBoundaryPointsCollectionChanged(hObject, collectionChanged);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		/**
		 * Point.class and NPointData.class give the base class the element type and its native
		 * structure type. The owner supplies the object whose native list is used.
		 */
		protected InnerBoundaryPointCollection(NEAttributes owner) {
			super(Point.class, NPointData.class, owner);
		}

		/**
		 * Returning true pairs with the add and remove collection-changed overrides, which
		 * register callbacks with the native list.
		 */
		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	/**
	 * Native functions for the outer point list mirror the inner set one for one; only the Outer
	 * function names differ.
	 */
	private static native int NEAttributesAddOuterBoundaryPoint(HNObject handle, NPointData point, IntByReference rIndex);
	private static native int NEAttributesGetOuterBoundaryPoint(HNObject handle, int index, NPointData pPoint);
	private static native int NEAttributesGetOuterBoundaryPointCapacity(HNObject handle, IntByReference rValue);
	private static native int NEAttributesGetOuterBoundaryPoints(HNObject handle, PointerByReference rarPoints, IntByReference rPointCount);
	private static native int NEAttributesGetOuterBoundaryPointCount(HNObject handle, IntByReference rValue);
	private static native int NEAttributesInsertOuterBoundaryPoint(HNObject handle, int index, NPointData point);
	private static native int NEAttributesRemoveOuterBoundaryPointAt(HNObject handle, int index);
	private static native int NEAttributesClearOuterBoundaryPoints(HNObject handle);
	private static native int NEAttributesSetOuterBoundaryPoint(HNObject handle, int index, NPointData point);
	private static native int NEAttributesSetOuterBoundaryPointCapacity(HNObject handle, int value);
	private static native int NEAttributesAddOuterBoundaryPointsCollectionChanged(HNObject handle, HNCallback collectionChanged);
	private static native int NEAttributesRemoveOuterBoundaryPointsCollectionChanged(HNObject handle, HNCallback collectionChanged);

	/**
	 * Has the same structure as InnerBoundaryPointCollection, including the same three operations
	 * that throw, but every call goes to the outer-boundary native functions.
	 */
	public static final class OuterBoundaryPointCollection extends NStructureCollection<Point, NPointData> {

		/**
		 * Maps an NEAttributes target to its outer point collection, not its inner one.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				return ((NEAttributes)target).getOuterBoundaryPoints();
			}
		}

		@Override
		protected int getNative(HNObject hObject, int index, NPointData element) {
			return NEAttributesGetOuterBoundaryPoint(hObject, index, element);
		}

		@Override
		protected int getAllNative(HNObject hObject, NStructureArray<Point, NPointData> buffer, int length) {
			// This override throws; bulk reads use getAllOutNative, as supportsGetAllOut
			// indicates.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject hObject, PointerByReference hPointArray, IntByReference length) {
			return NEAttributesGetOuterBoundaryPoints(hObject, hPointArray, length);
		}

		@Override
		protected int setNative(HNObject hObject, int index, NPointData element) {
			return NEAttributesSetOuterBoundaryPoint(hObject, index, element);
		}

		@Override
		protected int addNative(HNObject hObject, NPointData element) {
			// This override throws; appends use addWithOutIndexNative, which reports the new
			// index.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject hObject, NPointData element, IntByReference index) {
			return NEAttributesAddOuterBoundaryPoint(hObject, element, index);
		}

		@Override
		protected int addNative(HNObject hObject, int index, NPointData element) {
			// The indexed overload calls the native Insert function for the outer list.
			return NEAttributesInsertOuterBoundaryPoint(hObject, index, element);
		}

		@Override
		protected int clearNative(HNObject hObject) {
			return NEAttributesClearOuterBoundaryPoints(hObject);
		}

		@Override
		protected int getCapacityNative(HNObject hObject, IntByReference capacity) {
			return NEAttributesGetOuterBoundaryPointCapacity(hObject, capacity);
		}

		@Override
		protected int sizeNative(HNObject hObject, IntByReference size) {
			return NEAttributesGetOuterBoundaryPointCount(hObject, size);
		}

		@Override
		protected int removeNative(HNObject hObject, int index) {
			return NEAttributesRemoveOuterBoundaryPointAt(hObject, index);
		}

		@Override
		protected int removeRangeNative(HNObject hObject, int index, int count) {
			// This override throws; outer points are removed one index at a time through
			// removeNative.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject hObject, int value) {
			return NEAttributesSetOuterBoundaryPointCapacity(hObject, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback collectionChanged) {
			return NEAttributesAddOuterBoundaryPointsCollectionChanged(hObject, collectionChanged);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback collectionChanged) {
			return NEAttributesRemoveOuterBoundaryPointsCollectionChanged(hObject, collectionChanged);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		/**
		 * Sets the same element and structure types as the inner collection, bound to the given
		 * owner.
		 */
		protected OuterBoundaryPointCollection(NEAttributes owner) {
			super(Point.class, NPointData.class, owner);
		}

		/**
		 * Returning true pairs with the outer collection-changed register and unregister overrides
		 * above.
		 */
		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

}
