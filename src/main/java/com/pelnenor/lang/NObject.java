package com.pelnenor.lang;

import com.pelnenor.event.ChangeEvent;
import com.pelnenor.event.ChangeListener;
import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.event.NChangeListener;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;

/**
 * Base class for all objects that originate in the native layer.
 */
public class NObject extends NAbstractDisposable {

	/**
	 * Calling this empty static method forces class initialization. That runs the static block,
	 * which registers the natives and the type map entries.
	 */
	static void ensureRegistered() {
	}

	public static final int FLAG_REF_RET = 0x00000010;

	/* The handle is owned by this instance. */
	private static final int STATE_OWNS_HANDLE = 1;
	/* The native handle has not been released yet. */
	private static final int STATE_NATIVE_ALLOCATED = 2;
	/* The reference to this instance was added to the objectMap. */
	private static final int STATE_REGISTERED = 4;
	/* No flags have been set. */
	private static final int STATE_NONE = 0;

	/**
	 * The generic interface callback passed to native methods.
	 */
	public interface NObjectCallback extends NCallback {

		int invoke(HNObject hObject, Pointer pParam);
	}

	/**
	 * The property changed callback interface passed to native methods.
	 *
	 */
	protected interface NObjectPropertyChangedCallback extends NCallback {

		int invoke(HNObject hObject, HNString hPropertyName, Pointer pParam);
	}

	/**
	 * Interface used to create an NObject instance.
	 *
	 */
	public interface FromHandle {
		public NObject fromHandle(HNObject handle);
	}

