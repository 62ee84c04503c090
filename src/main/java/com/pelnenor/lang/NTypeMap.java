/*
 * Keeps a two-way registry, guarded by typeMapLock, between native type handles and the Java
 * classes that represent them. typeMap is keyed by the handle's pointer and reverseTypeMap by
 * class. Classes register themselves through the add methods, usually from their static
 * initializers. Looking up a class first warms it up by calling its nativeTypeOf methods, which
 * runs its static initializer and so registers it. A handle without an entry is resolved through
 * its native base type chain.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NStructure;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

public final class NTypeMap {
	/**
	 * Classes already passed to warmUp. The set has its own monitor, so warming up never holds
	 * typeMapLock.
	 */
	private static final HashSet<Class<?>> warmedUpClasses = new HashSet<>();
	private static final Object typeMapLock = new Object();
	/**
	 * Each key is a native type handle, and clear releases the reference to it.
	 */
	private static final Hashtable<Pointer, NTypeReg> typeMap = new Hashtable<>();
	/**
	 * Holds the first registration made for each class. A later registration for the same class
	 * goes only into typeMap.
	 */
	private static final Hashtable<Class<?>, NTypeReg> reverseTypeMap = new Hashtable<>();

	/**
	 * True only for classes that are neither arrays, interfaces nor primitives.
	 */
	private static boolean isN(Class<?> cls) {
		return !cls.isArray() && !cls.isInterface() && !cls.isPrimitive();
	}

	/**
	 * A class counts as simple when it is primitive or a plain class, is not an NObject, NEnum or
	 * EventListener, and declares no type parameters. For example, int and NRational pass, while
	 * NTypeCode, being an NEnum, does not.
	 */
	static boolean isSimple(Class<?> cls) {
		return (cls.isPrimitive() || isN(cls)) &&
		!NObject.class.isAssignableFrom(cls) &&
		!NEnum.class.isAssignableFrom(cls) &&
		!EventListener.class.isAssignableFrom(cls) &&
		cls.getTypeParameters().length == 0;
	}

	/**
	 * Mirror of the class check for a native type: simple means anything but an enum, object or
	 * callback type.
	 */
	static boolean isSimple(NType nType) {
		return !(nType.isEnum() || nType.isObject() || nType.isCallback());
	}

	/**
	 * Runs at most once per class until clear, because only the caller whose add to the set
	 * succeeds looks up nativeTypeOf. That method must be public, static, parameterless and return
	 * NType. Invoking it initializes the class, whose static block then registers it. Every other
	 * such method whose name ends in NativeTypeOf is called too, so NRational.unsignedNativeTypeOf
	 * runs, while nativeTypeOf itself fails the case-sensitive suffix. Reflection failures are
	 * swallowed, which leaves the class unregistered.
	 */
	private static void warmUp(Class<?> cls) {
		Method nativeTypeOf = null;
		synchronized (warmedUpClasses) {
			if (warmedUpClasses.add(cls) && isN(cls)) {
				try {
					nativeTypeOf = cls.getDeclaredMethod("nativeTypeOf");
					if (!Modifier.isStatic(nativeTypeOf.getModifiers()) || !Modifier.isPublic(nativeTypeOf.getModifiers()) || nativeTypeOf.getReturnType() != NType.class
					|| nativeTypeOf.getParameterTypes().length != 0) {
						nativeTypeOf = null;
					}
				} catch (NoSuchMethodException e) {
				} catch (SecurityException e) {
				}
			}
		}
		// The calls run outside the set's lock because they can trigger static initializers that
		// call add, which warms up further classes.
		if (nativeTypeOf != null) {
			try {
				nativeTypeOf.invoke(null);
				for (Method m : cls.getDeclaredMethods()) {
					if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()) && m.getReturnType() == NType.class
							&& m.getParameterTypes().length == 0 && m.getName().endsWith("NativeTypeOf")) {
						m.invoke(null);
					}
				}
			} catch (SecurityException e) {
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Callers hold typeMapLock. An unmapped handle is resolved by asking native code for its base
	 * type and looking that up through get, which re-enters the lock; the base type reference is
	 * released afterwards. Returns null once the chain reaches a null base type.
	 */
	private static NTypeReg getInternal(Pointer hType) {
		NTypeReg reg = typeMap.get(hType);
		if (reg == null) {
			PointerByReference rhBaseType = new PointerByReference();
			NResult.check(NTypeGetBaseType(hType, rhBaseType));
			Pointer hBaseType = rhBaseType.getValue();
			if (hBaseType == Pointer.NULL) {
				return null;
			}
			try {
				return get(hBaseType, null);
			} finally {
				NResult.check(NObjectUnref(hBaseType));
			}
		} else {
			return reg;
		}
	}

	/**
	 * Registrations with a null type handle are ignored. A second registration for the same handle
	 * pointer throws IllegalStateException. A second registration for the same class is kept only
	 * in typeMap. Related classes are warmed up after the lock is released.
	 */
	private static void add(NTypeReg reg, Class<?>... relatedClasses) {
		if (HNObject.NULL.equals(reg.getTypeHandle())) {
			return;
		}
		NObject.ensureRegistered();
		synchronized (typeMapLock) {
			if (typeMap.containsKey(reg.getTypeHandle().getPointer())) {
				throw new IllegalStateException("Type map already has the specified hNativeType as a key");
			}
			typeMap.put(reg.getTypeHandle().getPointer(), reg);
			if (!reverseTypeMap.containsKey(reg.getCls())) {
				reverseTypeMap.put(reg.getCls(), reg);
			}
		}
		if (relatedClasses != null) {
			for (Class<?> cc : relatedClasses) {
				warmUp(cc);
			}
		}
	}

	/**
	 * Releases the native reference held by each key before emptying the maps and the warmed-up set.
	 */
	static void clear() {
		synchronized (typeMapLock) {
			for (Map.Entry<Pointer, NTypeReg> v : typeMap.entrySet()) {
				NResult.check(NObjectUnref(v.getKey()));
			}
			typeMap.clear();
			reverseTypeMap.clear();
		}
		synchronized (warmedUpClasses) {
			warmedUpClasses.clear();
		}
	}

	/**
	 * Warming up the expected class first gives its static initializer a chance to register it
	 * before the handle is looked up.
	 */
	static NTypeReg get(Pointer hType, Class<?> expectedClass) {
		NObject.ensureRegistered();
		if (expectedClass != null) {
			warmUp(expectedClass);
		}
		synchronized (typeMapLock) {
			return getInternal(hType);
		}
	}

	/**
	 * Tries the class and then each superclass in turn, so a subclass of a registered class
	 * resolves to its parent's registration. Enums stop after their own class, and null is
	 * returned when nothing up to Object is registered.
	 */
	static NTypeReg get(Class<?> cls) {
		NObject.ensureRegistered();
		warmUp(cls);
		synchronized (typeMapLock) {
			do {
				NTypeReg reg = reverseTypeMap.get(cls);
				if (reg != null) {
					return reg;
				}
				cls = cls.isEnum() ? null : cls.getSuperclass();
			} while (cls != null);
			return null;
		}
	}

	/**
	 * Resolves the public static get(int) that maps a value to an enum constant, such as
	 * NTypeCode.get. A missing or ill-formed method throws IllegalArgumentException.
	 */
	public static <E extends Enum<E> & NEnum> Method getEnumGetMethod(Class<E> cls) {
		try {
			Method get = cls.getMethod("get", int.class);
			if (!Modifier.isStatic(get.getModifiers()) || !Modifier.isPublic(get.getModifiers()) || get.getReturnType() != cls) {
				throw new IllegalArgumentException("cls does not have public static get method returning cls");
			}
			return get;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	/**
	 * Unlike get, an absent getSet(int) is allowed and yields null, but one with the wrong
	 * modifiers or return type still throws.
	 */
	public static <E extends Enum<E> & NEnum> Method getEnumGetSetMethod(Class<E> cls) {
		try {
			Method get = cls.getMethod("getSet", int.class);
			if (!Modifier.isStatic(get.getModifiers()) || !Modifier.isPublic(get.getModifiers()) || get.getReturnType() != EnumSet.class) {
				throw new IllegalArgumentException("cls does not have public static getSet method returning EnumSet");
			}
			return get;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Returns the public constructor that takes a byte. The short, int and long variants below
	 * follow the same pattern and throw IllegalArgumentException when the constructor is absent.
	 */
	public static <E extends NByteType> Constructor<E> getByteTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> ctor = cls.getConstructor(byte.class);
			if (!Modifier.isPublic(ctor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with byte");
			}
			return ctor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	public static <E extends NShortType> Constructor<E> getShortTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> ctor = cls.getConstructor(short.class);
			if (!Modifier.isPublic(ctor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with short");
			}
			return ctor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	public static <E extends NIntType> Constructor<E> getIntTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> ctor = cls.getConstructor(int.class);
			if (!Modifier.isPublic(ctor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with int");
			}
			return ctor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	public static <E extends NLongType> Constructor<E> getLongTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> ctor = cls.getConstructor(long.class);
			if (!Modifier.isPublic(ctor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with long");
			}
			return ctor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	/**
	 * Finds an optional public static void dispose(Pointer), returning null when the structure
	 * class has none.
	 */
	public static <S extends NStructure<?>> Method getStructureDisposeMethod(Class<S> cls) {
		try {
			Method dispose = cls.getMethod("dispose", Pointer.class);
			if (!Modifier.isStatic(dispose.getModifiers()) || !Modifier.isPublic(dispose.getModifiers()) || !dispose.getReturnType().equals(void.class)) {
				throw new IllegalArgumentException("cls does not have public static void dispose method");
			}
			return dispose;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Registers a plain class. The overloads below differ only in the registration record they
	 * wrap around the type query and the class.
	 */
	public static void add(NCore.NativeTypeOf nativeTypeOf, Class<?> cls, Class<?>... relatedClasses) {
		add(new NTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends Enum<E> & NEnum> void addEnum(NCore.NativeTypeOf nativeTypeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NEnumReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends NByteType> void addByteType(NCore.NativeTypeOf nativeTypeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NByteTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends NShortType> void addShortType(NCore.NativeTypeOf nativeTypeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NShortTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends NIntType> void addIntType(NCore.NativeTypeOf nativeTypeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NIntTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends NLongType> void addLongType(NCore.NativeTypeOf nativeTypeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NLongTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	/**
	 * The data class is the NStructure subtype used to pass values to native code, as
	 * NRationalData is for NRational.
	 */
	public static <E> void addStructure(NCore.NativeTypeOf nativeTypeOf, Class<E> cls, Class<? extends NStructure<? extends E>> dataClass, Class<?>... relatedClasses) {
		add(new NStructureReg(nativeTypeOf, cls, dataClass), relatedClasses);
	}

	public static void add(NCore.NativeTypeOf nativeTypeOf, Class<?> cls, NObject.FromHandle fromHandle, Class<?>... relatedClasses) {
		add(new NObjectReg(nativeTypeOf, cls, fromHandle), relatedClasses);
	}

	public static void add(NCore.NativeTypeOf nativeTypeOf, Class<?> cls, NCallback callback, Class<?>... relatedClasses) {
		add(new NCallbackTypeReg(nativeTypeOf, cls, callback), relatedClasses);
	}

	private static native int NTypeGetBaseType(Pointer hType, PointerByReference rhBaseType);

	private static native int NObjectUnref(Pointer hObject);

	static {
		// Binds the native methods declared here to the core native library.
		Native.register(NTypeMap.class, NCore.NATIVE_LIBRARY);
	}
}
