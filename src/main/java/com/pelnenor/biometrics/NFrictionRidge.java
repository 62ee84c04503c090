/*
 * Wraps a native friction ridge biometric handle and exposes its image, its binarized image and a
 * read-only collection of attribute objects. Each image getter calls a native function with the
 * wrapper's handle, checks the result code, and wraps the returned handle with fromHandle,
 * releasing the handle only if wrapping throws. The static block binds the native methods and
 * registers the type with a factory for handles that come back from native calls. ObjectCollection
 * sends its size, item, bulk-read and change-notification calls to the native functions for the
 * owner's handle.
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

/**
 * Common base class of the friction ridge biometrics (finger, palm, toe). The objects collection
 * is created once per wrapper and reads its items from that handle.
 */
public class NFrictionRidge extends NBiometric {

	public static final class ObjectCollection extends NObjectReadOnlyCollection<NFAttributes> {

		/**
		 * The cast in transform means any target that is not an NFrictionRidge throws
		 * ClassCastException.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			@Override
			public Object transform(NObject target) {
				// Maps an owning friction ridge to its objects collection.
				return ((NFrictionRidge) target).getObjects();
			}
		}

		/**
		 * The owner's handle is what each native call below receives as its handle argument.
		 */
		protected ObjectCollection(NFrictionRidge owner) {
			super(NFAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NFrictionRidgeGetObject(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFrictionRidgeGetObjectCount(handle, rValue);
		}

		/**
		 * Filling a caller-supplied array is not offered and throws if called. supportsGetAllOut
		 * returns true, and bulk reads go through getAllOutNative, which returns a native array
		 * and its count.
		 */
		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NFAttributes> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NFrictionRidgeGetObjects(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NFrictionRidgeAddObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NFrictionRidgeRemoveObjectsCollectionChanged(hObject, hCallback);
		}

		/**
		 * Returning true lets listeners be added and removed through the two native functions
		 * above.
		 */
		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		/**
		 * A new transform is created on each call. It holds no state, so every instance behaves
		 * the same.
		 */
		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * The type handle is owned by the returned NType once fromHandle succeeds.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFrictionRidgeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			unref(hValue);
		}
	}

	private final ObjectCollection objects;

	/**
	 * Package-private, so only subclasses in this package and the type-map factory build wrappers.
	 * The collection is built after super has set the handle, and getObjects always returns this
	 * same instance.
	 */
	NFrictionRidge(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		this.objects = new ObjectCollection(this);
	}

	/**
	 * Reads the source image of the biometric. The result is wrapped as NImage, and the local is
	 * cleared so the finally block does not release a handle the image now holds.
	 */
	public NImage getImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFrictionRidgeGetImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, true, true, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The binarized (ridges only) image made from the image during extraction, or null.
	 */
	public NImage getBinarizedImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFrictionRidgeGetBinarizedImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, true, true, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public ObjectCollection getObjects() {
		return objects;
	}

	static {
		// Binding must come before the type callback below, which calls NFrictionRidgeTypeOf.
		Native.register(NFrictionRidge.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFrictionRidgeTypeOf(rhValue);
			}
		}, NFrictionRidge.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Passing false means wrappers built from the type map do not claim the handle
				// they are given.
				return new NFrictionRidge(handle, false);
			}
		},
		NImage.class, NFAttributes.class, NFRecord.class, NFinger.class, NPalm.class, NToe.class);
	}

	private static native int NFrictionRidgeAddObjectsCollectionChanged(HNObject handle, HNCallback callback);

	private static native int NFrictionRidgeGetBinarizedImage(HNObject handle, HNObjectByReference rhValue);

	private static native int NFrictionRidgeGetImage(HNObject handle, HNObjectByReference rhValue);

	private static native int NFrictionRidgeGetObject(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NFrictionRidgeGetObjectCount(HNObject handle, IntByReference rValue);

	private static native int NFrictionRidgeGetObjects(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NFrictionRidgeRemoveObjectsCollectionChanged(HNObject handle, HNCallback callback);

	private static native int NFrictionRidgeTypeOf(HNObjectByReference rhValue);
}
