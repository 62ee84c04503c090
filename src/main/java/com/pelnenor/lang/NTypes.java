/*
 * Connects Java code to the native core type system through JNA direct mapping and a few JNI
 * helpers. When the class loads, it binds its native methods, registers native type-of functions
 * against Java classes in NTypeMap, and builds three callbacks that let native code free, hash and
 * compare Java objects held as JNI global references. createCallback turns a Java parameter,
 * usually a CallbackParam wrapping a listener, into a global-reference pointer and passes it to
 * native code together with those three procs. Once that succeeds, native code owns the reference.
 * The rest converts strings, enum bit masks, dates and durations between Java and native forms,
 * and disposes native structure arrays.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNCallbackByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.text.NEncoding;
import com.pelnenor.util.NIndexPair;
import com.pelnenor.util.NRange;
import com.pelnenor.util.NVersion;
import com.pelnenor.util.NVersionRange;
import com.pelnenor.util.jna.NGUIDData;
import com.pelnenor.util.jna.NNameStringPairData;
import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Static-only holder; the private constructor below prevents instantiation, so all state lives in
 * the static fields set up by the initializer.
 */
public final class NTypes {

	/**
	 * Native date-time value that maps to new Date(0). toDate divides native values by 10000 to
	 * get milliseconds, so native units are ten-thousandths of a millisecond. The constant is an
	 * exact multiple of 10000, so scaling it never loses a remainder.
	 */
	private static final long N_DATE_TIME_UNIX_EPOCH = 621355968000000000L;

	public static final boolean WCHAR_API = NCore.WCHAR_API;

	public static final Map<String, ?> API_OPTIONS = NCore.API_OPTIONS;

	/**
	 * Describes the Java chars that toNativeString hands to NEncodingGetStringN when the wide API
	 * is off. It is assigned in the static block before any conversion can run.
	 */
	public static final NEncoding STRING_ENCODING;

	/**
	 * Shared by every callback passed through setCallbackThreadInitializer, so all native threads
	 * calling into Java are set up the same way.
	 */
	private static final CallbackThreadInitializer callbackThreadInitializer;

	/**
	 * The three callback objects are kept in static fields for the life of the class. JNA frees a
	 * callback's native stub once the Java object becomes unreachable, so these strong references
	 * keep the p* pointers valid for native code.
	 */
	private static final NPointerFreeProc pointerFreeProc;
	private static final Pointer pPointerFreeProc;

	private static final NPointerGetHashCodeProc pointerGetHashCodeProc;
	private static final Pointer pPointerGetHashCodeProc;

	private static final NPointerEqualsProc pointerEqualsProc;
	private static final Pointer pPointerEqualsProc;

