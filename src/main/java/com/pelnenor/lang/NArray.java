/*
 * Wraps a native array handle and converts between it and Java arrays through JNA-bound native
 * functions. The fromArray family picks a creation path from the element class. Primitive and
 * string arrays go to typed create calls. Dates, rationals, complex numbers, UUIDs and registered
 * enum, struct and integer-wrapper types are marshalled into native buffers for NArrayCreate,
 * NObject arrays use the object-array call, and any other objects are stored as pointers to Java
 * objects. Reads mirror this, trying wrapped Java objects, simple type codes, registered types,
 * then a generic NValue per element; the static initializer binds the natives and registers the
 * class with NTypeMap.
 */
package com.pelnenor.lang;

import com.pelnenor.io.NIOTypes;
import com.pelnenor.jna.ByteOrderArray;
import com.pelnenor.jna.DateArray;
import com.pelnenor.jna.DurationArray;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NByteTypeArray;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.NEnumSetArray;
import com.pelnenor.jna.NIntTypeArray;
import com.pelnenor.jna.NLongTypeArray;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NRationalArray;
import com.pelnenor.jna.NShortTypeArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.NativeArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.NativeSizeArray;
import com.pelnenor.jna.PointerArray;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.CharByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.jna.NComplexData;
import com.pelnenor.lang.jna.NRationalData;
import com.pelnenor.util.jna.NGUIDData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * Instances come only from fromHandle and the factory registered below, since the constructor is
 * private. No element data is kept on the Java side: every length query, element read and copy
 * goes back to the native handle, and the only fields live in the iterator.
 */
public final class NArray extends NValue implements Iterable<Object> {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static NArray fromArray(Class<?> cls, Object value, EnumSet<NAttribute> attributes, boolean autoAttributes) {
		if (value == null) {
			return null;
		}
		// Without an explicit class the runtime class decides, e.g. an int[] argument gives
		// int.class after getComponentType below.
		if (cls == null) {
			cls = value.getClass();
		}
		// Rejected before getComponentType, which would yield null for a non-array class and break
		// every later comparison.
		if (!cls.isArray()) {
			throw new IllegalArgumentException("values is not an array");
		}
		cls = cls.getComponentType();
		boolean isEnumSet = false;
		if (EnumSet.class.isAssignableFrom(cls)) {
			// Enum sets are handled as their enum class when all non-null sets share it
			Class<?> enumCls = null;
			for (EnumSet<?> es : (EnumSet<?>[]) value) {
				if (es != null) {
					// An element is needed to learn the enum class; an empty set has none, so its
					// complement (every constant of the same enum) is iterated instead. Null sets
					// are skipped, so an array of only nulls ends with enumCls still null and no
					// enum-set handling.
					Class<?> esCls = ((Enum<?>) (es.isEmpty() ? EnumSet.complementOf(es) : es).iterator().next()).getClass();
					if (enumCls == null) {
						enumCls = esCls;
					} else if (esCls != enumCls) {
						enumCls = null;
						break;
					}
				}
			}
			// Only an enum class implementing NEnum is adopted; a plain Java enum, mixed enums or
			// an all-null array leave cls as the EnumSet class for the registry lookup and custom
			// pointer path further down.
			if (enumCls != null && NEnum.class.isAssignableFrom(enumCls)) {
				cls = enumCls;
				isEnumSet = true;
			}
		}

