/*
 * Wraps a native iris object in a Java class. Each getter or setter passes the held handle to a
 * JNA-bound native function and hands the returned status code to NResult.check; calls that return
 * an object wrap the handle they get back. The nested ObjectCollection gives read-only,
 * change-notifying access to the iris's NEAttributes entries through the same handle. The static
 * initializer binds the native functions and registers the type with NTypeMap, and the JVM runs it
 * before the class's first use, so before any native call.
 */
package com.pelnenor.biometrics;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NIris extends NBiometric {

	/**
	 * Each override maps one collection operation to the matching NIris native function on the
	 * owner's handle, and change notifications are supported.
	 */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NEAttributes> {

		/**
		 * Lets NTypes turn an NIris target into its objects collection; the cast throws
		 * ClassCastException for any other NObject.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			@Override
			public Object transform(NObject target) {
				return ((NIris) target).getObjects();
			}
		}

		protected ObjectCollection(NIris owner) {
			super(NEAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NIrisGetObject(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NIrisGetObjectCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NEAttributes> values, int valuesLength) {
			// Throws for the form that takes a caller-supplied array; the bulk read this
			// collection supports is the out-array form below, since supportsGetAllOut returns
			// true.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NIrisGetObjects(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NIrisAddObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NIrisRemoveObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue after a successful wrap passes ownership to the new wrapper, so the
			// finally block hands null to unref; if fromHandle throws, hValue is still set and the
			// finally block releases the handle.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Builds an iris in native code from an image and a template, using toHandle to get each
	 * argument's handle, and then wraps the result.
	 */
	public static NIris fromImageAndTemplate(NImage image, NERecord template) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisFromImageAndTemplate(toHandle(image), toHandle(template), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NIris value = fromHandle(hValue, NIris.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Created once per wrapper in the constructor and returned by getObjects, so repeated calls
	 * share one collection.
	 */
	private final ObjectCollection objects;

	/**
	 * hasOwnership is true only from the public constructor; the factory registered in the static
	 * block passes false for handles it wraps.
	 */
	private NIris(HNObject handle, boolean hasOwnership) {
		super(handle, hasOwnership);
		this.objects = new ObjectCollection(this);
	}

	public NIris() {
		this(create(), true);
	}

	public NImage getImage() {
		return getImage(true);
	}

	/**
	 * cache is passed to fromHandle as its third argument, and getImage() always uses true. As in
	 * nativeTypeOf, the handle is released here only if wrapping fails.
	 */
	public NImage getImage(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisGetImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, true, cache, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setImage(NImage value) {
		// A null image is sent as HNObject.NULL rather than dereferenced.
		NResult.check(NIrisSetImage(getHandle(), value == null ? HNObject.NULL : value.getHandle()));
	}

	public NEPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(NIrisGetPosition(getHandle(), rValue));
		return NEPosition.get(rValue.getValue());
	}

	public void setPosition(NEPosition value) {
		// A null value throws NullPointerException here, before any native call, and setImageType
		// behaves the same way.
		NResult.check(NIrisSetPosition(getHandle(), value.getValue()));
	}

	public NEImageType getImageType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NIrisGetImageType(getHandle(), rValue));
		return NEImageType.get(rValue.getValue());
	}

	public void setImageType(NEImageType value) {
		NResult.check(NIrisSetImageType(getHandle(), value.getValue()));
	}

	public ObjectCollection getObjects() {
		return objects;
	}

	static {
		// Binds this class's native methods to the library through JNA direct mapping, then
		// registers the type-of callback and a factory that wraps a handle without ownership.
		Native.register(NIris.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NIrisTypeOf(rhValue);
			}
		}, NIris.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NIris(handle, false);
			}
		},
		NImage.class, NEAttributes.class, NERecord.class);
	}

	private static native int NIrisAddObjectsCollectionChanged(HNObject handle, HNCallback callback);

	private static native int NIrisCreate(HNObjectByReference rhValue);

	private static native int NIrisFromImageAndTemplate(HNObject image, HNObject template, HNObjectByReference rhValue);

	private static native int NIrisGetImage(HNObject handle, HNObjectByReference rhValue);

	private static native int NIrisGetImageType(HNObject handle, IntByReference rValue);

	private static native int NIrisGetObject(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NIrisGetObjectCount(HNObject handle, IntByReference rValue);

	private static native int NIrisGetObjects(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NIrisGetPosition(HNObject handle, IntByReference rValue);

	private static native int NIrisRemoveObjectsCollectionChanged(HNObject handle, HNCallback callback);

	private static native int NIrisSetImage(HNObject handle, HNObject value);

	private static native int NIrisSetImageType(HNObject handle, int value);

	private static native int NIrisSetPosition(HNObject handle, int value);

	private static native int NIrisTypeOf(HNObjectByReference rhValue);
}