	/**
	 * The callback corresponding to the generic {@link ChangeListener}.
	 */
	protected static final NObjectCallback stateChangedCallback = new NObjectCallback() {

		@Override
		public int invoke(HNObject hObject, Pointer pParam) {
			// Every failure, including a bad cast of the parameter or listener, is turned into a
			// native error code. No Java exception escapes into the native caller, and 0 reports
			// success.
			try {
				NTypes.CallbackParam callbackParam = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				ChangeListener listener = (ChangeListener) callbackParam.getListener();
				NObject target = (NObject) callbackParam.getTarget(hObject, NObject.class);
				listener.stateChanged(new ChangeEvent(target));
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	/**
	 * The callback corresponding to the generic {@link NChangeListener}.
	 */
	protected static final NObjectCallback changingCallback = new NObjectCallback() {

		@Override
		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				NTypes.CallbackParam callbackParam = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				((NChangeListener) callbackParam.getListener()).changing(new EventObject(callbackParam
						.getTarget(hObject, NObject.class)));
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	/**
	 * The callback corresponding to the generic {@link NChangeListener}.
	 */
	protected static final NObjectCallback changedCallback = new NObjectCallback() {

		@Override
		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				NTypes.CallbackParam callbackParam = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				((NChangeListener) callbackParam.getListener()).changed(new EventObject(callbackParam
						.getTarget(hObject, NObject.class)));
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	/**
	 * The {@link PropertyChangeListener} callback.
	 */
	protected static final NObjectPropertyChangedCallback propertyChangedCallback = new NObjectPropertyChangedCallback() {

		@Override
		public int invoke(HNObject hObject, HNString hPropertyName, Pointer pParam) {
			try {
				NTypes.CallbackParam callbackParam = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				PropertyChangeListener listener = (PropertyChangeListener) callbackParam.getListener();
				// Native code reports only the property name, so the old and new values are always
				// null.
				PropertyChangeEvent changeEvent = new PropertyChangeEvent(callbackParam.getTarget(hObject, NObject.class),
						NTypes.toString(hPropertyName), null, null);
				listener.propertyChange(changeEvent);
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}

	};

	static {
		// Binds the native methods below to the core library. This has to happen before any of
		// them is called.
		Native.register(NObject.class, NCore.NATIVE_LIBRARY);
		// Maps the native NObject type to this class, with a factory that wraps handles without
		// claiming them. fromHandleInternal then marks the wrapper as owner.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NObjectTypeOf(rhValue);
			}

		}, NObject.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NObject(handle, false);
			}

		});
		// The listener interfaces are mapped to the static callbacks, so NTypes can find which
		// callback serves a given listener class.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NObjectCallbackTypeOf(rhValue);
			}

		}, ChangeListener.class, stateChangedCallback);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NObjectPropertyChangedCallbackTypeOf(rhValue);
			}

		}, PropertyChangeListener.class, propertyChangedCallback);
	}

	/**
	 * Returns the native type declared for the {@link ChangeListener} listener's callback.
	 *
	 * @return The native type declared for the {@link ChangeListener} listener's callback.
	 */
	public static NType nObjectCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectCallbackTypeOf(rhValue));

		// The native call hands back a referenced handle, which fromHandle takes over. If wrapping
		// throws, the reference is released here so it does not leak.
		final HNObject hValue = rhValue.getValue();
		try {
			return fromHandle(hValue, true, true, NType.class);
		} catch (Throwable t) {
			unref(hValue);
			throw t;
		}
	}

	/**
	 * Returns the native type declared for the {@link PropertyChangeListener} listener's callback.
	 *
	 * @return The native type declared for {@link PropertyChangeListener}'s callback.
	 */
	public static NType nObjectPropertyChangedCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectPropertyChangedCallbackTypeOf(rhValue));

		final HNObject hValue = rhValue.getValue();
		try {
			return fromHandle(hValue, true, true, NType.class);
		} catch (Throwable t) {
			unref(hValue);
			throw t;
		}
	}

	/**
	 * Returns the native type of the {@link NObject} class.
	 *
	 * @return The {@link NType} instance for the {@link NObject} class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectTypeOf(rhValue));

		final HNObject hValue = rhValue.getValue();
		try {
			return fromHandle(hValue, true, true, NType.class);
		} catch (Throwable t) {
			unref(hValue);
			throw t;
		}
	}

	/**
	 * Creates a wrapper for the specified handle. The wrapper takes ownership of the handle and
	 * is not registered in the unique object cache.
	 *
	 * @param handle     The new unmanaged memory object handle.
	 * @param cls        The Java class type of the created object.
	 * @param <T> The Java type of the created object.
	 *
	 * @return An instance of the specified type containing the specified handle or {@code null} if
	 *		the handle is null.
	 */
	public static <T extends NObject> T fromHandle(final HNObject handle, final Class<T> cls) {
		// Ownership of the handle passes to the new wrapper, and the cache is not used.
		return fromHandle(handle, true, false, cls);
	}

	/**
	 * Builds or reuses the wrapper for a handle. A new wrapper always ends up holding exactly one
	 * native reference: when the caller does not pass ownership, one is added here with ref. The
	 * wrapper is then marked as owning its handle either way.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends NObject> T fromHandleInternal(final HNObject handle, final boolean ownsHandle, final boolean cache, final Class<T> cls, T result) {
		if (result == null) {
			PointerByReference rhType = new PointerByReference();
			NResult.check(NObjectGetType(handle, rhType));
			final Pointer hType = rhType.getValue();
			try {
				// The wrapper factory is chosen by the handle's native type together with the
				// requested class. With no registration for that pair, an IllegalStateException is
				// thrown.
				NObjectReg reg = (NObjectReg) NTypeMap.get(hType, cls);
				if (reg == null) {
					throw new IllegalStateException(
							"No types are registered yet for the specified handle type");
				}
				// cls.cast throws ClassCastException if the registered factory builds an object
				// that is not of the requested class.
				result = (T) cls.cast(reg.getFromHandle().fromHandle(handle));
				if (!ownsHandle) {
					NObject.ref(handle);
				}
				((NObject) result).state |= STATE_OWNS_HANDLE;
				if (cache) {
					// The cache holds the wrapper's own weakThis, so dispose can later tell
					// whether the map entry still belongs to this wrapper.
					objectMap.put(handle.getPointer(), ((NObject) result).weakThis);
					((NObject) result).state |= STATE_REGISTERED;
				}
			} finally {
				// The type handle from NObjectGetType is always released, whether wrapping
				// succeeds or throws.
				NResult.check(NObjectUnref(hType));
			}
		} else {
			/* Object already instantiated. Just decrease the reference count. */
			if (ownsHandle) {
				NObject.unref(handle);
			}
		}
		return result;
	}

	/**
	 * Tries to find a matching handle in the unique object cache and returns the corresponding
	 * wrapper (the lookup only succeeds if the {@link NObject} instance is still alive and not yet
	 * garbage collected). If no live {@link NObject} is found in the cache, a new one is created
	 * and, when caching is requested, registered in the unique object cache for future lookups.
	 * The ownsHandle argument specifies whether the reference on the native type should be
	 * incremented inside this method.
	 *
	 * @param handle     The new unmanaged memory object handle.
	 * @param ownsHandle {@code true} if the new object will store the native handle.
	 * @param cache		Indicates whether the unique object cache should be used.
	 * @param cls        The Java class type of the created object.
	 * @param <T> The Java type of the created object.
	 *
	 * @return An instance of the specified type containing the specified handle or {@code null} if
	 *		the handle is null.
	 */
	public static <T extends NObject> T fromHandle(final HNObject handle, final boolean ownsHandle, final boolean cache, final Class<T> cls) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}

		// A null handle yields null. Nothing is referenced or released in that case.
		if (HNObject.NULL.equals(handle)) {
			return null;
		}

		T result = null;

		// Lookup and creation run under the objectMap lock. Two threads wrapping the same pointer
		// therefore get the same wrapper rather than two cached ones.
		if (cache) {
			synchronized (objectMap) {
				// The map holds weak references. A wrapper that was already garbage collected
				// yields null, and a new one is then created and replaces the stale entry.
				WeakReference<NObject> objRef = objectMap.get(handle.getPointer());
				if (objRef != null) {
					// Throws ClassCastException if the handle is cached under a wrapper of another
					// class.
					result = cls.cast(objRef.get());
				}
				return fromHandleInternal(handle, ownsHandle, cache, cls, result);
			}
		} else {
			return fromHandleInternal(handle, ownsHandle, cache, cls, result);
		}
	}

	/**
	 * Calls {@link #dispose()} method on all the given objects.
	 *
	 * @param objects An array of objects to be disposed.
	 * @param <E> The type of the objects.
	 */
	public static <E extends NObject> void disposeArray(E[] objects) {
		// A null array is treated as empty. Null elements are skipped.
		final int length = objects == null ? 0 : objects.length;
		for (int i = 0; i < length; i++) {
			if (objects[i] != null) {
				objects[i].dispose();
			}
		}
	}

	/**
	 * Adds one native reference. A null handle is not filtered here, unlike in unref.
	 */
	public static void ref(final HNObject handle) {
		NResult.check(NObjectRef(handle.getPointer()));
	}

	/**
	 * A null handle is ignored, so callers can pass a handle that may be missing.
	 */
	public static void unref(final HNObject handle) {
		if (!HNObject.NULL.equals(handle)) {
			NResult.check(NObjectUnref(handle.getPointer()));
		}
	}

	/**
	 * Decrements the reference count of each object in the provided array.
	 *
	 * @param arhObjects A pointer to the array of object handles.
	 * @param objectCount The number of elements in the array.
	 */
	public static void unrefElements(final Pointer arhObjects, final int objectCount) {
		NResult.check(NObjectUnrefElements(arhObjects, objectCount));
	}

	/**
	 * Decrements the reference count of all elements held by dimensionless array of object handles
	 * and deallocates the array.
	 *
	 * @param arhObjects A pointer to the array of object handles.
	 * @param objectCount The number of elements in the array.
	 */
	public static void unrefArray(final Pointer arhObjects, final int objectCount) {
		NResult.check(NObjectUnrefArray(arhObjects, objectCount));
	}

	/**
	 * Returns the native object associated with the provided {@link NObject}, or {@code null} if
	 * <b>obj</b> is {@code null}.
	 *
	 * @param obj The NObject instance.
	 *
	 * @return The native object associated with the <b>obj</b>, or {@code null} if <b>obj</b> is
	 * 		{@code null}.
	 */
	public static HNObject toHandle(final NObject obj) {
		// Goes through getHandle, so a disposed object throws instead of returning a stale handle.
		return obj == null ? null : obj.getHandle();
	}

	/**
	 * Returns a {@link NObject} instance that contains a value of the primitive or {@link NType}
	 * object.
	 *
	 * @param obj The object to be converted to {@link NObject}.
	 *
	 * @return A {@link NObject} instance that contains a value of the primitive or {@link NType}
	 * 		object.
	 */
	public static NObject fromObject(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof NObject) {
			return (NObject) obj;
		}
		return NValue.fromObject(obj);
	}

	/**
	 * Returns a Java, {@link NType}, or {@link NValue} object associated with the provided
	 * {@link NObject}, or {@code null} if <b>obj</b> is {@code null}.
	 *
	 * @param obj The NObject instance.
	 *
	 * @return A Java, {@link NType}, or {@link NValue} object associated with the <b>obj</b>, or
	 * 		{@code null} if <b>obj</b> is {@code null}.
	 */
	public static Object toObject(NObject obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof NValue) {
			return ((NValue) obj).toObject();
		}
		return obj;
	}

	/**
	 * Copies properties from the source {@link NObject} to the destination {@link NObject}.
	 *
	 * @param srcObj the source object.
	 * @param dstObj the destination object.
	 */
	public static void copyProperties(NObject srcObj, NObject dstObj) {
		if (srcObj == null) {
			throw new IllegalArgumentException("srcObj");
		}
		if (dstObj == null) {
			throw new IllegalArgumentException("dstObj");
		}
		// The native call takes the destination first and the source second.
		NResult.check(NObjectCopyProperties(dstObj.getHandle(), srcObj.getHandle()));
	}

	public static <E extends NObject> void saveMany(E[] objects, NStream stream) throws IOException {
		saveMany(objects, stream, 0);
	}

	public static <E extends NObject> void saveMany(final E[] objects, final NStream stream, final int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		// The Java array is copied into a native handle array. It is disposed in finally on every
		// path.
		final NObjectArray<NObject> objectArray = new NObjectArray<NObject>(NObject.class, objects);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(
					NObjectSaveManyToStream(objectArray, objectArray.length(), stream.getHandle(), flags))));
		} finally {
			objectArray.dispose();
		}
	}

	public static <E extends NObject> NBuffer saveMany(E[] objects) {
		return saveMany(objects, 0);
	}

	public static <E extends NObject> NBuffer saveMany(final E[] objects, final int flags) {
		final NObjectArray<NObject> objectArray = new NObjectArray<NObject>(NObject.class, objects);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectSaveManyToMemoryN(objectArray, objectArray.length(), (flags), rhValue));

			final HNObject hValue = rhValue.getValue();
			try {
				return fromHandle(hValue, NBuffer.class);
			} catch (Throwable t) {
				unref(hValue);
				throw t;
			}
		} finally {
			objectArray.dispose();
		}
	}

	public static <E extends NObject> int getSizeMany(E[] objects) {
		return getSizeMany(objects, 0);
	}

	public static <E extends NObject> int getSizeMany(final E[] objects, final int flags) {
		final NObjectArray<NObject> objectArray = new NObjectArray<NObject>(NObject.class, objects);
		try {
			NativeSizeByReference rValue = new NativeSizeByReference();
			NResult.check(NObjectGetSizeMany(objectArray, objectArray.length(), (flags), rValue));

			long value = rValue.getValue().longValue();
			// The native size is rejected unless it fits a non-negative int.
			if (value < 0 || value > Integer.MAX_VALUE) {
				throw new ArithmeticException();
			}
			return (int) value;
		} finally {
			objectArray.dispose();
		}
	}

	public static <E extends NObject> int saveMany(E[] objects, ByteBuffer buffer) {
		return saveMany(objects, buffer, 0);
	}

	public static <E extends NObject> int saveMany(final E[] objects, final ByteBuffer buffer, final int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		final NObjectArray<NObject> objectArray = new NObjectArray<NObject>(NObject.class, objects);
		try {
			NativeSizeByReference rSize = new NativeSizeByReference();
			NResult.check(NObjectSaveManyToMemoryDst(objectArray, objectArray.length(), buffer, new NativeSize(buffer.remaining()), (flags),
					rSize));

			// The ByteBuffer's position moves past the written bytes. For example, position 10
			// with 25 bytes written becomes 35.
			int size = rSize.getValue().intValue();
			((Buffer) buffer).position(buffer.position() + size);
			return size;
		} finally {
			objectArray.dispose();
		}
	}

	public static <E extends NObject> int saveMany(E[] objects, NBuffer buffer) {
		return saveMany(objects, buffer, 0);
	}

	public static <E extends NObject> int saveMany(final E[] objects, final NBuffer buffer, final int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		final NObjectArray<NObject> objectArray = new NObjectArray<NObject>(NObject.class, objects);
		try {
			NativeSizeByReference rSize = new NativeSizeByReference();
			NResult.check(NObjectSaveManyToMemoryDstN(objectArray, objectArray.length(), buffer.getHandle(), (flags), rSize));

			return rSize.getValue().intValue();
		} finally {
			objectArray.dispose();
		}
	}

	/**
	 * Cache from native pointer to wrapper. Every read and write synchronizes on this map. The
	 * values are weak, so the cache alone never keeps a wrapper alive.
	 */
	static final HashMap<Pointer, WeakReference<NObject>> objectMap = new HashMap<Pointer, WeakReference<NObject>>();

	private volatile HNObject handle;
	/**
	 * Bit set of the STATE_* flags. It is only changed under the objectMap lock when
	 * STATE_REGISTERED is involved.
	 */
	private int state;
	private WeakReference<NObject> weakThis;

	/**
	 * With claimHandle false the wrapper does not release the handle on dispose unless
	 * claimHandle() is called later. A null handle is rejected with NullPointerException.
	 */
	protected NObject(final HNObject handle, final boolean claimHandle) {
		if (HNObject.NULL.equals(handle)) {
			throw new NullPointerException("handle");
		}

		this.handle = handle;
		this.state = (claimHandle ? STATE_OWNS_HANDLE : STATE_NONE) | STATE_NATIVE_ALLOCATED;
		this.weakThis = new WeakReference<NObject>(this);
	}

	boolean isRegistered() {
		return (state & STATE_REGISTERED) == STATE_REGISTERED;
	}

	WeakReference<NObject> getWeakThis() {
		return weakThis;
	}

	/**
	 * Ownership can be taken only once. A second call throws IllegalStateException.
	 */
	protected void claimHandle() {
		if ((state & STATE_OWNS_HANDLE) == STATE_OWNS_HANDLE) {
			throw new IllegalStateException("The NObject already owns its handle");
		}
		state |= STATE_OWNS_HANDLE;
	}

	@Override
	protected void dispose(boolean disposing) {
		if ((state & STATE_REGISTERED) == STATE_REGISTERED) {
			synchronized (objectMap) {
				state &= ~STATE_REGISTERED;
				// The entry is removed only if it still points to this wrapper. If a newer wrapper
				// has replaced it for the same pointer, that entry is left alone.
				if (objectMap.get(handle.getPointer()) == weakThis) {
					objectMap.remove(handle.getPointer());
				}
			}
		}
		if ((state & STATE_NATIVE_ALLOCATED) == STATE_NATIVE_ALLOCATED) {
			// The flag is cleared before the unref. A repeated dispose therefore never releases
			// the native reference twice.
			state &= ~STATE_NATIVE_ALLOCATED;
			// A wrapper built with claimHandle false releases nothing, because the reference
			// belongs to someone else.
			if (!HNObject.NULL.equals(handle) && (state & STATE_OWNS_HANDLE) == STATE_OWNS_HANDLE) {
				NResult.check(NObjectUnref(handle.getPointer()));
			}
		}
		weakThis = null;
	}

	public final NType getNativeType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectGetType(getHandle(), rhValue));

		final HNObject hValue = rhValue.getValue();
		try {
			// The type wrapper is cached, so repeated calls for one native type can return the
			// same NType.
			return fromHandle(hValue, true, true, NType.class);
		} catch (Throwable t) {
			unref(hValue);
			throw t;
		}
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(NObjectClone(getHandle(), rhObject));

		final HNObject hObject = rhObject.getValue();
		boolean thrown = false;
		final NObject object;
		try {
			// The clone is wrapped as owning and is not entered in the cache.
			object = fromHandle(hObject, NObject.class);
		} catch (Throwable t) {
			thrown = true;
			if (thrown) {
				unref(hObject);
			}
			throw t;
		}
		if (object == null) {
			unref(hObject);
		}
		return object;
	}

	/**
	 * Resets this object.
	 */
	public final void reset() {
		NResult.check(NObjectReset(getHandle()));
	}

	/**
	 * Retrieves the value of the named property in this object.
	 *
	 * @param name the name of the property.
	 *
	 * @return The property value.
	 */
	public Object getProperty(final String name) {
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectGetPropertyN(getHandle(), hName.getHandle(), rhValue));
			// Once wrapped, the handle is set to null so the finally below does not release a
			// reference the wrapper now owns. That unref only acts when fromHandle threw before
			// taking the handle.
			HNObject hValue = rhValue.getValue();
			try {
				final NValue nValue = fromHandle(hValue, NValue.class);
				// The wrapper now owns the handle
				hValue = null;
				try {
					return NValue.toObject(nValue);
				} finally {
					if (nValue != null) {
						// The temporary NValue is disposed after its value has been converted to a
						// Java object.
						nValue.dispose();
					}
				}
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Returns the value of the named property as the specified type.
	 *
	 * @param name The name of the property.
	 * @param cls The Java class type that should be returned by this method.
	 * @param <E> The Java type that should be returned by this method.
	 *
	 * @return The value of the named property.
	 */
	@SuppressWarnings("unchecked")
	public <E> E getProperty(final String name, final Class<E> cls) {
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectGetPropertyN(getHandle(), hName.getHandle(), rhValue));
			// Same ownership handoff as in getProperty(String). Here the value is converted to the
			// requested class.
			HNObject hValue = rhValue.getValue();
			try {
				final NValue nValue = fromHandle(hValue, NValue.class);
				// The wrapper now owns the handle
				hValue = null;
				try {
					return (E) nValue.toClass(cls);
				} finally {
					if (nValue != null) {
						nValue.dispose();
					}
				}
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Set the named property in the object to the given value.
	 *
	 * @param name The name of the property.
	 * @param value The new value.
	 */
	public void setProperty(final String name, Object value) {
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			// The temporary NValue exists only for the native call and is disposed right after it.
			final NValue nValue = NValue.fromObject(value);
			try {
				NResult.check(NObjectSetPropertyN(getHandle(), hName.getHandle(), NObject.toHandle(nValue)));
			} finally {
				if (nValue != null) {
					nValue.dispose();
				}
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Set the named property in the object to the given value.
	 *
	 * @param name The name of the property.
	 * @param cls The Java class type that is associated with the {@code value}.
	 * @param value The new value.
	 * @param <E> The Java type that is associated with the {@code value}.
	 */
	public <E> void setProperty(final String name, final Class<E> cls, E value) {
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			final NValue nValue = NValue.fromClass(cls, value);
			try {
				NResult.check(NObjectSetPropertyN(getHandle(), hName.getHandle(), NObject.toHandle(nValue)));
			} finally {
				if (nValue != null) {
					nValue.dispose();
				}
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Resets the property with the given name.
	 *
	 * @param name The name of the property.
	 */
	public void resetProperty(String name) {
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.check(NObjectResetPropertyN(getHandle(), hName.getHandle()));
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Saves the object to {@link NBuffer}.
	 *
	 * @return The {@link NBuffer} that contains a serialized object.
	 */
	public final NBuffer save() {
		return save(0);
	}

	/**
	 * Saves the object to {@link NBuffer} with optional flags.
	 *
	 * @param flags The flags used to specify serialization details.
	 *
	 * @return The {@link NBuffer} that contains a serialized object.
	 */
	public final NBuffer save(final int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectSaveToMemoryN(getHandle(), (flags), rhValue));

		final HNObject hValue = rhValue.getValue();
		try {
			return fromHandle(hValue, NBuffer.class);
		} catch (Throwable t) {
			unref(hValue);
			throw t;
		}
	}

	/**
	 * Saves the object to the given {@link NStream}.
	 *
	 * @param stream The {@link NStream} object to saved this object to.
	 * @throws IOException If an I/O error occurs.
	 */
	public final void save(NStream stream) throws IOException {
		save(stream, 0);
	}

	/**
	 * Saves the object to the given {@link NStream} with optional flags.
	 *
	 * @param stream The {@link NStream} object to saved this object to.
	 * @param flags The flags used to specify serialization details.
	 *
	 * @throws IOException If an I/O error occurs.
	 */
	public final void save(NStream stream, final int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NObjectSaveToStream(getHandle(), stream.getHandle(), flags))));
	}

	/**
	 * Returns the size of the serialized object.
	 *
	 * @return The size of the serialized object.
	 */
	public final int getSize() {
		return getSize(0);
	}

	/**
	 * Returns the size of the serialized object with optional flags.
	 *
	 * @param flags The flags used to specify serialization details.
	 *
	 * @return The size of the serialized object.
	 */
	public final int getSize(final int flags) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NObjectGetSize(getHandle(), (flags), rValue));
		long value = rValue.getValue().longValue();
		// A size above Integer.MAX_VALUE (2147483647) throws ArithmeticException rather than
		// wrapping around to a negative int.
		if (value < 0 || value > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		return (int) value;
	}

	/**
	 * Saves the object to the given memory {@link ByteBuffer}.
	 *
	 * @param buffer The Java memory buffer to write the data to.
	 * @return The number of bytes written to the buffer.
	 */
	public final int save(ByteBuffer buffer) {
		return save(buffer, 0);
	}

	/**
	 * Saves the object to the given memory {@link ByteBuffer} with optional flags.
	 *
	 * @param buffer The Java memory buffer to write the data to.
	 * @param flags The flags used to specify serialization details.
	 *
	 * @return The number of bytes written to the buffer.
	 */
	public final int save(final ByteBuffer buffer, final int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		final NativeSizeByReference rSize = new NativeSizeByReference();
		// The position is moved in finally, by whatever size rSize holds once the native call
		// returns.
		try {
			NResult.check(NObjectSaveToMemoryDst(getHandle(), buffer, new NativeSize(buffer.remaining()), (flags), rSize));
			return rSize.getValue().intValue();
		} finally {
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Saves the object to the given {@link NBuffer}.
	 *
	 * @param buffer The {@link NBuffer} instance to be filled with the object data.
	 *
	 * @return The number of bytes written to the buffer.
	 */
	public final int save(final NBuffer buffer) {
		return save(buffer, 0);
	}

	/**
	 * Saves the object to the given {@link NBuffer} with optional flags.
	 *
	 * @param buffer The {@link NBuffer} instance to be filled with the object data.
	 * @param flags The flags used to specify serialization details.
	 *
	 * @return The number of bytes written to the buffer.
	 */
	public final int save(final NBuffer buffer, final int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NObjectSaveToMemoryDstN(getHandle(), buffer.getHandle(), (flags), rSize));
		return rSize.getValue().intValue();
	}

	/**
	 * Stores the properties of this object in the provided {@link NPropertyBag}.
	 *
	 * @param properties The {@link NPropertyBag} to store the properties.
	 */
	public void captureProperties(NPropertyBag properties) {
		if (properties == null) {
			throw new NullPointerException("properties");
		} else {
			NResult.check(NObjectCaptureProperties(getHandle(), properties.getHandle()));
		}
	}

	/**
	 * Invokes a method of this object.
	 *
	 * @param name the name of the method.
	 * @param parameters the parameters that should be passed to the method.
	 *
	 * @return The result of the method's execution.
	 */
	public Object invoke(final String name, final Object[] parameters) {
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			final ObjectArray parameterArray = new ObjectArray(parameters);
			try {
				HNObjectByReference rhResult = new HNObjectByReference();
				NResult.check(NObjectInvokeN(getHandle(), hName.getHandle(),
						parameterArray, parameterArray.length(), rhResult));
				// Same handoff as in getProperty: once wrapped, the result handle is cleared so
				// only the wrapper releases it.
				HNObject hResult = rhResult.getValue();
				try {
					final NValue result = fromHandle(hResult, NValue.class);
					// The wrapper now owns the handle
					hResult = null;
					try {
						return NValue.toObject(result);
					} finally {
						if (result != null) {
							result.dispose();
						}
					}
				} finally {
					unref(hResult);
				}
			} finally {
				parameterArray.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Invokes a method of this object.
	 *
	 * @param name the name of the method.
	 * @param parameters the parameters that should be passed to the method.
	 *
	 * @return The result of the method's execution.
	 */
	public Object invoke(final String name, final NPropertyBag parameters) {
		if (parameters == null) {
			throw new NullPointerException("parameters");
		}
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhResult = new HNObjectByReference();
			NResult.check(NObjectInvokeWithPropertyBagN(getHandle(), hName.getHandle(),
					parameters.getHandle(), rhResult));
			HNObject hResult = rhResult.getValue();
			try {
				final NValue result = fromHandle(hResult, NValue.class);
				// The wrapper now owns the handle
				hResult = null;
				try {
					return NValue.toObject(result);
				} finally {
					if (result != null) {
						result.dispose();
					}
				}
			} finally {
				unref(hResult);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Invokes a method of this object.
	 *
	 * @param name the name of the method.
	 * @param parameters the parameters that should be passed to the method.
	 *
	 * @return The result of the method's execution.
	 */
	public Object invoke(final String name, final String parameters) {
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			final NStringWrapper hParameters = new NStringWrapper(parameters);
			try {
				HNObjectByReference rhResult = new HNObjectByReference();
				NResult.check(NObjectInvokeWithStringN(getHandle(), hName.getHandle(),
						hParameters.getHandle(), rhResult));
				HNObject hResult = rhResult.getValue();
				try {
					final NValue result = fromHandle(hResult, NValue.class);
					// The wrapper now owns the handle
					hResult = null;
					try {
						return NValue.toObject(result);
					} finally {
						if (result != null) {
							result.dispose();
						}
					}
				} finally {
					unref(hResult);
				}
			} finally {
				hParameters.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Adds the event handler to this object.
	 *
	 * @param name the name of the event.
	 * @param listener the event handler.
	 */
	public void addListener(final String name, EventListener listener) {
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			final NValue nValue = NValue.fromListener(listener, this);
			try {
				NResult.check(NObjectAddHandlerN(getHandle(), hName.getHandle(),
						NObject.toHandle(nValue)));
			} finally {
				nValue.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Removes the event handler from this object.
	 *
	 * @param name the name of the event.
	 * @param listener the event handler.
	 */
	public void removeListener(final String name, EventListener listener) {
		final NStringWrapper hName = new NStringWrapper(name);
		try {
			final NValue nValue = NValue.fromListener(listener, this);
			try {
				NResult.check(NObjectRemoveHandlerN(getHandle(), hName.getHandle(),
						NObject.toHandle(nValue)));
			} finally {
				nValue.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	@Override
	public final boolean isDisposed() {
		// A null handle also counts as disposed.
		if (super.isDisposed() || handle == null) {
			return true;
		}
		return false;
	}

	public final HNObject getHandle() {
		// check() makes every native call routed through getHandle fail on a disposed object.
		check();
		return handle;
	}

	/**
	 * Gets the object that contains the current object; or <code>null</code>, if the current object
	 * does not have an owner.
	 *
	 * @return The owner object.
	 */
	public NObject getOwner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectGetOwnerEx(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();

		try {
			// The owner is wrapped as owning but not cached. A native null, when there is no
			// owner, yields null.
			return NObject.fromHandle(hValue, true, false, NObject.class);
		} catch (Throwable t) {
			unref(hValue);
			throw t;
		}
	}

	/**
	 * Returns the flags of this instance.
	 *
	 * @return the flags set on this instance.
	 */
	public int getFlags() {
		IntByReference rValue = new IntByReference();
		NResult.check(NObjectGetFlags(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets the flags of this instance.
	 *
	 * @param value the flags to be set on this instance.
	 */
	public void setFlags(final int value) {
		NResult.check(NObjectSetFlags(getHandle(), value));
	}

	@Override
	public int hashCode() {
		// Hash codes and equality both come from the native object, so two wrappers of equal
		// native objects compare equal. Both throw once this wrapper is disposed.
		IntByReference rValue = new IntByReference();
		NResult.check(NObjectGetHashCode(getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof NObject)) {
			return false;
		}
		final NObject other = (NObject) obj;
		BooleanByReference rResult = new BooleanByReference();
		NResult.check(NObjectEquals(getHandle(), other.getHandle(), rResult));
		return rResult.getValue();
	}

	public final int compareTo(Object obj) {
		if (this == obj) {
			return 0;
		}
		// A null argument orders after this object. Any non-NObject is rejected with
		// IllegalArgumentException.
		if (obj == null) {
			return 1;
		}
		if (!(obj instanceof NObject)) {
			throw new IllegalArgumentException("obj is not an NObject");
		}
		final NObject other = (NObject) obj;
		IntByReference rResult = new IntByReference();
		NResult.check(NObjectCompareTo(getHandle(), other.getHandle(), rResult));
		return rResult.getValue();
	}

	@Override
	public final String toString() {
		return toString(null);
	}

	public final String toString(final String format) {
		// A null handle falls back to Object.toString and makes no native call.
		if (HNObject.NULL.equals(handle)) {
			return super.toString();
		}
		final NStringWrapper hFormat = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(NObjectToStringN(getHandle(), hFormat.getHandle(), rhValue));
			final HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				// The native string is freed after it is converted, even if the conversion throws.
				NTypes.free(hValue);
			}
		} finally {
			hFormat.dispose();
		}
	}

	/**
	 * Adds a {@link PropertyChangeListener} to this object.
	 *
	 * @param listener The {@link PropertyChangeListener} to call when a property changes.
	 */
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		// The callback handle ties propertyChangedCallback to this object and the listener. The
		// local handle is freed after registration, whether the call succeeds or not.
		final HNCallback hPropertyChangedCallback = NTypes.createCallback(propertyChangedCallback, this, listener);
		try {
			NResult.check(NObjectAddPropertyChanged(getHandle(), hPropertyChangedCallback));
		} finally {
			NTypes.free(hPropertyChangedCallback);
		}
	}

	/**
	 * Removes a {@link PropertyChangeListener} from this object.
	 *
	 * @param listener The {@link PropertyChangeListener} to be removed.
	 */
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		// A new callback handle is built for the same listener and target to name the registration
		// to remove. It is freed afterwards.
		final HNCallback hPropertyChangedCallback = NTypes.createCallback(propertyChangedCallback, this, listener);
		try {
			NResult.check(NObjectRemovePropertyChanged(getHandle(), hPropertyChangedCallback));
		} finally {
			NTypes.free(hPropertyChangedCallback);
		}
	}

	// #region Native methods

	private static native int NObjectTypeOf(HNObjectByReference rhValue);

	private static native int NObjectRef(Pointer pObject);

	private static native int NObjectUnref(Pointer pObject);

	private static native int NObjectCallbackTypeOf(HNObjectByReference rhValue);

	private static native int NObjectPropertyChangedCallbackTypeOf(HNObjectByReference rhValue);

	private static native int NObjectClone(HNObject hObject, HNObjectByReference rhObject);

	private static native int NObjectCopyProperties(HNObject hDstObject, HNObject hSrcObject);

	private static native int NObjectReset(HNObject hObject);

	private static native int NObjectGetPropertyN(HNObject hObject, HNString hName,
			HNObjectByReference rhValue);

	private static native int NObjectSetPropertyN(HNObject hObject, HNString hName, HNObject hValue);

	private static native int NObjectResetPropertyN(HNObject hObject, HNString hName);

	private static native int NObjectSaveManyToStream(NObjectArray<NObject> arhObjects, int objectCount, HNObject hStream, int flags);

	private static native int NObjectSaveToMemoryN(HNObject hObject, int flags, HNObjectByReference rhValue);

	private static native int NObjectSaveToStream(HNObject hObject, HNObject hStream, int flags);

	private static native int NObjectSaveManyToMemoryN(NObjectArray<NObject> arhObjects, int objectCount, int flags, HNObjectByReference rhValue);

	private static native int NObjectGetSize(HNObject hObject, int flags, NativeSizeByReference rSize);

	private static native int NObjectGetSizeMany(NObjectArray<NObject> arhObjects, int objectCount, int flags, NativeSizeByReference rSize);

	private static native int NObjectSaveToMemoryDst(HNObject hObject, ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize);

	private static native int NObjectSaveToMemoryDstN(HNObject hObject, HNObject hBuffer, int flags, NativeSizeByReference rSize);

	private static native int NObjectSaveManyToMemoryDst(NObjectArray<NObject> arhObjects, int objectCount, ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize);

	private static native int NObjectSaveManyToMemoryDstN(NObjectArray<NObject> arhObjects, int objectCount, HNObject hBuffer, int flags, NativeSizeByReference rSize);

	private static native int NObjectCaptureProperties(HNObject hObject, HNObject hProperties);

	private static native int NObjectInvokeN(HNObject hObject, HNString hName, ObjectArray parameters,
			int parameterCount, HNObjectByReference rhResult);

	private static native int NObjectInvokeWithPropertyBagN(HNObject hObject, HNString hName,
			HNObject hParameters, HNObjectByReference rhResult);

	private static native int NObjectInvokeWithStringN(HNObject hObject, HNString hName,
			HNString hParameters, HNObjectByReference rhResult);

	private static native int NObjectAddHandlerN(HNObject hObject, HNString hName,
			HNObject hHandler);

	private static native int NObjectRemoveHandlerN(HNObject hObject, HNString hName,
			HNObject hHandler);

	private static native int NObjectAddPropertyChanged(HNObject hObject, HNCallback hCallback);

	private static native int NObjectRemovePropertyChanged(HNObject hObject, HNCallback hCallback);

	private static native int NObjectGetOwnerEx(HNObject hObject, HNObjectByReference rhValue);

	private static native int NObjectGetFlags(HNObject hObject, IntByReference rValue);

	private static native int NObjectSetFlags(HNObject hObject, int value);

	private static native int NObjectCompareTo(HNObject hObject, HNObject hOther, IntByReference rResult);

	private static native int NObjectEquals(HNObject hObject, HNObject hOther,
			BooleanByReference rResult);

	private static native int NObjectGetType(HNObject hObject, HNObjectByReference rhType);

	private static native int NObjectGetType(HNObject hObject, PointerByReference rhType);

	private static native int NObjectGetHashCode(HNObject hObject, IntByReference rValue);

	private static native int NObjectToStringN(HNObject hObject, HNString hFormat,
			HNStringByReference rhValue);

	private static native int NObjectUnrefElements(Pointer arhObjects, int objectCount);

	private static native int NObjectUnrefArray(Pointer arhObjects, int objectCount);

	// #endregion
}
