/*
 * Wraps a native face object from the library registered in the static block, exposing its image
 * and a read-only collection of attribute objects. Each accessor calls a native function with the
 * handle from getHandle and checks the result code with NResult.check. Any handle it gets back is
 * wrapped with fromHandle, and released with unref if wrapping throws. The static block must run
 * before any native call, because it binds the native methods and registers the type so that
 * handles can be turned into NFace objects. The objects collection is built once per instance and
 * forwards every read and change subscription to the NFace native functions.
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

public final class NFace extends NBiometric {

	static {
		// Binds every native method declared in this class to the biometrics library, so the first
		// native call can link.
		Native.register(NFace.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type lookup and the handle factory for NFace, together with the
		// NImage, NLAttributes and NLTemplate classes this type refers to.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFaceTypeOf(rhValue);
			}
		}, NFace.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles reaching this factory are wrapped with claimHandle false, so the new
				// NFace takes over the reference it is given rather than adding one.
				return new NFace(handle, false);
			}
		}, NImage.class, NLAttributes.class, NLTemplate.class);
	}

	/**
	 * Returns a fresh native handle for the public constructor; a failing result code throws from
	 * NResult.check before the handle is read.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFaceCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFaceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// Unlike getImage, the cache argument here is fixed to true.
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
	 * Both arguments are passed as handles via toHandle, and the resulting face handle is wrapped
	 * as an NFace; if wrapping throws, the handle is released before the exception propagates.
	 */
	public static NFace fromImageAndAttributes(NImage image, NLAttributes attributes) {
		HNObjectByReference rhFace = new HNObjectByReference();
		NResult.check(NFaceFromImageAndAttributes(toHandle(image), toHandle(attributes), rhFace));
		HNObject hFace = rhFace.getValue();
		NFace face;
		try {
			face = fromHandle(hFace, NFace.class);
		} catch (Throwable e) {
			unref(hFace);
			throw e;
		}
		// The handle now belongs to the returned object
		hFace = null;
		unref(hFace);
		return face;
	}

	private static native int NFaceAddObjectsCollectionChanged(HNObject caller, HNCallback callback);

	private static native int NFaceCreate(HNObjectByReference rhValue);

	private static native int NFaceFromImageAndAttributes(HNObject hImage, HNObject hAttributes, HNObjectByReference rhFace);

	private static native int NFaceGetImage(HNObject caller, HNObjectByReference rhValue);

	private static native int NFaceGetObject(HNObject caller, int index, HNObjectByReference rhValue);

	private static native int NFaceGetObjectCount(HNObject caller, IntByReference rValue);

	private static native int NFaceGetObjects(HNObject caller, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NFaceRemoveObjectsCollectionChanged(HNObject caller, HNCallback callback);

	private static native int NFaceSetImage(HNObject caller, HNObject hValue);

	private static native int NFaceTypeOf(HNObjectByReference rhValue);

	/**
	 * Created once in the constructor, and getObjects returns this same instance, so all callers
	 * share one view of the native object list.
	 */
	private final ObjectCollection objects;

	/**
	 * The public constructor passes true with a fresh handle from create, while the registered
	 * handle factory passes false.
	 */
	private NFace(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);

		objects = new ObjectCollection(this);
	}

	public NFace() {
		this(create(), true);
	}

	public NImage getImage() {
		return getImage(true);
	}

	/**
	 * The cache flag is passed straight through to fromHandle; the no-argument overload uses true.
	 */
	public NImage getImage(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFaceGetImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NImage value;
		try {
			value = fromHandle(hValue, true, cache, NImage.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		// The handle now belongs to the returned object
		hValue = null;
		unref(hValue);
		return value;
	}

	public void setImage(NImage value) {
		// A null image is sent as HNObject.NULL, so passing null asks the native side to clear the
		// image instead of throwing here.
		NResult.check(NFaceSetImage(getHandle(), value == null ? HNObject.NULL : value.getHandle()));
	}

	public ObjectCollection getObjects() {
		return objects;
	}

	/**
	 * Read-only view over the face's NLAttributes objects, where each operation maps to one native
	 * call on the handle that the base class passes in.
	 */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NLAttributes> {

		protected ObjectCollection(NFace owner) {
			super(NLAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NFaceGetObject(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFaceGetObjectCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NLAttributes> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues,
				IntByReference rValueCount) {
			return NFaceGetObjects(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NFaceAddObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NFaceRemoveObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		private static final class ObjectToCollection implements NTypes.TargetTransform {

			@Override
			public Object transform(NObject target) {
				return ((NFace) target).getObjects();
			}
		}
	}
}