		// Simple classes are matched by exact class; a simple class not listed in this chain falls
		// through to the registry lookup below instead of returning here.
		if (NTypeMap.isSimple(cls)) {
			if (cls == byte.class) {
				return fromArray((byte[]) value, attributes);
			} else if (cls == short.class) {
				return fromArray((short[]) value, attributes);
			} else if (cls == int.class) {
				return fromArray((int[]) value, attributes);
			} else if (cls == long.class) {
				return fromArray((long[]) value, attributes);
			} else if (cls == float.class) {
				return fromArray((float[]) value, attributes);
			} else if (cls == double.class) {
				return fromArray((double[]) value, attributes);
			} else if (cls == boolean.class) {
				return fromArray((boolean[]) value, attributes);
			} else if (cls == NativeSize.class) {
				return fromArray((NativeSize[]) value, attributes);
			} else if (cls == Pointer.class) {
				return fromArray((Pointer[]) value, attributes);
			} else if (cls == char.class) {
				return fromArray((char[]) value, attributes);
			} else if (cls == String.class) {
				return fromArray((String[]) value, attributes);
			} else if (cls == Date.class) {
				// With autoAttributes GLOBAL is added and dates are marshalled as UTC. Otherwise
				// UTC applies only when GLOBAL is present and LOCAL absent, so {GLOBAL} gives UTC
				// while {GLOBAL, LOCAL} and {} both give local time, the same rule the read paths
				// use.
				boolean isUTC;
				if (autoAttributes) {
					if (!attributes.contains(NAttribute.GLOBAL)) {
						attributes = attributes.clone();
						attributes.add(NAttribute.GLOBAL);
					}
					isUTC = true;
				} else {
					isUTC = !attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL);
				}
				DateArray v = new DateArray((Date[]) value, isUTC);
				// The buffer's size() and length() describe the marshalled data to NArrayCreate,
				// and PROMOTE_VALUE is ORed into the attribute bits on this buffered path, whereas
				// the direct primitive overloads mask it out.
				try {
					HNObjectByReference rhArray = new HNObjectByReference();
					NResult.check(NArrayCreate(NTypes.nDateTimeNativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
					// rhArray delivers a handle this code must release; once fromHandle has
					// wrapped it, hArray is set to null so the finally's unref only releases it
					// when wrapping threw.
					HNObject hArray = rhArray.getValue();
					try {
						// release is reached only after NResult.check passed, so after a failed
						// create the buffer goes to dispose without having been released.
						v.release();
						NArray a = NArray.fromHandle(hArray, NArray.class);
						hArray = null;
						return a;
					} finally {
						unref(hArray);
					}
				} finally {
					// dispose runs on every exit, whether the create call succeeded, failed in
					// NResult.check or wrapping threw.
					v.dispose();
				}
			} else if (cls == NRational.class) {
				// Same create, release and dispose sequence as the date branch, typed with
				// NRational's native type.
				NRationalArray v = new NRationalArray((NRational[]) value, false);
				try {
					HNObjectByReference rhArray = new HNObjectByReference();
					NResult.check(NArrayCreate(NRational.nativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
					HNObject hArray = rhArray.getValue();
					try {
						v.release();
						NArray a = NArray.fromHandle(hArray, NArray.class);
						hArray = null;
						return a;
					} finally {
						unref(hArray);
					}
				} finally {
					v.dispose();
				}
			} else if (cls == NComplex.class) {
				// Complex values, and UUIDs below, go through NStructureArray, which pairs the
				// Java class with its data structure class (NComplexData, NGUIDData) for
				// marshalling.
				NStructureArray<NComplex, NComplexData> v = new NStructureArray<NComplex, NComplexData>(NComplex.class, NComplexData.class, (NComplex[]) value);
				try {
					HNObjectByReference rhArray = new HNObjectByReference();
					NResult.check(NArrayCreate(NComplex.nativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
					HNObject hArray = rhArray.getValue();
					try {
						v.release();
						NArray a = NArray.fromHandle(hArray, NArray.class);
						hArray = null;
						return a;
					} finally {
						unref(hArray);
					}
				} finally {
					v.dispose();
				}
			} else if (cls == UUID.class) {
				NStructureArray<UUID, NGUIDData> v = new NStructureArray<UUID, NGUIDData>(UUID.class, NGUIDData.class, (UUID[]) value);
				try {
					HNObjectByReference rhArray = new HNObjectByReference();
					// UUIDs are typed with the GUID native type obtained from NTypes.
					NResult.check(NArrayCreate(NTypes.nGuidNativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
					HNObject hArray = rhArray.getValue();
					try {
						v.release();
						NArray a = NArray.fromHandle(hArray, NArray.class);
						hArray = null;
						return a;
					} finally {
						unref(hArray);
					}
				} finally {
					v.dispose();
				}
			}
		}

		// Registry lookup for every class not handled above; nativeType stays null when cls has no
		// registration.
		NTypeReg typeReg = NTypeMap.get(cls);
		NType nativeType = typeReg == null ? null : NType.fromHandle(typeReg.getTypeHandle(), false, true, NType.class);
		// NObject subclasses take the object overload even when unregistered; a null nativeType
		// then makes that overload throw NullPointerException("type").
		if (NObject.class.isAssignableFrom(cls)) {
			return fromArray(nativeType, (NObject[]) value, attributes, autoAttributes);
		}
		// Registered non-handle types (enums, structs and integer wrapper types) are marshalled by
		// value into a NativeArray subclass picked from the native type; other registered types
		// fall through to the pointer path.
		if (typeReg != null && !nativeType.isHandle()) {
			EnumSet<NAttribute> valueAttributes = attributes;
			NativeArray<?> v;
			if (nativeType.isEnum()) {
				// ByteOrder has its own marshalling array; other enums hand their registered get
				// or get-set method to the array, the set form only for a confirmed enum-set
				// array.
				if (cls == ByteOrder.class) {
					v = new ByteOrderArray((ByteOrder[]) value);
				} else if (isEnumSet) {
					v = new NEnumSetArray<>(cls, (EnumSet[]) value, ((NEnumReg) typeReg).getGetSetMethod());
				} else {
					v = new NEnumArray<>(cls, (Enum[]) value, ((NEnumReg) typeReg).getGetMethod());
				}
				// Enum sets are stored as flags, plain values of flags enums as single values
				if (isEnumSet) {
					if (attributes.contains(NAttribute.SINGLE_VALUE)) {
						valueAttributes = attributes.clone();
						valueAttributes.remove(NAttribute.SINGLE_VALUE);
					}
				} else if (nativeType.isFlagsEnum() && !attributes.contains(NAttribute.SINGLE_VALUE)) {
					// E.g. for a flags enum F, an F[] of single constants is sent with
					// SINGLE_VALUE added, while an EnumSet[] holding {A, B} has SINGLE_VALUE
					// removed; in both cases a clone is changed, never the caller's set.
					valueAttributes = attributes.clone();
					valueAttributes.add(NAttribute.SINGLE_VALUE);
				}
			} else if (nativeType.isStruct()) {
				NStructureReg structureTypeReg = (NStructureReg) typeReg;
				v = new NStructureArray<>(structureTypeReg.getCls(), structureTypeReg.getDataClass(), (Object[]) value, structureTypeReg.getDisposeMethod());
			} else {
				NTypeCode rootTypeCode = nativeType.getRootTypeCode();
				boolean isSignNeutral = nativeType.isSignNeutral();
				// Integer wrapper types are sized by root type code: signed codes always qualify,
				// unsigned ones only when the type is sign-neutral. E.g. root INT_32 uses
				// NIntTypeArray, a sign-neutral UINT_16 uses NShortTypeArray, and a UINT_16 that
				// is not sign-neutral reaches the exception below.
				if (rootTypeCode == NTypeCode.SBYTE || isSignNeutral && rootTypeCode == NTypeCode.BYTE) {
					v = new NByteTypeArray<>(typeReg.getCls(), (NByteType[]) value);
				} else if (rootTypeCode == NTypeCode.INT_16 || isSignNeutral && rootTypeCode == NTypeCode.UINT_16) {
					v = new NShortTypeArray<>(typeReg.getCls(), (NShortType[]) value);
				} else if (rootTypeCode == NTypeCode.INT_32 || isSignNeutral && rootTypeCode == NTypeCode.UINT_32) {
					v = new NIntTypeArray<>(typeReg.getCls(), (NIntType[]) value);
				} else if (rootTypeCode == NTypeCode.INT_64 || isSignNeutral && rootTypeCode == NTypeCode.UINT_64) {
					v = new NLongTypeArray<>(typeReg.getCls(), (NLongType[]) value);
				} else {
					throw new UnsupportedOperationException("Unexpected native type class");
				}
			}
			try {
				HNObjectByReference rhArray = new HNObjectByReference();
				// valueAttributes, not attributes, carries the SINGLE_VALUE adjustment into the
				// create call.
				NResult.check(NArrayCreate(nativeType.getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(valueAttributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
				HNObject hArray = rhArray.getValue();
				try {
					v.release();
					NArray a = NArray.fromHandle(hArray, NArray.class);
					hArray = null;
					return a;
				} finally {
					unref(hArray);
				}
			} finally {
				v.dispose();
			}
		}

		// Any other objects are stored as custom pointer values
		int length = Array.getLength(value);
		// One pointer-sized slot per element at offset i * Pointer.SIZE; e.g. three elements on a
		// 64-bit JVM take 3 * 8 = 24 bytes.
		Pointer v = NCore.calloc(Pointer.SIZE * length);
		try {
			for (int i = 0, offset = 0; i < length; i++, offset += Pointer.SIZE) {
				// Each Java object becomes a pointer through NTypes.getPointerForObject; the
				// failure cleanup below releases these with NTypes.freeObjectPointer.
				v.setPointer(offset, NTypes.getPointerForObject(Array.get(value, i)));
			}
			HNCallback hFree = null;
			HNCallback hGetHashCode = null;
			HNCallback hEquals = null;
			try {
				// The three pointer procs are wrapped as callback handles and passed as the free,
				// hash-code and equals callbacks; their handles are freed in the finally whether
				// or not creation succeeded.
				hFree = NTypes.createCallback(NTypes.getPointerFreeProc(), (Object) null);
				hGetHashCode = NTypes.createCallback(NTypes.getPointerGetHashCodeProc(), (Object) null);
				hEquals = NTypes.createCallback(NTypes.getPointerEqualsProc(), (Object) null);
				HNObjectByReference rhArray = new HNObjectByReference();
				NResult.check(NArrayCreateCustomN(v, length, hFree, hGetHashCode, hEquals, NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
				// After a successful create v is nulled, so the outer finally leaves the block and
				// its object pointers alone; this must stay directly after the check, otherwise a
				// later exception would free memory the array still refers to.
				v = null;
				HNObject hArray = rhArray.getValue();
				try {
					NArray a = NArray.fromHandle(hArray, NArray.class);
					hArray = null;
					return a;
				} finally {
					unref(hArray);
				}
			} finally {
				NTypes.free(hFree);
				NTypes.free(hGetHashCode);
				NTypes.free(hEquals);
			}
		} finally {
			// Non-null only when something failed before the create succeeded: every slot's object
			// pointer is released first, then the block itself.
			if (v != null) {
				for (int i = 0, offset = 0; i < length; i++, offset += Pointer.SIZE) {
					NTypes.freeObjectPointer(v.getPointer(offset));
				}
				NCore.free(v);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static NArray fromArray(NType type, NObject[] value, EnumSet<NAttribute> attributes, boolean autoAttributes) {
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// E.g. three registered objects get CACHE added; a mix of registered and unregistered
		// ones, or none registered, leaves attributes unchanged. A null or empty array skips the
		// check entirely.
		if (autoAttributes && value != null && value.length != 0) {
			// Cache only when all objects are registered
			boolean isRegistered = value[0].isRegistered();
			for (int i = 1; i < value.length; i++) {
				if (value[i].isRegistered() != isRegistered) {
					isRegistered = false;
					break;
				}
			}
			if (isRegistered && !attributes.contains(NAttribute.CACHE)) {
				attributes = attributes.clone();
				attributes.add(NAttribute.CACHE);
			}
		}
		// The element class comes from the runtime array type, e.g. NType for an NType[] argument,
		// and is NObject when the array is null.
		NObjectArray<?> v = new NObjectArray(value == null ? NObject.class : value.getClass().getComponentType(), value);
		try {
			HNObjectByReference rhArray = new HNObjectByReference();
			// Unlike the buffered paths this call takes no size argument, only the element count,
			// with PROMOTE_VALUE set.
			NResult.check(NArrayCreateFromObjectArray(type.getHandle(), v, v.length(), NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				v.release();
				NArray a = NArray.fromHandle(hArray, NArray.class);
				hArray = null;
				return a;
			} finally {
				unref(hArray);
			}
		} finally {
			v.dispose();
		}
	}

	/**
	 * Uses the attributes exactly as given; autoAttributes is false, so no GLOBAL or CACHE is
	 * added.
	 */
	public static NArray fromArray(Object value, EnumSet<NAttribute> attributes) {
		return fromArray(null, value, attributes, false);
	}

	/**
	 * Starts from an empty attribute set with autoAttributes on, so dates become UTC with GLOBAL
	 * and all-registered objects get CACHE.
	 */
	public static NArray fromArray(Object value) {
		return fromArray(null, value, EnumSet.noneOf(NAttribute.class), true);
	}

	/**
	 * cls names the array class, not the element class, e.g. fromArray(int[].class, values).
	 */
	public static <E> NArray fromArray(Class<E> cls, E value, EnumSet<NAttribute> attributes) {
		return fromArray(cls, value, attributes, false);
	}

	public static <E> NArray fromArray(Class<E> cls, E value) {
		return fromArray(cls, value, EnumSet.noneOf(NAttribute.class), true);
	}

	/**
	 * Primitive arrays go straight to a typed native create call with their own length;
	 * PROMOTE_VALUE is masked out here and in the other direct overloads. Null input returns null,
	 * null attributes throw NullPointerException.
	 */
	public static NArray fromArray(byte[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromSByteArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			NArray a = NArray.fromHandle(hArray, NArray.class);
			hArray = null;
			return a;
		} finally {
			unref(hArray);
		}
	}

	public static NArray fromArray(byte[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Same direct pattern as the byte overload, through the Int16 create call.
	 */
	public static NArray fromArray(short[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromInt16Array(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			NArray a = NArray.fromHandle(hArray, NArray.class);
			hArray = null;
			return a;
		} finally {
			unref(hArray);
		}
	}

	public static NArray fromArray(short[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Same direct pattern, through the Int32 create call; result codes stored as int use
	 * fromResultArray instead.
	 */
	public static NArray fromArray(int[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromInt32Array(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			NArray a = NArray.fromHandle(hArray, NArray.class);
			hArray = null;
			return a;
		} finally {
			unref(hArray);
		}
	}

	public static NArray fromArray(int[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Same direct pattern, through the Int64 create call; durations held as long use
	 * fromDurationArray instead.
	 */
	public static NArray fromArray(long[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromInt64Array(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			NArray a = NArray.fromHandle(hArray, NArray.class);
			hArray = null;
			return a;
		} finally {
			unref(hArray);
		}
	}

	public static NArray fromArray(long[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Same direct pattern, through the Single create call.
	 */
	public static NArray fromArray(float[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromSingleArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			NArray a = NArray.fromHandle(hArray, NArray.class);
			hArray = null;
			return a;
		} finally {
			unref(hArray);
		}
	}

	public static NArray fromArray(float[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Same direct pattern, through the Double create call.
	 */
	public static NArray fromArray(double[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromDoubleArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			NArray a = NArray.fromHandle(hArray, NArray.class);
			hArray = null;
			return a;
		} finally {
			unref(hArray);
		}
	}

	public static NArray fromArray(double[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Same direct pattern, through the Boolean create call.
	 */
	public static NArray fromArray(boolean[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromBooleanArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			NArray a = NArray.fromHandle(hArray, NArray.class);
			hArray = null;
			return a;
		} finally {
			unref(hArray);
		}
	}

	public static NArray fromArray(boolean[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * NativeSize values are first copied into a NativeSizeArray buffer, which is disposed on every
	 * exit; the create call is the signed size type variant and PROMOTE_VALUE stays masked out.
	 */
	public static NArray fromArray(NativeSize[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NativeSizeArray v = new NativeSizeArray(value, false);
		try {
			HNObjectByReference rhArray = new HNObjectByReference();
			NResult.check(NArrayCreateFromSSizeTypeArray(v, v.length(), NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				NArray a = NArray.fromHandle(hArray, NArray.class);
				hArray = null;
				return a;
			} finally {
				unref(hArray);
			}
		} finally {
			v.dispose();
		}
	}

	public static NArray fromArray(NativeSize[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Pointers are first copied into a PointerArray buffer, disposed on every exit; no release
	 * call is made on this path.
	 */
	public static NArray fromArray(Pointer[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		PointerArray v = new PointerArray(value);
		try {
			HNObjectByReference rhArray = new HNObjectByReference();
			NResult.check(NArrayCreateFromPointerArray(v, v.length(), NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				NArray a = NArray.fromHandle(hArray, NArray.class);
				hArray = null;
				return a;
			} finally {
				unref(hArray);
			}
		} finally {
			v.dispose();
		}
	}

	public static NArray fromArray(Pointer[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * The int values are passed as result codes through the dedicated Result create call, so the
	 * array's element type differs from that of fromArray(int[]); toResultArray reads them back.
	 */
	public static NArray fromResultArray(int[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromResultArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			NArray a = NArray.fromHandle(hArray, NArray.class);
			hArray = null;
			return a;
		} finally {
			unref(hArray);
		}
	}

	public static NArray fromResultArray(int[] value) {
		return fromResultArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * WCHAR_API selects wide characters passed as they are; otherwise the chars are first encoded
	 * with the default encoding and the length passed is v.length, the encoded byte count.
	 */
	public static NArray fromArray(char[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		if (NTypes.WCHAR_API) {
			NResult.check(NArrayCreateFromCharArrayW(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		} else {
			byte[] v = NTypes.toDefaultEncoding(value);
			NResult.check(NArrayCreateFromCharArrayA(v, v.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		}
		HNObject hArray = rhArray.getValue();
		try {
			NArray a = NArray.fromHandle(hArray, NArray.class);
			hArray = null;
			return a;
		} finally {
			unref(hArray);
		}
	}

	public static NArray fromArray(char[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Unlike the other direct overloads this one buffers through StringArray, keeps PROMOTE_VALUE
	 * set and releases the buffer after a successful create.
	 */
	public static NArray fromArray(String[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		StringArray v = new StringArray(value);
		try {
			HNObjectByReference rhArray = new HNObjectByReference();
			NResult.check(NArrayCreateFromStringArrayN(v, v.length(), NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				v.release();
				NArray a = NArray.fromHandle(hArray, NArray.class);
				hArray = null;
				return a;
			} finally {
				unref(hArray);
			}
		} finally {
			v.dispose();
		}
	}

	public static NArray fromArray(String[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * The long values are marshalled by DurationArray and typed with the time-span native type,
	 * with PROMOTE_VALUE set and the buffer released after a successful create.
	 */
	public static NArray fromDurationArray(long[] value, EnumSet<NAttribute> attributes) {
		if (value == null) {
			return null;
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		DurationArray v = new DurationArray(value);
		try {
			HNObjectByReference rhArray = new HNObjectByReference();
			NResult.check(NArrayCreate(NTypes.nTimeSpanNativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				v.release();
				NArray a = NArray.fromHandle(hArray, NArray.class);
				hArray = null;
				return a;
			} finally {
				unref(hArray);
			}
		} finally {
			v.dispose();
		}
	}

	public static NArray fromDurationArray(long[] value) {
		return fromDurationArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(NType type, NObject[] value, EnumSet<NAttribute> attributes) {
		return fromArray(type, value, attributes, false);
	}

	/**
	 * Empty attributes with autoAttributes on, so the object overload adds CACHE when every
	 * element is registered.
	 */
	public static NArray fromArray(NType type, NObject[] value) {
		return fromArray(type, value, EnumSet.noneOf(NAttribute.class), true);
	}

	/**
	 * Null-tolerant entry point that returns null for a null array and otherwise uses the array's
	 * own attributes via toArray().
	 */
	public static Object toArray(NArray value) {
		if (value == null) {
			return null;
		}
		return value.toArray();
	}

	/**
	 * Asks the native side for the array type; the handle is wrapped with fromHandle and nulled so
	 * the finally only unrefs it when wrapping threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NType.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Reached through the FromHandle factory in the static initializer, which passes claimHandle
	 * false.
	 */
	private NArray(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	@SuppressWarnings("unchecked")
	private Object getValueInternal(int index, Class<?> cls, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		Object value = null;
		// Wrapper arrays hold pointers to Java objects, as written by the custom pointer path in
		// fromArray; cls.cast throws ClassCastException on a mismatch, and a null stored object
		// leaves value null so the native decoding below still runs.
		if (isWrapper()) {
			value = NTypes.getObjectFromPointer(getValueAsPointer(index));
			if (cls != null) {
				value = cls.cast(value);
			}
		}

		if (value == null) {
			NType nativeType;
			if (cls != null) {
				// A null result means cls has no native counterpart, reported as
				// ClassCastException rather than NullPointerException.
				nativeType = NType.toNativeType(cls, attributes, false);
				if (nativeType == null) {
					throw new ClassCastException("No native type corresponding to the specified cls exists");
				}
			} else {
				nativeType = getValueType();
			}

			NStringWrapper f;

			// Receiver byte size passed to NArrayGetValueAs: 8 for the date and rational cases,
			// reset to 16 for complex and GUID.
			long l = 8;
			if (NTypeMap.isSimple(nativeType)) {
				// For unsigned codes the box is always the wider type (Short for BYTE, Integer for
				// UINT_16, Long for UINT_32). exactType, set by an explicit cls or a SIGN_NEUTRAL
				// array, only switches to the same-width getter and casts; otherwise the wider
				// getter is used, which has room for the full unsigned range, e.g. 255 fits in
				// short but not in byte.
				boolean exactType = cls != null || getAttributes().contains(NAttribute.SIGN_NEUTRAL);
				switch (nativeType.getTypeCode()) {
				case BYTE:
					value = exactType ? (short) getValueAsByte(index, attributes, format) : getValueAsShort(index, attributes, format);
					break;
				case SBYTE:
					value = getValueAsByte(index, attributes, format);
					break;
				case UINT_16:
					value = exactType ? (int) getValueAsShort(index, attributes, format) : getValueAsInteger(index, attributes, format);
					break;
				case INT_16:
					value = getValueAsShort(index, attributes, format);
					break;
				case UINT_32:
					value = exactType ? (long) getValueAsInteger(index, attributes, format) : getValueAsLong(index, attributes, format);
					break;
				case INT_32:
					value = getValueAsInteger(index, attributes, format);
					break;
				case UINT_64:
					// No wider Java type exists, so UINT_64 is always read through the long
					// getter.
					value = getValueAsLong(index, attributes, format);
					break;
				case INT_64:
					value = getValueAsLong(index, attributes, format);
					break;
				case SINGLE:
					value = getValueAsFloat(index, attributes, format);
					break;
				case DOUBLE:
					value = getValueAsDouble(index, attributes, format);
					break;
				case BOOLEAN:
					value = getValueAsBoolean(index, attributes, format);
					break;
				case SIZE_TYPE:
				case SSIZE_TYPE:
					value = getValueAsNativeSize(index, attributes, format);
					break;
				case POINTER:
					value =  getValueAsPointer(index, attributes, format);
					break;
				case RESULT:
					value = getValueAsResult(index, attributes, format);
					break;
				case ACHAR:
				case WCHAR:
					value = getValueAsCharacter(index, attributes, format);
					break;
				case STRING:
					value = getValueAsString(index, attributes, format);
					break;
				case TIME_SPAN:
					// Time spans come back as the raw long here, whereas getValueAsDuration
					// converts through NTypes.toDuration.
					value = getValueAsLong(index, attributes, format);
					break;
				case DATE_TIME: {
					// Read as a long through the generic call with an 8-byte receiver, then
					// converted by NTypes.toDate with the same UTC rule as creation: GLOBAL
					// present and LOCAL absent.
					LongByReference rDT = new LongByReference();
					f = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rDT, new NativeSize(l)));
						long dateValue = rDT.getValue();
						boolean isUTC = !attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL);
						value = NTypes.toDate(dateValue, isUTC);
					} finally {
						f.dispose();
					}
				} break;
				case URATIONAL: {
					NRationalData ur = new NRationalData();
					f = new NStringWrapper(format);
					try {
						// The target type handle here is NRational's native type, not nativeType,
						// and the result is built by NRationalData.getObject.
						NResult.check(NArrayGetValueAs(getHandle(), index, NRational.nativeTypeOf().getHandle(), NTypes.getValue(attributes), f.getHandle(), ur, new NativeSize(l)));
						value = ur.getObject();
					} finally {
						f.dispose();
					}
				} break;
				case RATIONAL: {
					NRationalData r = new NRationalData();
					f = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), r, new NativeSize(l)));
						value = r.getObject();
					} finally {
						f.dispose();
					}
				} break;
				case COMPLEX: {
					// Complex values and GUIDs need a 16-byte receiver, so l is raised before the
					// call.
					l = 16;
					NComplexData c = new NComplexData();
					f = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), c, new NativeSize(l)));
						value = c.getObject();
					} finally {
						f.dispose();
					}
				} break;
				case GUID: {
					l = 16;
					NGUIDData guid = new NGUIDData();
					f = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), guid, new NativeSize(l)));
						value = guid.getObject();
					} finally {
						f.dispose();
					}
				} break;
				default:
					break;
				}
			}

			if (value == null) {
				// No type code matched: object types go to getValueAsObject, and non-handle types
				// are looked up in the registry by type handle pointer together with cls.
				if (nativeType.isObject()) {
					value = getValueAsObject(index, nativeType, attributes, format);
				} else if (!nativeType.isHandle()) {
					NTypeReg typeReg = NTypeMap.get(nativeType.getHandle().getPointer(), cls);
					if (typeReg != null) {
						// When the registry returns a different type than the requested one, the
						// registered type becomes the conversion target so the native call
						// produces the layout the registered Java class expects.
						if (!nativeType.getHandle().equals(typeReg.getTypeHandle())) {
							nativeType = NType.fromHandle(typeReg.getTypeHandle(), false, true, NType.class);
						}

						if (nativeType.isEnum()) {
							IntByReference rV = new IntByReference();
							f = new NStringWrapper(format);
							try {
								// Enums are read as a 4-byte int and then mapped to the Java
								// constant; ByteOrder goes through NIOTypes, every other enum
								// through its registered method.
								NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rV, new NativeSize(4)));
								int v = rV.getValue();
								if (typeReg.getCls() == ByteOrder.class) {
									value = NIOTypes.getByteOrder(v);
								} else {
									try {
										// Same SINGLE_VALUE rule as creation: a flags enum decodes
										// through the get-set method unless SINGLE_VALUE is
										// present, in which case it decodes as one constant.
										if (nativeType.isFlagsEnum() && !attributes.contains(NAttribute.SINGLE_VALUE)) {
											value = ((NEnumReg) typeReg).getGetSetMethod().invoke(null, v);
										} else {
											value = ((NEnumReg) typeReg).getGetMethod().invoke(null, v);
										}
									} catch (IllegalAccessException ex) {
										// Reflection failures from the invoked method are rethrown
										// unchecked, wrapped in RuntimeException.
										throw new RuntimeException(ex);
									} catch (IllegalArgumentException ex) {
										throw new RuntimeException(ex);
									} catch (InvocationTargetException ex) {
										throw new RuntimeException(ex);
									}
								}
							} finally {
								f.dispose();
							}
						} else if (nativeType.isStruct()) {
							NStructureReg structureTypeReg = (NStructureReg) typeReg;
							NStructure<?> struct = null;
							try {
								// A fresh data structure instance is created per read through
								// Class.newInstance, which requires an accessible no-argument
								// constructor.
								struct = (NStructure<?>) structureTypeReg.getDataClass().newInstance();
							} catch (InstantiationException e) {
								throw new RuntimeException(e);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
							try {
								f = new NStringWrapper(format);
								try {
									// struct.size() tells the native call how many bytes it may
									// write; getObject builds the Java value, and the nested
									// finally blocks run disposeContent and then dispose even if
									// getObject throws.
									NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), struct, new NativeSize(struct.size())));
									try {
										value = struct.getObject();
									} finally {
										struct.disposeContent();
									}
								} finally {
									f.dispose();
								}
							} finally {
								struct.dispose();
							}
						} else {
							NTypeCode rootTypeCode = nativeType.getRootTypeCode();
							boolean isSignNeutral = nativeType.isSignNeutral();
							f = new NStringWrapper(format);
							try {
								// Receiver width follows the same root-code rule as creation (1,
								// 2, 4 or 8 bytes), and the registered constructor wraps the raw
								// value; a root code outside the rule throws
								// UnsupportedOperationException.
								if (rootTypeCode == NTypeCode.SBYTE || isSignNeutral && rootTypeCode == NTypeCode.BYTE) {
									ByteByReference r = new ByteByReference();
									NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), r, new NativeSize(1)));
									value = ((NByteTypeReg) typeReg).getConstructor().newInstance(r.getValue());
								} else if (rootTypeCode == NTypeCode.INT_16 || isSignNeutral && rootTypeCode == NTypeCode.UINT_16) {
									ShortByReference r = new ShortByReference();
									NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), r, new NativeSize(2)));
									value = ((NShortTypeReg) typeReg).getConstructor().newInstance(r.getValue());
								} else if (rootTypeCode == NTypeCode.INT_32 || isSignNeutral && rootTypeCode == NTypeCode.UINT_32) {
									IntByReference r = new IntByReference();
									NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), r, new NativeSize(4)));
									value = ((NIntTypeReg) typeReg).getConstructor().newInstance(r.getValue());
								} else if (rootTypeCode == NTypeCode.INT_64 || isSignNeutral && rootTypeCode == NTypeCode.UINT_64) {
									LongByReference r = new LongByReference();
									NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), r, new NativeSize(8)));
									value = ((NLongTypeReg) typeReg).getConstructor().newInstance(r.getValue());
								} else {
									throw new UnsupportedOperationException("Unexpected native type class");
								}
							} catch (InstantiationException ex) {
								throw new RuntimeException(ex);
							} catch (IllegalAccessException ex) {
								throw new RuntimeException(ex);
							} catch (IllegalArgumentException ex) {
								throw new RuntimeException(ex);
							} catch (InvocationTargetException ex) {
								throw new RuntimeException(ex);
							} finally {
								f.dispose();
							}
						}
					}
				}
			}

			if (value == null) {
				// Last resort when nothing above produced a value: the element itself as a generic
				// NValue, with the handle nulled after wrapping so unref runs only when wrapping
				// threw.
				HNObjectByReference rhElement = new HNObjectByReference();
				NResult.check(NArrayGetValue(getHandle(), index, rhElement));
				HNObject hElement = rhElement.getValue();
				try {
					value = NValue.fromHandle(hElement, true, false, NValue.class);
					hElement = null;
				} finally {
					unref(hElement);
				}
			}
		}

		return value;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object toArrayInternal(Class<?> cls, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		int length = getLength();
		Object value = null;
		if (isWrapper()) {
			// Unlike getValueInternal a wrapper array always stops here, since objs is non-null
			// even when it holds nulls; with a specific cls each element is cast into a new
			// cls-typed array, e.g. String.class yields String[].
			Pointer[] ptrs = toPointerArray();
			Object[] objs = new Object[length];
			for (int i = 0; i < length; i++) {
				objs[i] = NTypes.getObjectFromPointer(ptrs[i]);
			}
			value = objs;
			if (cls != null && cls != Object.class) {
				Object newValue = Array.newInstance(cls, length);
				for (int i = 0; i < length; i++) {
					Array.set(newValue, i, cls.cast(Array.get(value, i)));
				}
				value = newValue;
			}
		}

		if (value == null) {
			NType nativeType;
			if (cls != null) {
				nativeType = NType.toNativeType(cls, attributes, false);
				if (nativeType == null) {
					throw new ClassCastException("No native type corresponding to the specified cls exists");
				}
			} else {
				nativeType = getValueType();
			}

			if (NTypeMap.isSimple(nativeType)) {
				// Here exactType changes the Java array type: BYTE yields byte[] when exact and
				// short[] otherwise, UINT_16 short[] versus int[], UINT_32 int[] versus long[];
				// UINT_64 is always long[].
				boolean exactType = cls != null || getAttributes().contains(NAttribute.SIGN_NEUTRAL);
				switch (nativeType.getTypeCode()) {
				case BYTE:
					value = exactType ? toByteArray(attributes, format) : toShortArray(attributes, format);
					break;
				case SBYTE:
					value = toByteArray(attributes, format);
					break;
				case UINT_16:
					value = exactType ? toShortArray(attributes, format) : toIntegerArray(attributes, format);
					break;
				case INT_16:
					value = toShortArray(attributes, format);
					break;
				case UINT_32:
					value = exactType ? toIntegerArray(attributes, format) : toLongArray(attributes, format);
					break;
				case INT_32:
					value = toIntegerArray(attributes, format);
					break;
				case UINT_64:
					value = toLongArray(attributes, format);
					break;
				case INT_64:
					value = toLongArray(attributes, format);
					break;
				case SINGLE:
					value = toFloatArray(attributes, format);
					break;
				case DOUBLE:
					value = toDoubleArray(attributes, format);
					break;
				case BOOLEAN:
					value = toBooleanArray(attributes, format);
					break;
				case SIZE_TYPE:
				case SSIZE_TYPE:
					value = toNativeSizeArray(attributes, format);
					break;
				case POINTER:
					value = toPointerArray(attributes, format);
					break;
				case RESULT:
					value = toResultArray(attributes, format);
					break;
				case ACHAR:
				case WCHAR:
					value = toCharacterArray(attributes, format);
					break;
				case STRING:
					value = toStringArray(attributes, format);
					break;
				case TIME_SPAN:
					// Time spans come back as raw longs, unlike toDurationArray, which converts
					// through DurationArray.
					value = toLongArray(attributes, format);
					break;
				case DATE_TIME: {
					// The buffer is sized by length and takes the UTC rule at construction, GLOBAL
					// present and LOCAL absent, so the copied values are converted back to dates
					// in the matching zone.
					DateArray dt = new DateArray(length,
							!attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL));
					try {
						NStringWrapper f = new NStringWrapper(format);
						try {
							NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), dt, new NativeSize(dt.size()), dt.length()));
							value = dt.getObjectArray();
						} finally {
							f.dispose();
						}
					} finally {
						dt.dispose();
					}
				} break;
				case URATIONAL: {
					NRationalArray ur = new NRationalArray(length, false);
					try {
						NStringWrapper f = new NStringWrapper(format);
						try {
							// As in getValueInternal, the URATIONAL copy targets NRational's
							// native type rather than nativeType.
							NResult.check(NArrayCopyTo(getHandle(), NRational.nativeTypeOf().getHandle(), NTypes.getValue(attributes), f.getHandle(), ur, new NativeSize(ur.size()), ur.length()));
							value = ur.getObjectArray();
						} finally {
							f.dispose();
						}
					} finally {
						ur.dispose();
					}
				} break;
				case RATIONAL: {
					NRationalArray r = new NRationalArray(length, false);
					try {
						NStringWrapper f = new NStringWrapper(format);
						try {
							NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), r, new NativeSize(r.size()), r.length()));
							value = r.getObjectArray();
						} finally {
							f.dispose();
						}
					} finally {
						r.dispose();
					}
				} break;
				case COMPLEX: {
					// Complex values and GUIDs are copied into NStructureArray buffers of length
					// elements and turned into Java objects by getObjectArray before dispose.
					NStructureArray<NComplex, NComplexData> c = new NStructureArray<NComplex, NComplexData>(NComplex.class, NComplexData.class, length);
					try {
						NStringWrapper f = new NStringWrapper(format);
						try {
							NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), c, new NativeSize(c.size()), c.length()));
							value = c.getObjectArray();
						} finally {
							f.dispose();
						}
					} finally {
						c.dispose();
					}
				} break;
				case GUID: {
					NStructureArray<UUID, NGUIDData> guid = new NStructureArray<UUID, NGUIDData>(UUID.class, NGUIDData.class, length);
					try {
						NStringWrapper f = new NStringWrapper(format);
						try {
							NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), guid, new NativeSize(guid.size()), guid.length()));
							value = guid.getObjectArray();
						} finally {
							f.dispose();
						}
					} finally {
						guid.dispose();
					}
				} break;
				default:
					break;
				}
			}

			if (value == null) {
				if (nativeType.isObject()) {
					// Object element types go to toObjectArrayInternal with cls, so an explicit
					// cls also sets the element class of the returned array.
					value = toObjectArrayInternal(cls, nativeType, attributes, format);
				} else if (!nativeType.isHandle()) {
					NTypeReg typeReg = NTypeMap.get(nativeType.getHandle().getPointer(), cls);
					if (typeReg != null) {
						// The buffer type is chosen as in fromArray, here sized by length and
						// given the registered get method, get-set method or constructor instead
						// of existing values.
						NativeArray<?> v;
						if (nativeType.isEnum()) {
							if (typeReg.getCls() == ByteOrder.class) {
								v = new ByteOrderArray(length);
							} else if (nativeType.isFlagsEnum() && !attributes.contains(NAttribute.SINGLE_VALUE)) {
								v = new NEnumSetArray<>(typeReg.getCls(), length, ((NEnumReg) typeReg).getGetSetMethod());
							} else {
								v = new NEnumArray<>(typeReg.getCls(), length, ((NEnumReg) typeReg).getGetMethod());
							}
						} else if (nativeType.isStruct()) {
							NStructureReg structureTypeReg = (NStructureReg) typeReg;
							v = new NStructureArray<>(structureTypeReg.getCls(), structureTypeReg.getDataClass(), length, true, structureTypeReg.getDisposeMethod());
						} else {
							NTypeCode rootTypeCode = nativeType.getRootTypeCode();
							boolean isSignNeutral = nativeType.isSignNeutral();
							if (rootTypeCode == NTypeCode.SBYTE || isSignNeutral && rootTypeCode == NTypeCode.BYTE) {
								v = new NByteTypeArray<>(typeReg.getCls(), length, ((NByteTypeReg) typeReg).getConstructor());
							} else if (rootTypeCode == NTypeCode.INT_16 || isSignNeutral && rootTypeCode == NTypeCode.UINT_16) {
								v = new NShortTypeArray<>(typeReg.getCls(), length, ((NShortTypeReg) typeReg).getConstructor());
							} else if (rootTypeCode == NTypeCode.INT_32 || isSignNeutral && rootTypeCode == NTypeCode.UINT_32) {
								v = new NIntTypeArray<>(typeReg.getCls(), length, ((NIntTypeReg) typeReg).getConstructor());
							} else if (rootTypeCode == NTypeCode.INT_64 || isSignNeutral && rootTypeCode == NTypeCode.UINT_64) {
								v = new NLongTypeArray<>(typeReg.getCls(), length, ((NLongTypeReg) typeReg).getConstructor());
							} else {
								throw new UnsupportedOperationException("Unexpected native type class");
							}
						}
						try {
							NStringWrapper f = new NStringWrapper(format);
							try {
								// One copy call converts the whole array to nativeType; the format
								// wrapper and the buffer are disposed on every exit, even when
								// NResult.check throws.
								NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), v, new NativeSize(v.size()), v.length()));
								value = v.getObjectArray();
							} finally {
								f.dispose();
							}
						} finally {
							v.dispose();
						}
					}
				}
			}

			if (value == null) {
				// Generic fallback with one native call per element; a failure partway throws
				// NResult's exception and the elements already wrapped are simply dropped.
				NValue[] array = new NValue[length];
				for (int i = 0; i < length; i++) {
					HNObjectByReference rhElement = new HNObjectByReference();
					NResult.check(NArrayGetValue(getHandle(), i, rhElement));
					HNObject hElement = rhElement.getValue();
					try {
						array[i] = NValue.fromHandle(hElement, true, false, NValue.class);
						hElement = null;
					} finally {
						unref(hElement);
					}
				}
				value = array;
			}
		}

		return value;
	}

	@SuppressWarnings("unchecked")
	private NObject[] toObjectArrayInternal(Class<?> cls, NType nativeType, EnumSet<NAttribute> attributes, String format) {
		if (nativeType == null) {
			throw new NullPointerException("type");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		NObjectArray<?> value = new NObjectArray(cls == null ? NTypeMap.get(nativeType.getHandle().getPointer(), null).getCls() : cls, getLength(), true, attributes.contains(NAttribute.CACHE));
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyToObjectArray(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length()));
				return (NObject[]) value.getObjectArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
		}
	}

	@Override
	protected Object toClassInternal(Class<?> cls, EnumSet<NAttribute> attributes, String format) {
		// Null or array-class targets go to toArrayInternal with the component type, e.g.
		// NType[].class becomes NType.class; a null cls stays null so the array's own element type
		// decides. Other classes use NValue's conversion.
		if (cls == null || cls.isArray()) {
			return toArrayInternal(cls == null ? cls : cls.getComponentType(), attributes, format);
		}

		return super.toClassInternal(cls, attributes, format);
	}

	/**
	 * Asks the native side on every call; nothing is cached, so callers that loop should read it
	 * once, as toArrayInternal and the iterator do.
	 */
	public int getLength() {
		IntByReference rValue = new IntByReference();
		NResult.check(NArrayGetLength(getHandle(), rValue));

		return rValue.getValue();
	}

	/**
	 * Uses the array's own attributes, while the toArray(cls) overloads default to an empty set.
	 */
	public Object toArray() {
		return toArrayInternal(null, getAttributes(), null);
	}

	/**
	 * cls is the element class, not the array class; a null cls is rejected here even though
	 * toArrayInternal itself accepts null.
	 */
	public Object toArray(Class<?> cls, EnumSet<NAttribute> attributes, String format) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}

		return toArrayInternal(cls, attributes, format);
	}

	public Object toArray(Class<?> cls, EnumSet<NAttribute> attributes) {
		return toArray(cls, attributes, null);
	}

	public Object toArray(Class<?> cls) {
		return toArray(cls, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Allocates getLength() bytes and lets the native copy convert every element into them;
	 * value.length is passed as the capacity and the format wrapper is disposed on every exit.
	 */
	public byte[] toByteArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		byte[] value = new byte[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToSByteArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));

			return value;
		} finally {
			f.dispose();
		}
	}

	public byte[] toByteArray(EnumSet<NAttribute> attributes) {
		return toByteArray(attributes, null);
	}

	public byte[] toByteArray() {
		return toByteArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Same pattern as toByteArray with the Int16 copy call; BYTE and UINT_16 arrays use it when
	 * exactType is off or on respectively.
	 */
	public short[] toShortArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		short[] value = new short[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToInt16Array(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
			return value;
		} finally {
			f.dispose();
		}
	}

	public short[] toShortArray(EnumSet<NAttribute> attributes) {
		return toShortArray(attributes, null);
	}

	public short[] toShortArray() {
		return toShortArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Same pattern with the Int32 copy call.
	 */
	public int[] toIntegerArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		int[] value = new int[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToInt32Array(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));

			return value;
		} finally {
			f.dispose();
		}
	}

	public int[] toIntegerArray(EnumSet<NAttribute> attributes) {
		return toIntegerArray(attributes, null);
	}

	public int[] toIntegerArray() {
		return toIntegerArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Same pattern with the Int64 copy call, also used for UINT_64 and TIME_SPAN elements.
	 */
	public long[] toLongArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		long[] value = new long[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToInt64Array(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));

			return value;
		} finally {
			f.dispose();
		}
	}

	public long[] toLongArray(EnumSet<NAttribute> attributes) {
		return toLongArray(attributes, null);
	}

	public long[] toLongArray() {
		return toLongArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Same pattern with the Single copy call.
	 */
	public float[] toFloatArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		float[] value = new float[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToSingleArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));

			return value;
		} finally {
			f.dispose();
		}
	}

	public float[] toFloatArray(EnumSet<NAttribute> attributes) {
		return toFloatArray(attributes, null);
	}

	public float[] toFloatArray() {
		return toFloatArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Same pattern with the Double copy call.
	 */
	public double[] toDoubleArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		double[] value = new double[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToDoubleArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));

			return value;
		} finally {
			f.dispose();
		}
	}

