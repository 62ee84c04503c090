/*
 * Wraps a native finger-view segment object from the biometrics library in a Java NObject,
 * exposing its finger position, quality and orientation plus an editable list of coordinate
 * points. Every accessor passes the object's handle to a JNA-registered native function and gives
 * the returned status code to NResult.check before reading any out-parameter. The static
 * initializer must run first: it binds the native functions and registers the type with NTypeMap
 * so native handles can be turned into instances. Coordinates are reached through a
 * CoordinateCollection created once per instance, whose overrides forward list operations to the
 * matching native coordinate functions.
 */
package com.pelnenor.biometrics.standards;

import android.graphics.Point;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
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

public final class FIRFingerViewSegment extends NObject {

	static {
		// Binds every private static native method below to the biometrics library by direct JNA
		// mapping; until this runs, none of them can be called.
		Native.register(FIRFingerViewSegment.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type query and a handle factory so generic code in NTypeMap can
		// build this class from a handle; BDIFTypes.class is passed along with them.
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FirFingerViewSegmentTypeOf(rhValue);
			}
		}, FIRFingerViewSegment.class, new FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				// The factory passes false for claimHandle, unlike the public constructor, which
				// claims the handle it creates.
				return new FIRFingerViewSegment(handle, false);
			}
		}, BDIFTypes.class);
	}

	/**
	 * Asks the native library for a new segment through an out-parameter; the handle is read only
	 * after the status code passes NResult.check.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewSegmentCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Returns the NType describing the native segment type; if wrapping the handle fails, the
	 * handle is unref'd before the error is rethrown so it is not leaked.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewSegmentTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		// The handle now belongs to the returned object
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * List view over the segment's coordinates that converts between android Point and NPointData;
	 * each override forwards one list operation to a native coordinate function on the given
	 * handle.
	 */
	public static final class CoordinateCollection extends NStructureCollection<Point, NPointData> {

		protected CoordinateCollection(FIRFingerViewSegment owner) {
			super(Point.class, NPointData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NPointData value) {
			return FIRFingerViewSegment.FirFingerViewSegmentGetCoordinate(handle, index, value);
		}

		/**
		 * Bulk read into a caller-supplied array throws; supportsGetAllOut returns true, and
		 * getAllOutNative supplies the native call that returns the array and its count instead.
		 */
		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Point, NPointData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return FirFingerViewSegmentGetCoordinates(handle, rarValues, rValueCount);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, NPointData value) {
			return FirFingerViewSegmentSetCoordinate(handle, index, value);
		}

		/**
		 * Plain add throws; supportsAddWithOutIndex returns true, and addWithOutIndexNative
		 * appends through the native call that also reports the new index.
		 */
		@Override
		protected int addNative(HNObject handle, NPointData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NPointData value, IntByReference rIndex) {
			return FirFingerViewSegmentAddCoordinate(handle, value, rIndex);
		}

		/**
		 * Index-based add maps to the native insert function rather than the append one.
		 */
		@Override
		protected int addNative(HNObject handle, int index, NPointData value) {
			return FirFingerViewSegmentInsertCoordinate(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FirFingerViewSegmentClearCoordinates(handle);
		}

		/**
		 * Change notification is reported as unsupported, and both the register and unregister
		 * methods below throw.
		 */
		@Override
		protected boolean supportsCollectionChanged() {
			return false;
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
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewSegmentGetCoordinateCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewSegmentGetCoordinateCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FirFingerViewSegmentRemoveCoordinateAt(handle, index);
		}

		/**
		 * Removing a range throws; points can be removed one index at a time through removeNative.
		 */
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FirFingerViewSegmentSetCoordinateCapacity(handle, value);
		}
	}

	/**
	 * Creates a new native segment and claims its handle, so this object owns it.
	 */
	public FIRFingerViewSegment() {
		this(create(), true);
	}

	private FIRFingerViewSegment(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		// The collection is created after super has stored the handle and gets this as owner;
		// getCoordinates returns this same instance.
		coordinates = new CoordinateCollection(this);
	}

	private static native int FirFingerViewSegmentTypeOf(HNObjectByReference rhValue);

	/**
	 * The cast throws ClassCastException if the owner held by the base class is not a
	 * FIRFingerView.
	 */
	@Override
	public final FIRFingerView getOwner() {
		return (FIRFingerView) super.getOwner();
	}

	private static native int FirFingerViewSegmentCreate(HNObjectByReference rhValue);

	private static native int FirFingerViewSegmentGetFingerPosition(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSegmentSetFingerPosition(HNObject handle, int value);

	/**
	 * Reads the position code as an int and maps it to an enum constant with BDIFFPPosition.get.
	 */
	public BDIFFPPosition getFingerPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewSegmentGetFingerPosition(getHandle(), rValue));
		return BDIFFPPosition.get(rValue.getValue());
	}

	/**
	 * Writes the enum's numeric value; a null argument throws NullPointerException before any
	 * native call.
	 */
	public void setFingerPosition(BDIFFPPosition value) {
		NResult.check(FirFingerViewSegmentSetFingerPosition(getHandle(), value.getValue()));
	}

	private static native int FirFingerViewSegmentGetFingerQuality(HNObject handle, ByteByReference rValue);

	private static native int FirFingerViewSegmentSetFingerQuality(HNObject handle, byte value);

	/**
	 * The native byte is returned as a signed Java byte, so a stored value of 200 reads back as
	 * -56; mask with 0xFF to get 0 to 255.
	 */
	public byte getFingerQuality() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FirFingerViewSegmentGetFingerQuality(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setFingerQuality(byte value) {
		NResult.check(FirFingerViewSegmentSetFingerQuality(getHandle(), value));
	}

	private static native int FirFingerViewSegmentGetFingerOrientation(HNObject handle, ByteByReference rValue);

	private static native int FirFingerViewSegmentSetFingerOrientation(HNObject handle, byte value);

	/**
	 * The same signed-byte rule as for quality applies to orientation.
	 */
	public byte getFingerOrientation() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FirFingerViewSegmentGetFingerOrientation(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setFingerOrientation(byte value) {
		NResult.check(FirFingerViewSegmentSetFingerOrientation(getHandle(), value));
	}

	private static native int FirFingerViewSegmentGetCoordinates(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int FirFingerViewSegmentGetCoordinate(HNObject handle, int index, NPointData value);

	private static native int FirFingerViewSegmentSetCoordinate(HNObject handle, int index, NPointData value);

	private static native int FirFingerViewSegmentAddCoordinate(HNObject handle, NPointData value, IntByReference rIndex);

	private static native int FirFingerViewSegmentInsertCoordinate(HNObject handle, int index, NPointData value);

	private static native int FirFingerViewSegmentClearCoordinates(HNObject handle);

	private static native int FirFingerViewSegmentGetCoordinateCapacity(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSegmentGetCoordinateCount(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSegmentRemoveCoordinateAt(HNObject handle, int index);

	private static native int FirFingerViewSegmentSetCoordinateCapacity(HNObject handle, int value);

	/**
	 * Set once in the private constructor and never reassigned in this class.
	 */
	private CoordinateCollection coordinates;

	public CoordinateCollection getCoordinates() {
		return coordinates;
	}

}