	static {
		// Binds this class's native methods to the core library. It must come first in the block
		// because getPointerForCallback, called further down, invokes the native NTypesGetPointer.
		Native.register(NTypes.class, NCore.NATIVE_LIBRARY);

		STRING_ENCODING = NEncoding.UTF_16_LE;

		// Several registrations share one Java class: byte for signed and unsigned 8-bit, int for
		// 32-bit and NResult, long for 64-bit and NTimeSpan. Each native type still gets its own
		// entry.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NInt8TypeOf(rhValue);
			}
		}, byte.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NUInt8TypeOf(rhValue);
			}
		}, byte.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NInt16TypeOf(rhValue);
			}
		}, short.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NUInt16TypeOf(rhValue);
			}
		}, short.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NInt32TypeOf(rhValue);
			}
		}, int.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NUInt32TypeOf(rhValue);
			}
		}, int.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NInt64TypeOf(rhValue);
			}
		}, long.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NUInt64TypeOf(rhValue);
			}
		}, long.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NSingleTypeOf(rhValue);
			}
		}, float.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NDoubleTypeOf(rhValue);
			}
		}, double.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NBooleanTypeOf(rhValue);
			}
		}, boolean.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NSSizeTypeTypeOf(rhValue);
			}
		}, NativeSize.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeTypeTypeOf(rhValue);
			}
		}, NativeSize.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NPointerTypeOf(rhValue);
			}
		}, Pointer.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NResultTypeOf(rhValue);
			}
		}, int.class);

		// Both branches register the same two character types for char and differ only in order.
		// The wide type is added first when WCHAR_API is true; otherwise the narrow one is added
		// first.
		if (WCHAR_API) {
			NTypeMap.add(new NCore.NativeTypeOf() {
				public int typeOf(HNObjectByReference rhValue) {
					return NWCharTypeOf(rhValue);
				}
			}, char.class);

			NTypeMap.add(new NCore.NativeTypeOf() {
				public int typeOf(HNObjectByReference rhValue) {
					return NACharTypeOf(rhValue);
				}
			}, char.class);
		} else {
			NTypeMap.add(new NCore.NativeTypeOf() {
				public int typeOf(HNObjectByReference rhValue) {
					return NACharTypeOf(rhValue);
				}
			}, char.class);

			NTypeMap.add(new NCore.NativeTypeOf() {
				public int typeOf(HNObjectByReference rhValue) {
					return NWCharTypeOf(rhValue);
				}
			}, char.class);
		}

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NStringTypeOf(rhValue);
			}
		}, String.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NTimeSpanTypeOf(rhValue);
			}
		}, long.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NDateTimeTypeOf(rhValue);
			}
		}, Date.class);

		// Structure-backed types are registered with both the Java value class and the JNA
		// structure class that carries them across the native boundary.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NGuidTypeOf(rhValue);
			}
		}, UUID.class, NGUIDData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NNameStringPairTypeOf(rhValue);
			}
		}, Map.Entry.class, NNameStringPairData.class);

		// One native type-of function is shared by NTypes itself and the listed helper types.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NTypesTypeOf(rhValue);
			}
		}, NTypes.class, NRational.class, NComplex.class, NIndexPair.class,
				NRange.class, NVersion.class, NVersionRange.class,
				NMemoryType.class, NAttribute.class, NEncoding.class);

		// In JNA's argument order this attaches native threads that call back as daemon threads,
		// does not detach them after each call, gives no thread name, and puts them in the thread
		// group of whichever thread runs this class's initialization.
		callbackThreadInitializer = new CallbackThreadInitializer(true, false,
				null, Thread.currentThread().getThreadGroup());

		pointerFreeProc = new NPointerFreeProc() {

			public int invoke(Pointer ptr, Pointer pParam) {
				try {
					// Deletes the global reference only when no extra parameter is supplied; with
					// a non-zero pParam it does nothing. Any Throwable is turned into an error
					// code through NResult.setLastError instead of unwinding into native code.
					if (pParam == null || Pointer.nativeValue(pParam) == 0) {
						NTypesJNI.deleteGlobalRef(Pointer.nativeValue(ptr));
					}
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		pPointerFreeProc = getPointerForCallback(pointerFreeProc);

		pointerGetHashCodeProc = new NPointerGetHashCodeProc() {

			public int invoke(Pointer ptr, Pointer pValue, Pointer pParam) {
				try {
					// Native code must supply somewhere to write the result. The
					// NullPointerException thrown here is caught below and reported as an error
					// code.
					if (pValue == null || Pointer.nativeValue(pValue) == 0) {
						throw new NullPointerException("pValue");
					}
					// ptr is the global reference made by getPointerForObject. A local reference
					// to it yields the Java object, and its hashCode is written as a 32-bit int at
					// pValue.
					pValue.setInt(0, NTypesJNI.newLocalRef(Pointer.nativeValue(ptr)).hashCode());
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		pPointerGetHashCodeProc = getPointerForCallback(pointerGetHashCodeProc);

		pointerEqualsProc = new NPointerEqualsProc() {

			public int invoke(Pointer ptr, Pointer otherPtr, Pointer pResult, Pointer pParam) {
				try {
					if (pResult == null || Pointer.nativeValue(pResult) == 0) {
						throw new NullPointerException("pResult");
					}
					// Compares the two referenced Java objects with equals and writes 1 or 0. For
					// a CallbackParam this compares only the listeners.
					pResult.setInt(0, NTypesJNI.newLocalRef(Pointer.nativeValue(ptr)).equals(NTypesJNI.newLocalRef(Pointer.nativeValue(otherPtr))) ? 1 : 0);
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		pPointerEqualsProc = getPointerForCallback(pointerEqualsProc);
	}

	/**
	 * Maps the callback's target object to the value getTarget returns. When it is absent,
	 * getTarget returns the object unchanged.
	 */
	public interface TargetTransform {
		public Object transform(NObject target);
	}

	/**
	 * Parameter object carried through native code for event callbacks. It is held there as a
	 * global reference and hashed and compared by the procs above. Equality and hash depend only
	 * on the listener, so two params with the same listener but different targets count as equal.
	 */
	public static final class CallbackParam {

		private final WeakReference<NObject> target;
		private final TargetTransform targetTransform;
		private final Object param;
		private final EventListener listener;

		/*package*/ CallbackParam(NObject target, TargetTransform targetTransform, Object param, EventListener listener) {
			// The listener must be non-null. hashCode and equals dereference it without checking.
			if (listener == null) {
				throw new NullPointerException("listener");
			}

			// The target is held weakly, so a registered callback does not keep its NObject alive.
			this.target = target == null ? null : target.getWeakThis();
			this.targetTransform = targetTransform;
			this.param = param;
			this.listener = listener;
		}

		@SuppressWarnings("unchecked")
		public <T extends NObject> Object getTarget(HNObject hObject, Class<T> cls) {
			// Uses the weakly held target while it is still reachable. If there is no target or it
			// has been collected, the object is rebuilt from the native handle passed to the
			// callback, then passed through targetTransform if one was given.
			T obj = target == null ? null : (T) target.get();
			if (obj == null) {
				obj = (T) NObject.fromHandle(hObject, false, true, cls);
			}

			return targetTransform == null ? obj : targetTransform.transform(obj);
		}

		public Object getParam() {
			return param;
		}

		public EventListener getListener() {
			return listener;

		}

		@Override
		public int hashCode() {
			return listener.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			CallbackParam cp = obj instanceof CallbackParam ? (CallbackParam)obj : null;
			return cp != null && listener.equals(cp.listener);
		}
	}

	/**
	 * Private callback shapes matching the three procs passed to NCallbackCreateCustomRaw. Each
	 * returns 0 on success or an error code.
	 */
	private interface NPointerFreeProc extends NCallback {

		int invoke(Pointer ptr, Pointer pParam);
	}

	private interface NPointerGetHashCodeProc extends NCallback {

		int invoke(Pointer ptr, Pointer pValue, Pointer pParam);
	}

	private interface NPointerEqualsProc extends NCallback {

		int invoke(Pointer ptr, Pointer otherPtr, Pointer pResult, Pointer pParam);
	}

	private NTypes() {
	}

	/**
	 * Any callback handed to native code should go through this first, so native threads calling
	 * it get the shared initializer settings.
	 */
	public static void setCallbackThreadInitializer(NCallback callback) {
		Native.setCallbackThreadInitializer(callback, callbackThreadInitializer);
	}

	/**
	 * Registers the thread initializer before asking the native side for the function pointer, so
	 * the callback is set up before native code can call it.
	 */
	public static Pointer getPointerForCallback(NCallback callback) {
		setCallbackThreadInitializer(callback);
		return NTypesGetPointer(callback);
	}

	/**
	 * Creates a JNI global reference and wraps its value as a Pointer. The object stays reachable
	 * until freeObjectPointer or the native free proc deletes the reference. A null object gives a
	 * null pointer and no reference.
	 */
	public static Pointer getPointerForObject(Object obj) {
		if (obj == null) {
			return null;
		}

		return new Pointer(NTypesJNI.newGlobalRef(obj));
	}

	/**
	 * Treats both a null Pointer and a zero address as "nothing to free".
	 */
	public static void freeObjectPointer(Pointer ptr) {
		long v = ptr == null ? 0 : Pointer.nativeValue(ptr);
		if (v != 0) {
			NTypesJNI.deleteGlobalRef(v);
		}
	}

	/**
	 * Makes a new local reference from a global-reference address; a null or zero address gives
	 * null. It does not release the global reference.
	 */
	public static Object getObjectFromPointer(Pointer ptr) {
		long v = ptr == null ? 0 : Pointer.nativeValue(ptr);
		return v == 0 ? null : NTypesJNI.newLocalRef(v);
	}

	public static NCallback getPointerFreeProc() {
		return pointerFreeProc;
	}

	public static NCallback getPointerGetHashCodeProc() {
		return pointerGetHashCodeProc;
	}

	public static NCallback getPointerEqualsProc() {
		return pointerEqualsProc;
	}

	/**
	 * Tells whether a native callback handle was created with this class's free proc, by comparing
	 * its raw proc pointer with pPointerFreeProc.
	 */
	public static boolean isPointerFreeProc(HNCallback hCallback) {
		return pPointerFreeProc.equals(NCallbackGetProcRaw(hCallback));
	}

	public static void free(HNCallback hValue) {
		NResult.check(NCallbackFree(hValue));
	}

	public static HNCallback clone(HNCallback hValue) {
		HNCallbackByReference rhResult = new HNCallbackByReference();

		NResult.check(NCallbackClone(hValue, rhResult));

		return rhResult.getValue();
	}

	/**
	 * Without a parameter the plain native constructor is used. With one, the custom constructor
	 * also receives the free, hash and equals procs, so native code can release and compare the
	 * global reference.
	 */
	public static HNCallback createCallback(NCallback callback, Object param) {
		Pointer pCallback = getPointerForCallback(callback);
		Pointer pParam = getPointerForObject(param);
		try {
			HNCallbackByReference rhCallback = new HNCallbackByReference();
			if (pParam == null) {
				NResult.check(NCallbackCreateRaw(pCallback, pParam, rhCallback));
			} else {
				NResult.check(NCallbackCreateCustomRaw(pCallback, pParam, pPointerFreeProc, pPointerGetHashCodeProc,
						pPointerEqualsProc, rhCallback));
			}

			// Clearing pParam after a successful create hands the global reference to the native
			// callback. If NResult.check throws, pParam is still set and the finally block deletes
			// the reference, so nothing leaks.
			pParam = null;
			return rhCallback.getValue();
		} finally {
			freeObjectPointer(pParam);
		}
	}

	/**
	 * A null listener gives a null callback handle instead of an error.
	 */
	public static HNCallback createCallback(NCallback callback, EventListener listener) {
		return listener == null ? null : createCallback(callback, (Object) listener);
	}

	public static HNCallback createCallback(NCallback callback, NObject target, EventListener listener) {
		return createCallback(callback, target, null, null, listener);
	}

	/**
	 * Wraps target, transform, param and listener in a CallbackParam. A null listener
	 * short-circuits to null before the CallbackParam constructor can throw.
	 */
	public static HNCallback createCallback(NCallback callback, NObject target, TargetTransform targetTransform,
			Object param, EventListener listener) {
		return listener == null ? null : createCallback(callback, new CallbackParam(target, targetTransform, param, listener));
	}

	/**
	 * Fetches the native type handle, then wraps it in an NType. Clearing hValue after wrapping
	 * hands the handle to the wrapper, so the finally block passes null on success and the live
	 * handle only if fromHandle throws. The other *NativeTypeOf methods follow this same pattern.
	 */
	public static NType nUInt8NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NUInt8TypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nInt8NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NInt8TypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nUInt16NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NUInt16TypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nInt16NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NInt16TypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nUInt32NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NUInt32TypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nInt32NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NInt32TypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Uses the unsigned 64-bit native type, which the static block maps to Java long.
	 */
	public static NType nUInt64LongNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NUInt64TypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nInt64NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NInt64TypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nSingleNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSingleTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nDoubleNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDoubleTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nBooleanNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBooleanTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nSizeTypeNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSizeTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nSSizeTypeNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSSizeTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nPointerNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPointerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * NResult's native type is also registered against int, alongside the 32-bit integer types.
	 */
	public static NType nResultNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NResultTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nACharNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NACharTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nWCharNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NWCharTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Chooses the character type that matches the API mode. It is the same type the static block
	 * registers first for char.
	 */
	public static NType nCharNativeTypeOf() {
		return WCHAR_API ? nWCharNativeTypeOf() : nACharNativeTypeOf();
	}

	public static NType nStringNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStringTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * The callback type is obtained here but not registered with NTypeMap in the static block.
	 */
	public static NType nCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Returns the type shared by NTypes and the helper classes registered with NTypesTypeOf.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nTimeSpanNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTimeSpanTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nDateTimeNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDateTimeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nGuidNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NGuidTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * A null handle gives null, and an empty native string gives "" without reading any buffer. A
	 * wide string takes the JNI path only when WCHAR_API is on; otherwise the narrow path runs.
	 */
	public static String toString(HNString hValue) {
		if (HNString.NULL.equals(hValue)) {
			return null;
		}
		if (NStringIsEmpty(hValue)) {
			return "";
		}
		if (WCHAR_API && NStringIsW(hValue)) {
			IntByReference rLength = new IntByReference();
			PointerByReference rszBuffer = new PointerByReference();
			NResult.check(NStringGetBufferW(hValue, rLength, rszBuffer));
			return NStringJNI.newString(Pointer.nativeValue(rszBuffer.getValue()), rLength.getValue());
		} else {
			IntByReference rLength = new IntByReference();
			PointerByReference rszBuffer = new PointerByReference();
			BooleanByReference rHasEmbeddedNull = new BooleanByReference();
			NResult.check(NStringGetBufferA(hValue, rLength, rszBuffer));
			NResult.check(NStringHasEmbeddedNull(hValue, rHasEmbeddedNull));
			// Pointer.getString stops at the first NUL byte. So when the native string has
			// embedded nulls, the full reported length is decoded with the default charset
			// instead, keeping characters after the NUL.
			return rHasEmbeddedNull.getValue() ? Charset.defaultCharset().decode(
					Native.getDirectByteBuffer(Pointer.nativeValue(rszBuffer.getValue()), rLength
							.getValue()).order(ByteOrder.nativeOrder())).toString()
					: rszBuffer.getValue().getString(0, false);
		}
	}

	/**
	 * Mirrors toString but returns chars. Unlike toString, the narrow path always decodes the full
	 * reported length, so embedded nulls are kept without a separate check.
	 */
	public static char[] toCharArray(HNString hValue) {
		if (HNString.NULL.equals(hValue)) {
			return null;
		}
		if (NStringIsEmpty(hValue)) {
			return new char[0];
		}
		if (WCHAR_API && NStringIsW(hValue)) {
			IntByReference rLength = new IntByReference();
			PointerByReference rszBuffer = new PointerByReference();
			NResult.check(NStringGetBufferW(hValue, rLength, rszBuffer));
			return NStringJNI.newCharArray(Pointer.nativeValue(rszBuffer.getValue()), rLength.getValue());
		} else {
			IntByReference rLength = new IntByReference();
			PointerByReference rszBuffer = new PointerByReference();
			NResult.check(NStringGetBufferA(hValue, rLength, rszBuffer));
			CharBuffer b = Charset.defaultCharset().decode(
					Native.getDirectByteBuffer(Pointer.nativeValue(rszBuffer.getValue()), rLength
							.getValue()).order(ByteOrder.nativeOrder()));
			// Copies exactly the decoded characters, which can be fewer than the byte length when
			// the default charset uses several bytes per char.
			char[] value = new char[b.length()];
			b.get(value);
			return value;
		}
	}

	public static HNString toNativeString(String value) {
		if (value == null) {
			return HNString.NULL;
		}

		HNStringByReference rhValue = new HNStringByReference();
		// Gets a native address for the string's chars. It is released in the finally block even
		// when creation fails, and the native string must be built before that release.
		long chars = NStringJNI.getStringChars(value);
		try {
			if (WCHAR_API) {
				NResult.check(NStringCreateFromStrOrCharsW(new Pointer(chars), value.length(), rhValue));
			} else {
				// The non-wide path describes the chars as UTF-16 LE and passes a byte count, two
				// per char; for "abc" the size is 6. The 2L keeps the multiplication in long so
				// large lengths cannot overflow int.
				NResult.check(NEncodingGetStringN(STRING_ENCODING.getValue(), new Pointer(chars), new NativeSize(value.length() * 2L), rhValue));
			}
		} finally {
			NStringJNI.releaseStringChars(value, chars);
		}

		return rhValue.getValue();
	}

	public static HNString toNativeString(char[] value) {
		if (value == null) {
			return HNString.NULL;
		}

		HNStringByReference rhValue = new HNStringByReference();
		if (WCHAR_API) {
			// The char array is passed directly through JNA. The wide path passes a length in
			// chars, while the encoding path passes bytes, as in the String overload.
			NResult.check(NStringCreateFromStrOrCharsW(value, value.length, rhValue));
		} else {
			NResult.check(NEncodingGetStringN(STRING_ENCODING.getValue(), value, new NativeSize(value.length * 2L), rhValue));
		}

		return rhValue.getValue();
	}

	/**
	 * Builds a lookup from each constant's numeric value. If two constants share a value, the one
	 * later in declaration order overwrites the earlier, since EnumSet iterates in ordinal order.
	 */
	public static <E extends Enum<E> & NEnum> Map<Integer, E> getEnumMap(Class<E> cls) {
		Map<Integer, E> map = new HashMap<Integer, E>();
		for (E v : EnumSet.allOf(cls)) {
			map.put(v.getValue(), v);
		}
		return map;
	}

	public static <E extends Enum<E> & NEnum> E getEnum(int value, Map<Integer, E> map) {
		if (map == null) {
			throw new NullPointerException("map");
		}

		E v = map.get(value);
		if (v == null) {
			// Values not present in the map are rejected rather than returned as null.
			throw new IllegalArgumentException("value is an unknown NEnum value");
		}
		return v;
	}

	/**
	 * Collects every constant whose bits overlap value, then checks that their union reproduces
	 * value exactly. With a map {1:A, 2:B, 4:C}, value 5 gives {A, C} with union 5 and is
	 * accepted. Value 9 gives {A} with union 1 and is rejected. A constant with value 0 is never
	 * added, and value 0 yields an empty set.
	 */
	public static <E extends Enum<E> & NEnum> EnumSet<E> getEnumSet(int value, Map<Integer, E> map, Class<E> cls) {
		if (map == null) {
			throw new NullPointerException("map");
		}

		EnumSet<E> values = EnumSet.noneOf(cls);
		for (Map.Entry<Integer, E> e : map.entrySet()) {
			if ((e.getKey() & value) != 0) {
				values.add(e.getValue());
			}
		}

		if (value != getValue(values)) {
			throw new IllegalArgumentException("value contains an unknown NEnum bit");
		}

		return values;
	}

	/**
	 * ORs the values of all constants; an empty set gives 0.
	 */
	public static <E extends Enum<E> & NEnum> int getValue(EnumSet<E> enumSet) {
		int value = 0;
		for (E v : enumSet) {
			value |= v.getValue();
		}
		return value;
	}

	/**
	 * The native free returns nothing, so unlike clone there is no result to check.
	 */
	public static void free(HNString hValue) {
		NStringFree(hValue);
	}

	public static HNString clone(HNString hValue) {
		HNStringByReference rhResult = new HNStringByReference();

		NResult.check(NStringClone(hValue, rhResult));

		return rhResult.getValue();
	}

	public static void freeStringElements(Pointer arhStrings, int count) {
		NStringFreeElements(arhStrings, count);
	}

	public static void freeStringArray(Pointer arhStrings, int count) {
		NStringFreeArray(arhStrings, count);
	}

	/**
	 * Does nothing when disposeMethod is null, and disposeArray then just frees the block.
	 * Otherwise disposeMethod must be static and accept one Pointer, and it is called for each
	 * element in turn.
	 */
	public static <E, S extends NStructure<E>> void disposeElements(Class<S> structureClass, Pointer arValues,
			int valueCount, Method disposeMethod) {
		if (disposeMethod != null) {
			S value;
			try {
				// A throwaway instance is created only to learn the element size; it is disposed
				// in the finally block even if size() throws.
				value = structureClass.newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			int elementSize;
			try {
				elementSize = (int) value.size();
			} finally {
				value.dispose();
			}

			// Copies the address into a new Pointer so that advancing it does not change the
			// caller's arValues. With a 16-byte element and three values, the calls receive base,
			// base+16 and base+32.
			Pointer p = new Pointer(Pointer.nativeValue(arValues));
			for (int i = 0; i < valueCount; i++) {
				try {
					disposeMethod.invoke(null, p);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				}
				Pointer.nativeValue(p, Pointer.nativeValue(p) + elementSize);
			}
		}
	}

	/**
	 * Elements are disposed before NCore.free releases the array block, because disposal reads the
	 * element memory.
	 */
	public static <E, S extends NStructure<E>> void disposeArray(Class<S> structureClass, Pointer arValues,
			int valueCount, Method disposeMethod) {
		disposeElements(structureClass, arValues, valueCount, disposeMethod);
		NCore.free(arValues);
	}

	public static byte[] toDefaultEncoding(char[] value) {
		if (value == null) {
			return null;
		}

		// Encodes one char at a time, with both buffer limits raised by one per step, so every
		// char must become exactly one byte. A char needing more bytes overflows, and an
		// unmappable char is an error; either throws. The result length always equals the input
		// length.
		CharsetEncoder encoder = Charset.defaultCharset().newEncoder();
		CharBuffer chars = CharBuffer.wrap(value);
		byte[] v = new byte[value.length];
		ByteBuffer bytes = ByteBuffer.wrap(v);
		for (int i = 0, l = value.length; i < l; i++) {
			chars.limit(i + 1);
			bytes.limit(i + 1);
			CoderResult cr = encoder.encode(chars, bytes, true);
			if (cr.isError() || cr.isOverflow()) {
				throw new IllegalArgumentException("each element of the value can not be represented in the default encoding");
			}
		}
		return v;
	}

	public static char[] fromDefaultEncoding(byte[] value) {
		if (value == null) {
			return null;
		}

		// Decodes one byte per step with endOfInput true. A byte that begins a multi-byte sequence
		// is then incomplete and reported as malformed, so only input where each byte alone
		// decodes to one char succeeds.
		CharsetDecoder decoder = Charset.defaultCharset().newDecoder();
		ByteBuffer bytes = ByteBuffer.wrap(value);
		char[] v = new char[value.length];
		CharBuffer chars = CharBuffer.wrap(v);
		for (int i = 0, l = value.length; i < l; i++) {
			chars.limit(i + 1);
			bytes.limit(i + 1);
			CoderResult cr = decoder.decode(bytes, chars, true);
			if (cr.isError() || cr.isOverflow()) {
				throw new IllegalArgumentException("each element of the value can not be converted from the default encoding");
			}
		}
		return v;
	}

	/**
	 * Rounds to the nearest millisecond, with halves rounding up, then shifts to the Unix epoch.
	 * For example, EPOCH+12345 has remainder 2345 and gives 1 ms, while EPOCH+15000 has remainder
	 * 5000, rounds up, and gives 2 ms. Negative inputs are rejected before any arithmetic.
	 */
	public static Date toDate(long value, boolean isUTC) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}

		long remainder = value % 10000;
		value /= 10000;
		if (remainder >= 5000) {
			value++;
		}
		value = value - N_DATE_TIME_UNIX_EPOCH / 10000;
		Date date = new Date(value);
		// For local time the zone and daylight offsets in effect at the computed instant are
		// subtracted.
		if (!isUTC) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			date = new Date(date.getTime() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET));
		}

		return date;
	}

	public static long toNativeDate(Date value, boolean isUTC) {
		// For local input the offsets are added, the reverse of the adjustment in toDate.
		if (!isUTC) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(value);
			value = new Date(value.getTime() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
		}

		long dateValue = value.getTime();

		// The lower bound keeps the result non-negative, and the upper bound keeps
		// dateValue*10000+EPOCH within long. For example, Date(1) gives 10000 +
		// N_DATE_TIME_UNIX_EPOCH.
		if (N_DATE_TIME_UNIX_EPOCH / -10000 > dateValue
				|| Long.MAX_VALUE / 10000 - N_DATE_TIME_UNIX_EPOCH / 10000 < dateValue) {
			throw new ArithmeticException();
		}

		return dateValue * 10000 + N_DATE_TIME_UNIX_EPOCH;
	}

	/**
	 * Integer division truncates toward zero, so 15000 gives 1 and -15000 gives -1.
	 */
	public static long toDuration(long value) {
		return value / 10000;
	}

	/**
	 * Checks the sign-specific bound before multiplying, so the product cannot overflow; 5 becomes
	 * 50000.
	 */
	public static long toNativeDuration(long value) {
		if (value < 0 ? Long.MIN_VALUE / 10000 > value : Long.MAX_VALUE / 10000 < value) {
			throw new ArithmeticException();
		}

		return value * 10000;
	}

	/**
	 * Returns the native entry address JNA made for the callback; getPointerForCallback registers
	 * the thread initializer first.
	 */
	private static native Pointer NTypesGetPointer(NCallback callback);

	private native static int NUInt8TypeOf(HNObjectByReference rhValue);

	private native static int NInt8TypeOf(HNObjectByReference rhValue);

	private native static int NUInt16TypeOf(HNObjectByReference rhValue);

	private native static int NInt16TypeOf(HNObjectByReference rhValue);

	private native static int NUInt32TypeOf(HNObjectByReference rhValue);

	private native static int NInt32TypeOf(HNObjectByReference rhValue);

	private native static int NUInt64TypeOf(HNObjectByReference rhValue);

	private native static int NInt64TypeOf(HNObjectByReference rhValue);

	private native static int NSingleTypeOf(HNObjectByReference rhValue);

	private native static int NDoubleTypeOf(HNObjectByReference rhValue);

	private native static int NBooleanTypeOf(HNObjectByReference rhValue);

	private native static int NSizeTypeTypeOf(HNObjectByReference rhValue);

	private native static int NSSizeTypeTypeOf(HNObjectByReference rhValue);

	private native static int NPointerTypeOf(HNObjectByReference rhValue);

	private native static int NResultTypeOf(HNObjectByReference rhValue);

	private native static int NWCharTypeOf(HNObjectByReference rhValue);

	private native static int NACharTypeOf(HNObjectByReference rhValue);

	private native static int NStringTypeOf(HNObjectByReference rhValue);

	private native static int NCallbackTypeOf(HNObjectByReference rhValue);

	/**
	 * Returns the raw proc address of a native callback, as compared in isPointerFreeProc.
	 */
	private native static Pointer NCallbackGetProcRaw(HNCallback hCallback);

	private native static int NCallbackCreateRaw(Pointer pCallback, Pointer pParam, HNCallbackByReference rhCallback);

	private native static int NCallbackCreateCustomRaw(Pointer pCallback, Pointer pParam, Pointer pFreeProc,
			Pointer pGetHashCodeProc, Pointer pEqualsProc, HNCallbackByReference rhCallback);

	private native static int NTypesTypeOf(HNObjectByReference rhValue);

	private native static int NTimeSpanTypeOf(HNObjectByReference rhValue);

	private native static int NDateTimeTypeOf(HNObjectByReference rhValue);

	private native static int NGuidTypeOf(HNObjectByReference rhValue);

	private native static int NNameStringPairTypeOf(HNObjectByReference rhValue);

	private native static void NStringFree(HNString hValue);

	private native static int NStringClone(HNString hValue, HNStringByReference rhResult);

	private native static int NStringGetBufferA(HNString hValue, IntByReference rLength,
			PointerByReference rszBuffer);

	private native static int NStringGetBufferW(HNString hValue, IntByReference rLength,
			PointerByReference rszBuffer);

	private native static int NCallbackClone(HNCallback hCallback, HNCallbackByReference rhResult);

	private native static int NCallbackFree(HNCallback hCallback);

	private native static boolean NStringIsA(HNString hValue);

	private native static boolean NStringIsEmpty(HNString hValue);

	private native static boolean NStringIsW(HNString hValue);

	private native static int NStringHasEmbeddedNull(HNString hValue, BooleanByReference rHasEmbeddedNull);

	/**
	 * Two overload pairs. The Pointer versions take the JNI-pinned chars of a String, and the
	 * char[] versions take a Java array that JNA copies to native memory for the call.
	 */
	private native static int NStringCreateFromStrOrCharsW(Pointer pValue, int length, HNStringByReference rhValue);

	private native static int NEncodingGetStringN(int encoding, Pointer pValue, NativeSize size,
			HNStringByReference rhValue);

	private native static int NStringCreateFromStrOrCharsW(char[] value, int length, HNStringByReference rhValue);

	private native static int NEncodingGetStringN(int encoding, char[] value, NativeSize size,
			HNStringByReference rhValue);

	private native static void NStringFreeElements(Pointer arhStrings, int count);

	private native static void NStringFreeArray(Pointer arhStrings, int count);

}