	public double[] toDoubleArray(EnumSet<NAttribute> attributes) {
		return toDoubleArray(attributes, null);
	}

	public double[] toDoubleArray() {
		return toDoubleArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Same pattern with the Boolean copy call.
	 */
	public boolean[] toBooleanArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		boolean[] value = new boolean[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToBooleanArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));

			return value;
		} finally {
			f.dispose();
		}
	}

	public boolean[] toBooleanArray(EnumSet<NAttribute> attributes) {
		return toBooleanArray(attributes, null);
	}

	public boolean[] toBooleanArray() {
		return toBooleanArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Copies into a NativeSizeArray buffer of getLength() entries through the signed size type
	 * call; the buffer is converted to Java values before it is disposed.
	 */
	public NativeSize[] toNativeSizeArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		NativeSizeArray value = new NativeSizeArray(getLength(), false);
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyToSSizeTypeArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length()));
				return value.getObjectArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
		}
	}

	public NativeSize[] toNativeSizeArray(EnumSet<NAttribute> attributes) {
		return toNativeSizeArray(attributes, null);
	}

	public NativeSize[] toNativeSizeArray() {
		return toNativeSizeArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Copies into a PointerArray buffer; toArrayInternal also uses this to read the object
	 * pointers of wrapper arrays.
	 */
	public Pointer[] toPointerArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		PointerArray value = new PointerArray(getLength());
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyToPointerArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length()));
				return value.getObjectArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
		}
	}

	public Pointer[] toPointerArray(EnumSet<NAttribute> attributes) {
		return toPointerArray(attributes, null);
	}

	public Pointer[] toPointerArray() {
		return toPointerArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads the elements as result codes into an int[], the counterpart of fromResultArray.
	 */
	public int[] toResultArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		int[] value = new int[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToResultArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));

			return value;
		} finally {
			f.dispose();
		}
	}

	public int[] toResultArray(EnumSet<NAttribute> attributes) {
		return toResultArray(attributes, null);
	}

	public int[] toResultArray() {
		return toResultArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * With WCHAR_API the wide copy fills a char[] directly; otherwise getLength() bytes are copied
	 * and decoded with the default encoding, the reverse of the char[] overload of fromArray.
	 */
	public char[] toCharacterArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		NStringWrapper f = new NStringWrapper(format);
		try {
			if (NTypes.WCHAR_API) {
				char[] value = new char[getLength()];
				NResult.check(NArrayCopyToCharArrayW(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));

				return value;
			}

			byte[] value = new byte[getLength()];
			NResult.check(NArrayCopyToCharArrayA(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));

			return NTypes.fromDefaultEncoding(value);
		} finally {
			f.dispose();
		}
	}

	public char[] toCharacterArray(EnumSet<NAttribute> attributes) {
		return toCharacterArray(attributes, null);
	}

	public char[] toCharacterArray() {
		return toCharacterArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Copies into a StringArray buffer of getLength() entries, converted to Java strings by
	 * getObjectArray before the buffer is disposed.
	 */
	public String[] toStringArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		StringArray value = new StringArray(getLength());
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyToStringArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length()));
				return value.getObjectArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
		}
	}

	public String[] toStringArray(EnumSet<NAttribute> attributes) {
		return toStringArray(attributes, null);
	}

	public String[] toStringArray() {
		return toStringArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Passes a null cls, so the element class of the result is the one registered for type.
	 */
	public NObject[] toObjectArray(NType type, EnumSet<NAttribute> attributes, String format) {
		return toObjectArrayInternal(null, type, attributes, format);
	}

	public NObject[] toObjectArray(NType type, EnumSet<NAttribute> attributes) {
		return toObjectArray(type, attributes, null);
	}

	public NObject[] toObjectArray(NType type) {
		return toObjectArray(type, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Copies through a DurationArray typed as time span and returns its long values; the TIME_SPAN
	 * case of toArrayInternal uses toLongArray instead.
	 */
	public long[] toDurationArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		DurationArray value = new DurationArray(getLength());
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyTo(getHandle(), NTypes.nTimeSpanNativeTypeOf().getHandle(), NTypes.getValue(attributes), f.getHandle(), value, new NativeSize(value.size()), value.length()));
				return value.getLongArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
		}
	}

	public long[] toDurationArray(EnumSet<NAttribute> attributes) {
		return toDurationArray(attributes, null);
	}

	public long[] toDurationArray() {
		return toDurationArray(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Uses the array's own attributes and no target class, so the element's native type picks the
	 * Java result; the iterator also reads through this method.
	 */
	public Object getValue(int index) {
		return getValueInternal(index, null, getAttributes(), null);
	}

	/**
	 * cls must be non-null; the value from getValueInternal is cast once more so a type that does
	 * not match cls throws ClassCastException.
	 */
	public <E> E getValueAs(int index, Class<E> cls, EnumSet<NAttribute> attributes, String format) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}

		return cls.cast(getValueInternal(index, cls, attributes, format));
	}

	public <E> E getValueAs(int index, Class<E> cls, EnumSet<NAttribute> attributes) {
		return getValueAs(index, cls, attributes, null);
	}

	public <E> E getValueAs(int index, Class<E> cls) {
		return getValueAs(index, cls, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads through the SByte getter; getValueInternal uses this for SBYTE elements and exact-type
	 * BYTE elements.
	 */
	public byte getValueAsByte(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		ByteByReference rValue = new ByteByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsSByte(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public byte getValueAsByte(int index, EnumSet<NAttribute> attributes) {
		return getValueAsByte(index, attributes, null);
	}

	public byte getValueAsByte(int index) {
		return getValueAsByte(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads through the Int16 getter; BYTE and UINT_16 elements reach it depending on exactType.
	 */
	public short getValueAsShort(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		ShortByReference rValue = new ShortByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsInt16(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public short getValueAsShort(int index, EnumSet<NAttribute> attributes) {
		return getValueAsShort(index, attributes, null);
	}

	public short getValueAsShort(int index) {
		return getValueAsShort(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads through the Int32 getter.
	 */
	public int getValueAsInteger(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		IntByReference rValue = new IntByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsInt32(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public int getValueAsInteger(int index, EnumSet<NAttribute> attributes) {
		return getValueAsInteger(index, attributes, null);
	}

	public int getValueAsInteger(int index) {
		return getValueAsInteger(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads through the Int64 getter, the path for UINT_64 and TIME_SPAN elements in
	 * getValueInternal.
	 */
	public long getValueAsLong(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		LongByReference rValue = new LongByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsInt64(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public long getValueAsLong(int index, EnumSet<NAttribute> attributes) {
		return getValueAsLong(index, attributes, null);
	}

	public long getValueAsLong(int index) {
		return getValueAsLong(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads through the Single getter.
	 */
	public float getValueAsFloat(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		FloatByReference rValue = new FloatByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsSingle(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public float getValueAsFloat(int index, EnumSet<NAttribute> attributes) {
		return getValueAsFloat(index, attributes, null);
	}

	public float getValueAsFloat(int index) {
		return getValueAsFloat(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads through the Double getter.
	 */
	public double getValueAsDouble(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		DoubleByReference rValue = new DoubleByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsDouble(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public double getValueAsDouble(int index, EnumSet<NAttribute> attributes) {
		return getValueAsDouble(index, attributes, null);
	}

	public double getValueAsDouble(int index) {
		return getValueAsDouble(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads through the Boolean getter into a BooleanByReference.
	 */
	public boolean getValueAsBoolean(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		BooleanByReference rValue = new BooleanByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsBoolean(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public boolean getValueAsBoolean(int index, EnumSet<NAttribute> attributes) {
		return getValueAsBoolean(index, attributes, null);
	}

	public boolean getValueAsBoolean(int index) {
		return getValueAsBoolean(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads through the signed size type getter; SIZE_TYPE and SSIZE_TYPE elements both land here.
	 */
	public NativeSize getValueAsNativeSize(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		NativeSizeByReference rValue = new NativeSizeByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsSSizeType(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public NativeSize getValueAsNativeSize(int index, EnumSet<NAttribute> attributes) {
		return getValueAsNativeSize(index, attributes, null);
	}

	public NativeSize getValueAsNativeSize(int index) {
		return getValueAsNativeSize(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads through the Pointer getter; getValueInternal uses it first to fetch the object pointer
	 * of wrapper arrays.
	 */
	public Pointer getValueAsPointer(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		PointerByReference rValue = new PointerByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsPointer(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public Pointer getValueAsPointer(int index, EnumSet<NAttribute> attributes) {
		return getValueAsPointer(index, attributes, null);
	}

	public Pointer getValueAsPointer(int index) {
		return getValueAsPointer(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads the element as a result code into an int.
	 */
	public int getValueAsResult(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		IntByReference rValue = new IntByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsResult(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public int getValueAsResult(int index, EnumSet<NAttribute> attributes) {
		return getValueAsResult(index, attributes, null);
	}

	public int getValueAsResult(int index) {
		return getValueAsResult(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Wide API returns the char as read; otherwise one byte is read, decoded with the default
	 * encoding and its first char returned.
	 */
	public char getValueAsCharacter(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		NStringWrapper f;
		if (NTypes.WCHAR_API) {
			CharByReference rValue = new CharByReference();
			f = new NStringWrapper(format);
			try {
				NResult.check(NArrayGetValueAsCharW(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

				return rValue.getValue();
			} finally {
				f.dispose();
			}
		}

		ByteByReference rValue = new ByteByReference();
		f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsCharA(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));

			return NTypes.fromDefaultEncoding(new byte[] { rValue.getValue() })[0];
		} finally {
			f.dispose();
		}
	}

	public char getValueAsCharacter(int index, EnumSet<NAttribute> attributes) {
		return getValueAsCharacter(index, attributes, null);
	}

	public char getValueAsCharacter(int index) {
		return getValueAsCharacter(index, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * The native string handle is converted to a Java string and freed in the inner finally, even
	 * if the conversion throws.
	 */
	public String getValueAsString(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		HNStringByReference rhValue = new HNStringByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsString(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	public String getValueAsString(int index, EnumSet<NAttribute> attributes) {
		return getValueAsString(index, attributes, null);
	}

	/**
	 * CACHE in attributes is passed to NObject.fromHandle; the handle is nulled after wrapping so
	 * unref runs only when wrapping threw.
	 */
	public NObject getValueAsObject(int index, NType type, EnumSet<NAttribute> attributes, String format) {
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsObject(getHandle(), index, type.getHandle(), NTypes.getValue(attributes), f.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NObject value = NObject.fromHandle(hValue, true, attributes.contains(NAttribute.CACHE), NObject.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	public NObject getValueAsObject(int index, NType type, EnumSet<NAttribute> attributes) {
		return getValueAsObject(index, type, attributes, null);
	}

	public NObject getValueAsObject(int index, NType type) {
		return getValueAsObject(index, type, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Reads the time-span value into an 8-byte receiver and converts it with NTypes.toDuration,
	 * unlike the raw long from getValueAsLong.
	 */
	public long getValueAsDuration(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		LongByReference rValue = new LongByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAs(getHandle(), index, NTypes.nTimeSpanNativeTypeOf().getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue, new NativeSize(8)));
			return NTypes.toDuration(rValue.getValue());
		} finally {
			f.dispose();
		}
	}

	public long getValueAsDuration(int index, EnumSet<NAttribute> attributes) {
		return getValueAsDuration(index, attributes, null);
	}

	public long getValueAsDuration(int index) {
		return getValueAsDuration(index, EnumSet.noneOf(NAttribute.class), null);
	}

	@Override
	public Iterator<Object> iterator() {
		return new ArrayIterator();
	}

	/**
	 * Iterates by index through getValue, so elements come out exactly as getValue returns them;
	 * remove is unsupported.
	 */
	private class ArrayIterator implements Iterator<Object> {

		/**
		 * Length is read once when the iterator is created and bounds the whole iteration.
		 */
		private int length = getLength();
		private int position = 0;

		public ArrayIterator() {
		}

		@Override
		public boolean hasNext() {
			// Compared with != rather than <, which relies on next never moving position past
			// length.
			return position != length;
		}

		@Override
		public Object next() {
			if (position == length) {
				throw new NoSuchElementException();
			}
			// position advances only after getValue returns, so a read that throws leaves the
			// iterator at the same index.
			Object value = getValue(position);

			position++;

			return value;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * The NArrayCreate overloads differ only in the buffer class JNA marshals; each takes the
	 * element type handle, the buffer's size and length and the attribute bits, and writes the new
	 * array handle to rhArray. Like every native here it returns a result code checked by
	 * NResult.check.
	 */
	private static native int NArrayCreate(HNObject hType, DateArray values, NativeSize size, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreate(HNObject hType, DurationArray values, NativeSize size, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreate(HNObject hType, NRationalArray values, NativeSize size, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreate(HNObject hType, NativeArray<?> values, NativeSize size, int length, int attributes, HNObjectByReference rhArray);

	/**
	 * Takes a raw block of object pointers plus the free, hash-code and equals callback handles,
	 * used by the custom pointer path.
	 */
	private static native int NArrayCreateCustomN(Pointer values, int length, HNCallback hFree, HNCallback hGetHashCode, HNCallback hEquals, int attributes, HNObjectByReference rhArray);

	/**
	 * Typed create calls receive Java arrays directly together with an explicit element count.
	 */
	private static native int NArrayCreateFromBooleanArray(boolean[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromCharArrayA(byte[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromCharArrayW(char[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromDoubleArray(double[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromInt16Array(short[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromInt32Array(int[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromInt64Array(long[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromObjectArray(HNObject hType, NObjectArray<?> values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromPointerArray(PointerArray values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromResultArray(int[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromSByteArray(byte[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromSSizeTypeArray(NativeSizeArray values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromSingleArray(float[] values, int length, int attributes, HNObjectByReference rhArray);

	private static native int NArrayCreateFromStringArrayN(StringArray values, int length, int attributes, HNObjectByReference rhArray);

	/**
	 * Writes the element count to rValue.
	 */
	private static native int NArrayGetLength(HNObject hArray, IntByReference rValue);

	/**
	 * Returns one element as an object handle, used by the NValue fallbacks.
	 */
	private static native int NArrayGetValue(HNObject hArray, int index, HNObjectByReference rhValue);

	/**
	 * Generic typed reads: hType selects the conversion target and size is the receiver's byte
	 * count, e.g. 4 for the IntByReference of the enum path.
	 */
	private static native <E> int NArrayGetValueAs(HNObject hArray, int index, HNObject hType, int attributes, HNString hFormat, NStructure<E> value, NativeSize size);

	private static native int NArrayGetValueAs(HNObject hArray, int index, HNObject hType, int attributes, HNString hFormat, ByteByReference rValue, NativeSize size);

	private static native int NArrayGetValueAs(HNObject hArray, int index, HNObject hType, int attributes, HNString hFormat, ShortByReference rValue, NativeSize size);

	private static native int NArrayGetValueAs(HNObject hArray, int index, HNObject hType, int attributes, HNString hFormat, IntByReference rValue, NativeSize size);

	private static native int NArrayGetValueAs(HNObject hArray, int index, HNObject hType, int attributes, HNString hFormat, LongByReference rValue, NativeSize size);

	/**
	 * Typed element getters that each convert to a fixed target type, with no type handle or size
	 * argument.
	 */
	private static native int NArrayGetValueAsBoolean(HNObject hArray, int index, int attributes, HNString hFormat, BooleanByReference rValue);

	private static native int NArrayGetValueAsCharA(HNObject hArray, int index, int attributes, HNString hFormat, ByteByReference rValue);

	private static native int NArrayGetValueAsCharW(HNObject hArray, int index, int attributes, HNString hFormat, CharByReference rValue);

	private static native int NArrayGetValueAsDouble(HNObject hArray, int index, int attributes, HNString hFormat, DoubleByReference rValue);

	private static native int NArrayGetValueAsInt16(HNObject hArray, int index, int attributes, HNString hFormat, ShortByReference rValue);

	private static native int NArrayGetValueAsInt32(HNObject hArray, int index, int attributes, HNString hFormat, IntByReference rValue);

	private static native int NArrayGetValueAsInt64(HNObject hArray, int index, int attributes, HNString hFormat, LongByReference rValue);

	private static native int NArrayGetValueAsObject(HNObject hArray, int index, HNObject hType, int attributes, HNString hFormat, HNObjectByReference rhValue);

	private static native int NArrayGetValueAsPointer(HNObject hArray, int index, int attributes, HNString hFormat, PointerByReference rValue);

	private static native int NArrayGetValueAsResult(HNObject hArray, int index, int attributes, HNString hFormat, IntByReference rValue);

	private static native int NArrayGetValueAsSByte(HNObject hArray, int index, int attributes, HNString hFormat, ByteByReference rValue);

	private static native int NArrayGetValueAsSSizeType(HNObject hArray, int index, int attributes, HNString hFormat, NativeSizeByReference rValue);

	private static native int NArrayGetValueAsSingle(HNObject hArray, int index, int attributes, HNString hFormat, FloatByReference rValue);

	private static native int NArrayGetValueAsString(HNObject hArray, int index, int attributes, HNString hFormat, HNStringByReference rhValue);

	/**
	 * Writes the native array type handle, used by nativeTypeOf and by the type registration in
	 * the static initializer.
	 */
	private static native int NArrayTypeOf(HNObjectByReference rhValue);

	/**
	 * Whole-array copies into a preallocated buffer of length elements, converted to hType; size
	 * is the buffer's size().
	 */
	private static native int NArrayCopyTo(HNObject hArray, HNObject hType, int attributes, HNString hFormat, NativeArray<?> values, NativeSize size, int length);

	private static native int NArrayCopyTo(HNObject hArray, HNObject hType, int attributes, HNString hFormat, NRationalArray values, NativeSize size, int length);

	private static native int NArrayCopyTo(HNObject hArray, HNObject hType, int attributes, HNString hFormat, DateArray values, NativeSize size, int length);

	private static native int NArrayCopyTo(HNObject hArray, HNObject hType, int attributes, HNString hFormat, DurationArray values, NativeSize size, int length);

	/**
	 * Typed copies fill a preallocated Java array of length elements.
	 */
	private static native int NArrayCopyToBooleanArray(HNObject hArray, int attributes, HNString hFormat, boolean[] values, int length);

	private static native int NArrayCopyToCharArrayA(HNObject hArray, int attributes, HNString hFormat, byte[] values, int length);

	private static native int NArrayCopyToCharArrayW(HNObject hArray, int attributes, HNString hFormat, char[] values, int length);

	private static native int NArrayCopyToDoubleArray(HNObject hArray, int attributes, HNString hFormat, double[] values, int length);

	private static native int NArrayCopyToInt16Array(HNObject hArray, int attributes, HNString hFormat, short[] values, int length);

	private static native int NArrayCopyToInt32Array(HNObject hArray, int attributes, HNString hFormat, int[] values, int length);

	private static native int NArrayCopyToInt64Array(HNObject hArray, int attributes, HNString hFormat, long[] values, int length);

	/**
	 * Copies elements as objects of type hType into an NObjectArray buffer.
	 */
	private static native int NArrayCopyToObjectArray(HNObject hArray, HNObject hType, int attributes, HNString hFormat, NObjectArray<?> values, int length);

	private static native int NArrayCopyToPointerArray(HNObject hArray, int attributes, HNString hFormat, PointerArray values, int length);

	private static native int NArrayCopyToResultArray(HNObject hArray, int attributes, HNString hFormat, int[] values, int length);

	private static native int NArrayCopyToSByteArray(HNObject hArray, int attributes, HNString hFormat, byte[] values, int length);

	private static native int NArrayCopyToSSizeTypeArray(HNObject hArray, int attributes, HNString hFormat, NativeSizeArray values, int length);

	private static native int NArrayCopyToSingleArray(HNObject hArray, int attributes, HNString hFormat, float[] values, int length);

	private static native int NArrayCopyToStringArray(HNObject hArray, int attributes, HNString hFormat, StringArray values, int length);

	static {
		// Binds every native method declared in this class to NCore.NATIVE_LIBRARY through JNA
		// direct mapping; this runs at class initialization, before any static method of the class
		// can execute.
		Native.register(NArray.class, NCore.NATIVE_LIBRARY);

		// Registers the class with NTypeMap: the anonymous NativeTypeOf answers the type query
		// through NArrayTypeOf, and the FromHandle factory wraps a handle in a new NArray with
		// claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NArrayTypeOf(rhValue);
			}
		}, NArray.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NArray(handle, false);
			}
		});
	}
}
