/*
 * Wraps a native type descriptor so Java code can query its traits, create instances, read and
 * write properties, invoke methods, attach event handlers and list declared members by name or
 * through read-only collections. Most public methods call one of the private native functions
 * bound in the static initializer and pass its int status to NResult.check. They then wrap any
 * returned handle with fromHandle and clear the local copy, so the finally block's unref receives
 * the handle only when wrapping threw. Native strings and value wrappers built for arguments are
 * disposed in finally blocks, innermost first. The static toNativeType and toClass translate
 * between Java classes and native types, first through a fixed table for simple types and then
 * through NTypeMap registrations, with deepMap falling back to the array or value types. Eight
 * nested collections expose declared members through per-index, count and get-all-out native
 * calls, and none of them keeps a cache.
 */
package com.pelnenor.lang;

import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.reflect.NConstantInfo;
import com.pelnenor.lang.reflect.NEnumConstantInfo;
import com.pelnenor.lang.reflect.NEventInfo;
import com.pelnenor.lang.reflect.NMethodInfo;
import com.pelnenor.lang.reflect.NObjectPartInfo;
import com.pelnenor.lang.reflect.NPropertyInfo;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.UUID;

public final class NType extends NObject {

	static {
		// Binds every private static native method at the end of this class to the shared library.
		// This runs in the static initializer so the bindings exist before any instance or static
		// method can reach a native call.
		Native.register(NType.class, NCore.NATIVE_LIBRARY);

		// Registers NType with the type map. The registration supplies a callback that fetches
		// this class's native type, the Java class, a factory that wraps a handle as NType, and
		// further classes passed along with the same registration. toNativeType and toClass later
		// resolve registered classes through the entries NTypeMap keeps.
		NTypeMap.add(new NCore.NativeTypeOf() {

			// Returns the raw native status and leaves the type handle in rhValue. Checking the
			// status is left to whoever invokes the callback.
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTypeTypeOf(rhValue);
			}
		}, NType.class, new FromHandle() {

			// Builds the Java wrapper for a native type handle. It passes false as claimHandle to
			// the package-private constructor.
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NType(handle, false);
			}
		}, NTypes.class, NTypeCode.class, NModule.class, NBuffer.class, NStream.class, NValue.class, NObjectPart.class);
	}
	/**
	 * Each NType owns one instance of each of the eight collections below, built with this as
	 * owner. The getters return these same instances on every call. Because none of them caches,
	 * every read goes back to the native side.
	 */
	private final DeclaredEnumConstantCollection declaredEnumConstants = new DeclaredEnumConstantCollection(this);
	private final DeclaredFieldCollection declaredFields = new DeclaredFieldCollection(this);
	private final DeclaredConstantCollection declaredConstants = new DeclaredConstantCollection(this);
	private final DeclaredConstructorCollection declaredConstructors = new DeclaredConstructorCollection(this);
	private final DeclaredMethodCollection declaredMethods = new DeclaredMethodCollection(this);
	private final DeclaredPropertyCollection declaredProperties = new DeclaredPropertyCollection(this);
	private final DeclaredEventCollection declaredEvents = new DeclaredEventCollection(this);
	private final DeclaredPartCollection declaredParts = new DeclaredPartCollection(this);

	/**
	 * Delegates with mustExist false.
	 */
	public static NType getType(String name) {
		return getType(name, false);
	}

	/**
	 * The name is wrapped into a native string first, and the outer finally disposes it on every
	 * path, including when NResult.check throws. mustExist is passed straight through to the
	 * native lookup.
	 */
	public static NType getType(String name, boolean mustExist) {
		NStringWrapper nName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetTypeWithNameN(nName.getHandle(), mustExist, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				// Once fromHandle has returned the wrapper, hValue is cleared, so the finally
				// block calls unref with null rather than with the handle the returned NType now
				// holds. If fromHandle throws, hValue still holds the handle and unref receives
				// it.
				NType value = fromHandle(hValue, true, true, NType.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			nName.dispose();
		}
	}

	/**
	 * Creates the instance with an empty attribute set.
	 */
	public static Object createInstance(String name) {
		return createInstance(name, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * The name wrapper is created before the null check on attributes. That way the
	 * NullPointerException still passes through the finally that disposes the wrapper.
	 */
	public static Object createInstance(String name, EnumSet<NAttribute> attributes) {
		NStringWrapper nName = new NStringWrapper(name);
		try {
			if (attributes == null) {
				throw new NullPointerException("attributes");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			// The attribute set is packed into an int by NTypes.getValue before it crosses into
			// native code.
			NResult.check(NTypeCreateInstanceWithNameN(nName.getHandle(), NTypes.getValue(attributes), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				// The new instance arrives as a native value. It is converted to a plain Java
				// object by NValue.toObject, and the NValue wrapper is disposed right afterwards,
				// so only the converted object leaves this method.
				NValue value = fromHandle(hValue, NValue.class);
				hValue = null;
				try {
					return NValue.toObject(value);
				} finally {
					value.dispose();
				}
			} finally {
				unref(hValue);
			}
		} finally {
			nName.dispose();
		}
	}

	/**
	 * Returns the native descriptor of the type-descriptor type itself. It uses the same
	 * NTypeTypeOf call as the registration callback in the static initializer.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Maps a Java class to the native type that carries it. Simple classes go through a fixed
	 * table, then registered classes are looked up, then with deepMap any other array class maps
	 * to NArray's type and anything else to NValue's type. Primitive and boxed forms map to the
	 * same native type, e.g. int and Integer
	 * both give the 32-bit type. Returns null for a null class, or for an unregistered class when
	 * deepMap is false.
	 */
	public static NType toNativeType(Class<?> value, EnumSet<NAttribute> attributes, boolean deepMap) {
		if (value == null) {
			return null;
		}

		if (deepMap && value == Object.class) {
			if (value.isArray()) {
				return NArray.nativeTypeOf();
			}

			return NValue.nativeTypeOf();
		}

		// If isSimple accepts the class but none of the branches below matches it, control falls
		// through to the registration lookup that follows.
		if (NTypeMap.isSimple(value)) {
			// Primitive and boxed forms share one branch each, so byte and Byte both resolve to
			// the 8-bit type and boolean and Boolean both resolve to the boolean type.
			if (value == byte.class || value == Byte.class) {
				return NTypes.nInt8NativeTypeOf();
			} else if (value == short.class || value == Short.class) {
				return NTypes.nInt16NativeTypeOf();
			} else if (value == int.class || value == Integer.class) {
				return NTypes.nInt32NativeTypeOf();
			} else if (value == long.class || value == Long.class) {
				return NTypes.nInt64NativeTypeOf();
			} else if (value == float.class || value == Float.class) {
				return NTypes.nSingleNativeTypeOf();
			} else if (value == double.class || value == Double.class) {
				return NTypes.nDoubleNativeTypeOf();
			} else if (value == boolean.class || value == Boolean.class) {
				return NTypes.nBooleanNativeTypeOf();
			} else if (value == char.class || value == Character.class) {
				return NTypes.nCharNativeTypeOf();
			} else if (value == String.class) {
				return NTypes.nStringNativeTypeOf();
			} else if (value == NativeSize.class) {
				return NTypes.nSSizeTypeNativeTypeOf();
			} else if (value == Pointer.class) {
				return NTypes.nPointerNativeTypeOf();
			} else if (value == Date.class) {
				return NTypes.nDateTimeNativeTypeOf();
			} else if (value == UUID.class) {
				return NTypes.nGuidNativeTypeOf();
			} else if (value == NRational.class) {
				return NRational.nativeTypeOf();
			} else if (value == NComplex.class) {
				return NComplex.nativeTypeOf();
			}
		}

		// A registered class resolves through the type handle stored at registration. With deepMap
		// an unregistered array class gets NArray's type and any other class NValue's type instead
		// of null.
		NType type = null;
		NTypeReg typeReg = NTypeMap.get(value);
		if (typeReg != null) {
			// The registration's stored handle is wrapped with false as the first flag. Handles
			// freshly returned by native calls elsewhere in this class pass true.
			type = fromHandle(typeReg.getTypeHandle(), false, true, NType.class);
		} else if (deepMap) {
			type = value.isArray() ? NArray.nativeTypeOf() : NValue.nativeTypeOf();
		}
		return type;
	}

	/**
	 * Maps a native type back to a Java class. With deepMap, the OBJECT and ARRAY codes become
	 * Object.class. Simple types then go through the code switch, and anything left is resolved by
	 * the registration keyed on the type's handle pointer. The ARRAY attribute turns the result
	 * into its one-dimensional array class. Returns null for a null type, or for an unregistered
	 * type when deepMap is false.
	 */
	public static Class<?> toClass(NType value, EnumSet<NAttribute> attributes, boolean deepMap) {
		Class<?> cls = null;
		if (value != null) {
			if (deepMap) {
				switch (value.getTypeCode()) {
				case OBJECT:
				case ARRAY:
					cls = Object.class;
					break;
				}
			}

			if (cls == null && NTypeMap.isSimple(value)) {
				// attributes may be null, in which case both flags are false and non-nullable,
				// widened primitives are chosen.
				boolean isSignNeutral = attributes != null && attributes.contains(NAttribute.SIGN_NEUTRAL);
				boolean isNullable = attributes != null && attributes.contains(NAttribute.NULLABLE);

				// Codes that have a signed twin (BYTE and SBYTE, UINT_16 and INT_16, UINT_32 and
				// INT_32) widen to the next larger Java type unless SIGN_NEUTRAL is set. For
				// example, UINT_16 gives int, or Integer with NULLABLE, but gives short with
				// SIGN_NEUTRAL. UINT_64 has no wider Java integer, so it gives long either way.
				switch (value.getTypeCode()) {
				case BYTE:
					cls = isSignNeutral ? (isNullable ? Byte.class : byte.class) : (isNullable ? Short.class : short.class);
					break;
				case SBYTE:
					cls = isNullable ? Byte.class : byte.class;
					break;
				case UINT_16:
					cls = isSignNeutral ? (isNullable ? Short.class : short.class) : (isNullable ? Integer.class : int.class);
					break;
				case INT_16:
					cls = isNullable ? Short.class : short.class;
					break;
				case UINT_32:
					cls = isSignNeutral ? (isNullable ? Integer.class : int.class) : (isNullable ? Long.class : long.class);
					break;
				case INT_32:
					cls = isNullable ? Integer.class : int.class;
					break;
				case UINT_64:
					cls = isNullable ? Long.class : long.class;
					break;
				case INT_64:
					cls = isNullable ? Long.class : long.class;
					break;
				case SINGLE:
					cls = isNullable ? Float.class : float.class;
					break;
				case DOUBLE:
					cls = isNullable ? Double.class : double.class;
					break;
				case BOOLEAN:
					cls = isNullable ? Boolean.class : boolean.class;
					break;
				// Both size codes share NativeSize, and several codes ignore NULLABLE because
				// their Java class is already a reference type.
				case SIZE_TYPE:
					cls = NativeSize.class;
					break;
				case SSIZE_TYPE:
					cls = NativeSize.class;
					break;
				case POINTER:
					cls = Pointer.class;
					break;
				case RESULT:
					cls = isNullable ? Integer.class : int.class;
					break;
				case ACHAR:
				case WCHAR:
					cls = isNullable ? Character.class : char.class;
					break;
				case STRING:
					cls = String.class;
					break;
				case TIME_SPAN:
					cls = isNullable ? Long.class : long.class;
					break;
				case DATE_TIME:
					cls = Date.class;
					break;
				case GUID:
					cls = UUID.class;
					break;
				case URATIONAL:
				case RATIONAL:
					cls = NRational.class;
					break;
				case COMPLEX:
					cls = NComplex.class;
					break;
				}
			}

			// Types that are not simple, or simple codes with no case above, are looked up by the
			// pointer inside their handle. An unregistered type yields null, or Object.class when
			// deepMap is set.
			if (cls == null) {
				Pointer pointer = value.getHandle().getPointer();
				Class<?> c = null;
				NTypeReg typeReg = NTypeMap.get(pointer, null);
				if (typeReg != null) {
					c = typeReg.getCls();
				} else if (deepMap){
					c = Object.class;
				}
				cls = c;
			}
		}

		// Array.newInstance with length zero is used only to obtain the array class. For example,
		// INT_32 with ARRAY gives int[], and with NULLABLE and ARRAY it gives Integer[]. Primitive
		// component classes work because Array.newInstance accepts them.
		if (cls != null && attributes != null && attributes.contains(NAttribute.ARRAY)) {
			cls = Array.newInstance(cls, 0).getClass();
		}

		return cls;
	}

	/**
	 * Both arguments are wrapped in nested try blocks, so each wrapper is disposed even if
	 * creating the other or the native call fails. The native result string is converted by
	 * NTypes.toString and then freed in a finally block, so it is released even when conversion
	 * throws.
	 */
	public static String identifierToString(String value, String format) {
		NStringWrapper nValue = new NStringWrapper(value);
		try {
			NStringWrapper nFormat = new NStringWrapper(format);
			try {
				HNStringByReference rhResult = new HNStringByReference();
				NResult.check(NTypeIdentifierToStringN(nValue.getHandle(), nFormat.getHandle(), rhResult));
				HNString hResult = rhResult.getValue();
				try {
					return NTypes.toString(hResult);
				} finally {
					NTypes.free(hResult);
				}
			} finally {
				nFormat.dispose();
			}
		} finally {
			nValue.dispose();
		}
	}

	/**
	 * Package-private constructor. It is reached through the registration factory and passes the
	 * handle and the claim flag on to NObject.
	 */
	NType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Equality is whatever NObject defines. The override adds no behaviour, and hashCode is kept
	 * in step with it.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Creates an instance of this type with an empty attribute set.
	 */
	public Object createInstance() {
		return createInstance(EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Same flow as the static name-based overload, but it targets this type's handle. The null
	 * check comes before any native allocation, so a null set leaves nothing to release.
	 */
	public Object createInstance(EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeCreateInstance(getHandle(), NTypes.getValue(attributes), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				value.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * A null type throws NullPointerException at type.getHandle() before the native call is made.
	 */
	public boolean isSubclassOf(NType type) {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsSubclassOf(getHandle(), type.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Follows the same pattern as isSubclassOf, with the two handles passed in the same order; a
	 * null argument fails the same way.
	 */
	public boolean isAssignableFrom(NType type) {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsAssignableFrom(getHandle(), type.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Rejects both a null handle object and one whose pointer is null before anything reaches
	 * native code.
	 */
	public boolean isInstanceOfType(HNObject hObject) {
		if (hObject == null || hObject.getPointer() == null) {
			throw new NullPointerException("hObject");
		}
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsInstanceOfType(getHandle(), hObject, rValue));
		return rValue.getValue();
	}

	/**
	 * A null object raises IllegalArgumentException here rather than NullPointerException. Its
	 * handle then goes through the handle overload's checks.
	 */
	public boolean isInstanceOfType(NObject obj) {
		if (obj == null) {
			throw new IllegalArgumentException("object is null");
		}
		return isInstanceOfType(obj.getHandle());
	}

	/**
	 * Uses the usual handoff: the wrapper takes the returned handle, and unref sees it only if
	 * wrapping threw.
	 */
	public NModule getModule() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetModule(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NModule value = fromHandle(hValue, true, true, NModule.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The native string is freed in a finally block even if conversion throws. Both calls to
	 * rhValue.getValue() read the same stored handle.
	 */
	public String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NTypeGetNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Uses the same wrap-then-clear handoff as getModule.
	 */
	public NType getBaseType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetBaseType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The raw int code is mapped to the enum by NTypeCode.get. toClass switches on this result.
	 */
	public NTypeCode getTypeCode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NTypeGetTypeCode(getHandle(), rValue));
		return NTypeCode.get(rValue.getValue());
	}

	/**
	 * Uses the same handoff as getBaseType, with the native root-type call.
	 */
	public NType getRootType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetRootType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Follows the same int-to-enum mapping as getTypeCode, applied to the native root type code.
	 */
	public NTypeCode getRootTypeCode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NTypeGetRootTypeCode(getHandle(), rValue));
		return NTypeCode.get(rValue.getValue());
	}

	/**
	 * The native size value is converted with intValue before it is returned.
	 */
	public int getValueSize() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NTypeGetValueSize(getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Each boolean query from here on fills a BooleanByReference through one native call and
	 * returns it only after NResult.check has accepted the status.
	 */
	public boolean isBasic() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsBasic(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isPrimitive() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsPrimitive(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Queries the native enum trait of this type.
	 */
	public boolean isEnum() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsEnum(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isStruct() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsStruct(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Queries the native handle trait of this type.
	 */
	public boolean isHandle() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsHandle(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isCallback() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsCallback(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isObject() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsObject(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The native attribute bits are expanded into an EnumSet by NAttribute.getSet, which is the
	 * reverse of the NTypes.getValue packing used by createInstance.
	 */
	public EnumSet<NAttribute> getAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NTypeGetAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}

	public boolean isDisposable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsDisposable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isPublic() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsPublic(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isStatic() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsStatic(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isSealed() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsSealed(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isAbstract() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsAbstract(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Reads the flag from NTypeIsDeprecated.
	 */
	public boolean isDeprecared() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsDeprecated(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Uses the same wrap-then-clear handoff as the other type-returning getters.
	 */
	public NType getUseInsteadType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetUseInsteadType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Queries the native equatable trait, one native call per use.
	 */
	public boolean isEquatable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsEquatable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isComparable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsComparable(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Queries the native parsable trait, one native call per use.
	 */
	public boolean isParsable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsParsable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isSignNeutral() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsSignNeutral(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Queries the native flags-enum trait, one native call per use.
	 */
	public boolean isFlagsEnum() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsFlagsEnum(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isCloneable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsCloneable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isSerializable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsSerializable(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Queries the native memory-serializable trait, one native call per use.
	 */
	public boolean isMemorySerializable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsMemorySerializable(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Uses the same wrap-then-clear handoff as the other type-returning getters.
	 */
	public NType getOwnerType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetOwnerType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Reports the result of NTypeHasOwnerType.
	 */
	public boolean isOwnerType() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeHasOwnerType(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Uses the same wrap-then-clear handoff as the other type-returning getters.
	 */
	public NType getEnumAlternative() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetEnumAlternative(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * obj is passed through toHandle without a local null check. The property comes back as a
	 * native value and is converted to a Java object by NValue.toObject. The NValue is disposed
	 * only when non-null, and the name wrapper is always disposed.
	 */
	public Object getPropertyValue(NObject obj, String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue value = fromHandle(hValue, NValue.class);
				hValue = null;
				try {
					return NValue.toObject(value);
				} finally {
					if (value != null) {
						value.dispose();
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
	 * Same flow as the untyped overload, except the value is converted by NValue.toClass. The cast
	 * to E is unchecked and erased, so a type mismatch surfaces only where the caller uses the
	 * result.
	 */
	public <E> E getPropertyValue(NObject obj, String name, Class<E> cls) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue value = fromHandle(hValue, NValue.class);
				hValue = null;
				try {
					return (E) value.toClass(cls);
				} finally {
					if (value != null) {
						value.dispose();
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
	 * The Java value is converted into a temporary NValue by NValue.fromObject. That NValue is
	 * disposed after the native call whether or not NResult.check throws, and a null NValue is
	 * skipped in the finally.
	 */
	public void setPropertyValue(NObject obj, String name, Object value) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue nValue = NValue.fromObject(value);
			try {
				NResult.check(NTypeSetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle(), toHandle(nValue)));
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
	 * The conversion uses NValue.fromClass with the given class instead of fromObject. Otherwise
	 * it behaves like the untyped overload.
	 */
	public <E> void setPropertyValue(NObject obj, String name, Class<E> cls, E value) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue nValue = NValue.fromClass(cls, value);
			try {
				NResult.check(NTypeSetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle(), toHandle(nValue)));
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
	 * Passes obj through toHandle without a local null check, unlike reset below.
	 */
	public void resetPropertyValue(NObject obj, String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.check(NTypeResetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle()));
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Requires a non-null object and throws before the native call if it is missing.
	 */
	public void reset(NObject obj) {
		if (obj == null) {
			throw new NullPointerException("obj");
		}
		NResult.check(NTypeReset(getHandle(), obj.getHandle()));
	}

	/**
	 * Both objects are checked before the native call, destination first. The native call receives
	 * them as destination then source.
	 */
	public void copyPropertyValues(NObject dstObject, NObject srcObject) {
		if (dstObject == null) {
			throw new NullPointerException("dstObject");
		}

		if (srcObject == null) {
			throw new NullPointerException("srcObject");
		}

		NResult.check(NTypeCopyPropertyValues(getHandle(), dstObject.getHandle(), srcObject.getHandle()));
	}

	/**
	 * properties must be non-null, while object is passed through toHandle without a local check.
	 * The native call fills the bag from the object through this type.
	 */
	public void capturePropertyValues(NObject object, NPropertyBag properties) {
		if (properties == null) {
			throw new NullPointerException("properties");
		}
		NResult.check(NTypeCapturePropertyValues(getHandle(), toHandle(object), properties.getHandle()));
	}

	/**
	 * The arguments are wrapped in an ObjectArray whose length() is passed as the count. Three
	 * nested finally blocks release the result, then the array, then the name, in reverse order of
	 * creation.
	 */
	public Object invokeMethod(NObject object, String name, Object[] parameters) {
		NStringWrapper nName = new NStringWrapper(name);
		try {
			ObjectArray p = new ObjectArray(parameters);
			try {
				HNObjectByReference rhResult = new HNObjectByReference();
				NResult.check(NTypeInvokeMethodN(getHandle(), toHandle(object), nName.getHandle(), p, p.length(), rhResult));
				HNObject hResult = rhResult.getValue();
				try {
					NValue result = fromHandle(hResult, NValue.class);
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
				p.dispose();
			}
		} finally {
			nName.dispose();
		}
	}

	/**
	 * Passes named arguments as a property bag. A null bag is rejected before the name wrapper is
	 * created, so there is nothing to dispose on that path.
	 */
	public Object invokeMethod(NObject object, String name, NPropertyBag parameters) {
		if (parameters == null) {
			throw new NullPointerException("parameters");
		}
		NStringWrapper nName = new NStringWrapper(name);
		try {
			HNObjectByReference rhResult = new HNObjectByReference();
			NResult.check(NTypeInvokeMethodWithPropertyBagN(getHandle(), toHandle(object), nName.getHandle(), parameters.getHandle(), rhResult));
			HNObject hResult = rhResult.getValue();
			try {
				NValue result = fromHandle(hResult, NValue.class);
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
			nName.dispose();
		}
	}

	/**
	 * Passes the arguments as a single native string. Otherwise the cleanup order matches the
	 * array overload: result, then the argument string, then the name.
	 */
	public Object invokeMethod(NObject object, String name, String parameters) {
		NStringWrapper nName = new NStringWrapper(name);
		try {
			NStringWrapper p = new NStringWrapper(parameters);
			try {
				HNObjectByReference rhResult = new HNObjectByReference();
				NResult.check(NTypeInvokeMethodWithStringN(getHandle(), toHandle(object), nName.getHandle(), p.getHandle(), rhResult));
				HNObject hResult = rhResult.getValue();
				try {
					NValue result = fromHandle(hResult, NValue.class);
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
				p.dispose();
			}
		} finally {
			nName.dispose();
		}
	}

	/**
	 * The listener is wrapped together with the target object by NValue.fromListener. That wrapper
	 * is disposed once the native call returns or throws.
	 */
	public void addEventListener(NObject object, String name, EventListener listener) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue nValue = NValue.fromListener(listener, object);
			try {
				NResult.check(NTypeAddEventHandlerN(getHandle(), toHandle(object), hName.getHandle(), toHandle(nValue)));
			} finally {
				nValue.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Builds a new wrapper from the same listener and object in the same way addEventListener did.
	 * Removal therefore depends on the native side matching that wrapper to the handler that was
	 * added.
	 */
	public void removeEventListener(NObject object, String name, EventListener listener) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue nValue = NValue.fromListener(listener, object);
			try {
				NResult.check(NTypeRemoveEventHandlerN(getHandle(), toHandle(object), hName.getHandle(), toHandle(nValue)));
			} finally {
				nValue.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * The lookup by name uses the two-argument fromHandle and the same wrap-then-clear handoff.
	 * The name wrapper is always disposed.
	 */
	public NEnumConstantInfo getDeclaredEnumConstant(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredEnumConstantWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NEnumConstantInfo value = fromHandle(hValue, NEnumConstantInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Returns the field as an NPropertyInfo, the same info class that getDeclaredProperty returns.
	 */
	public NPropertyInfo getDeclaredField(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredFieldWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NPropertyInfo value = fromHandle(hValue, NPropertyInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Follows the same name-lookup pattern as getDeclaredEnumConstant.
	 */
	public NConstantInfo getDeclaredConstant(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredConstantWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NConstantInfo value = fromHandle(hValue, NConstantInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Returns a single method for the name. Use getDeclaredMethods(String) when several methods
	 * share it.
	 */
	public NMethodInfo getDeclaredMethod(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredMethodWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * The native call returns a pointer to an array of handles plus a count. NObjectArray takes
	 * both over, and the locals are then cleared to null and 0. As a result unrefArray receives
	 * the original array only if building NObjectArray threw.
	 */
	public NMethodInfo[] getDeclaredMethods(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(NTypeGetDeclaredMethodsWithNameN(getHandle(), hName.getHandle(), rarhValues, rValueCount));

			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NObjectArray<NMethodInfo> values = new NObjectArray<NMethodInfo>(NMethodInfo.class, arhValues, valueCount);
				arhValues = null;
				valueCount = 0;
				try {
					// The Java array is copied out before the NObjectArray is disposed, so the
					// returned elements outlive the native array wrapper.
					return values.getObjectArray();
				} finally {
					values.dispose();
				}
			} finally {
				unrefArray(arhValues, valueCount);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Follows the same name-lookup pattern as getDeclaredField.
	 */
	public NPropertyInfo getDeclaredProperty(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredPropertyWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NPropertyInfo value = fromHandle(hValue, NPropertyInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Follows the same name-lookup pattern as getDeclaredMethod.
	 */
	public NEventInfo getDeclaredEvent(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredEventWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NEventInfo value = fromHandle(hValue, NEventInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Follows the same name-lookup pattern, returning an NObjectPartInfo.
	 */
	public NObjectPartInfo getDeclaredPart(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredPartWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NObjectPartInfo value = fromHandle(hValue, NObjectPartInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Returns the shared collection created with this instance, not a snapshot. Its contents are
	 * read from native code on each access.
	 */
	public DeclaredEnumConstantCollection getDeclaredEnumConstants() {
		return declaredEnumConstants;
	}

	public DeclaredFieldCollection getDeclaredFields() {
		return declaredFields;
	}

	public DeclaredConstantCollection getDeclaredConstants() {
		return declaredConstants;
	}

	public DeclaredConstructorCollection getDeclaredConstructors() {
		return declaredConstructors;
	}

	public DeclaredMethodCollection getDeclaredMethods() {
		return declaredMethods;
	}

	public DeclaredPropertyCollection getDeclaredProperties() {
		return declaredProperties;
	}

	public DeclaredEventCollection getDeclaredEvents() {
		return declaredEvents;
	}

	public DeclaredPartCollection getDeclaredParts() {
		return declaredParts;
	}

	/**
	 * Calls the static mapping with deepMap false and null attributes. Unsigned codes therefore
	 * widen to primitives, e.g. UINT_32 gives long, and unregistered non-simple types give null.
	 */
	public Class<?> toClass() {
		return toClass(false);
	}

	/**
	 * Passes null attributes, so NULLABLE, SIGN_NEUTRAL and ARRAY never apply through this path.
	 */
	public Class<?> toClass(boolean deepMap) {
		return toClass(this, null, deepMap);
	}

	/**
	 * Read-only view of the enum constants, backed by the owner's handle. The count, by-index and
	 * get-all-out calls are implemented, while the caller-buffer form and change notifications
	 * throw UnsupportedOperationException.
	 */
	public static final class DeclaredEnumConstantCollection extends NObjectReadOnlyCollection<NEnumConstantInfo> {

		DeclaredEnumConstantCollection(NType owner) {
			super(NEnumConstantInfo.class, owner);
		}

		/**
		 * Returning false means nothing is kept on the Java side between reads.
		 */
		@Override
		protected boolean isCache() {
			return false;
		}

		/**
		 * Reports support for the out-array form that getAllOutNative implements, instead of the
		 * caller-buffer getAllNative, which throws.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NEnumConstantInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The native call allocates the handle array and writes its pointer and element count into
		 * the two references.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredEnumConstants(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredEnumConstant(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredEnumConstantCount(handle, rValue);
		}

		/**
		 * A declared-member list cannot change, so subscribing to changes is rejected.
		 */
		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Mapping an object into the collection is not supported for this read-only view.
		 */
		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Read-only view of the declared fields, built on the same pattern as the enum-constant
	 * collection but with NPropertyInfo elements.
	 */
	public static final class DeclaredFieldCollection extends NObjectReadOnlyCollection<NPropertyInfo> {

		DeclaredFieldCollection(NType owner) {
			super(NPropertyInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NPropertyInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Fetches all fields at once through the out-array native call.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredFields(handle, rarhValues, rValueCount);
		}

		/**
		 * Reads one field by zero-based index.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredField(handle, index, rhValue);
		}

		/**
		 * Reads the number of declared fields.
		 */
		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredFieldCount(handle, rValue);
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
	 * Read-only view of the declared constants, with the same supported and unsupported operations
	 * as the collections above.
	 */
	public static final class DeclaredConstantCollection extends NObjectReadOnlyCollection<NConstantInfo> {

		DeclaredConstantCollection(NType owner) {
			super(NConstantInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NConstantInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Fetches all constants at once through the out-array native call.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredConstants(handle, rarhValues, rValueCount);
		}

		/**
		 * Reads one constant by index.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredConstant(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredConstantCount(handle, rValue);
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
	 * Read-only view of the constructors, which are represented as NMethodInfo like ordinary
	 * methods.
	 */
	public static final class DeclaredConstructorCollection extends NObjectReadOnlyCollection<NMethodInfo> {

		DeclaredConstructorCollection(NType owner) {
			super(NMethodInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NMethodInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Fetches all constructors at once through the out-array native call.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredConstructors(handle, rarhValues, rValueCount);
		}

		/**
		 * Reads one constructor by index.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredConstructor(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredConstructorCount(handle, rValue);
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
	 * Read-only view of the declared methods, covering every method rather than one name as
	 * getDeclaredMethods(String) does.
	 */
	public static final class DeclaredMethodCollection extends NObjectReadOnlyCollection<NMethodInfo> {

		DeclaredMethodCollection(NType owner) {
			super(NMethodInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NMethodInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Fetches all methods at once through the out-array native call.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredMethods(handle, rarhValues, rValueCount);
		}

		/**
		 * Reads one method by index.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredMethod(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredMethodCount(handle, rValue);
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
	 * Read-only view of the declared properties, which share the NPropertyInfo element type with
	 * the field collection.
	 */
	public static final class DeclaredPropertyCollection extends NObjectReadOnlyCollection<NPropertyInfo> {

		DeclaredPropertyCollection(NType owner) {
			super(NPropertyInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NPropertyInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Fetches all properties at once through the out-array native call.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredProperties(handle, rarhValues, rValueCount);
		}

		/**
		 * Reads one property by index.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredProperty(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredPropertyCount(handle, rValue);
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
	 * Read-only view of the declared events, built on the same pattern as the other collections.
	 */
	public static final class DeclaredEventCollection extends NObjectReadOnlyCollection<NEventInfo> {

		DeclaredEventCollection(NType owner) {
			super(NEventInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NEventInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Fetches all events at once through the out-array native call.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredEvents(handle, rarhValues, rValueCount);
		}

		/**
		 * Reads one event by index.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredEvent(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredEventCount(handle, rValue);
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
	 * Read-only view of the declared parts, with NObjectPartInfo elements.
	 */
	public static final class DeclaredPartCollection extends NObjectReadOnlyCollection<NObjectPartInfo> {

		DeclaredPartCollection(NType owner) {
			super(NObjectPartInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NObjectPartInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Fetches all parts at once through the out-array native call.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredParts(handle, rarhValues, rValueCount);
		}

		/**
		 * Reads one part by index.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredPart(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredPartCount(handle, rValue);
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
	 * Each native function below returns an int status that callers pass to NResult.check. Results
	 * come back through the ByReference parameters.
	 */
	private static native int NTypeAddEventHandlerN(HNObject type, HNObject object, HNString name, HNObject handler);

	private static native int NTypeCapturePropertyValues(HNObject type, HNObject object, HNObject properties);

	private static native int NTypeCopyPropertyValues(HNObject type, HNObject dstObject, HNObject srcObject);

	/**
	 * The attributes int is the packed form produced by NTypes.getValue.
	 */
	private static native int NTypeCreateInstance(HNObject type, int attributes, HNObjectByReference rhValue);

	private static native int NTypeCreateInstanceWithNameN(HNString name, int attributes, HNObjectByReference rhValue);

	private static native int NTypeGetAttributes(HNObject type, IntByReference rValue);

	private static native int NTypeGetBaseType(HNObject type, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredConstant(HNObject type, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredConstantCount(HNObject type, IntByReference rValue);

	/**
	 * Writes a pointer to an array of handles and its element count. The caller must release the
	 * handles, which the collection classes and getDeclaredMethods(String) arrange.
	 */
	private static native int NTypeGetDeclaredConstants(HNObject type, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredConstantWithNameN(HNObject type, HNString name, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredConstructor(HNObject type, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredConstructorCount(HNObject type, IntByReference rValue);

	private static native int NTypeGetDeclaredConstructors(HNObject type, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredEnumConstant(HNObject type, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredEnumConstantCount(HNObject type, IntByReference rValue);

	private static native int NTypeGetDeclaredEnumConstants(HNObject type, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredEnumConstantWithNameN(HNObject type, HNString name, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredEvent(HNObject type, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredEventCount(HNObject type, IntByReference rValue);

	private static native int NTypeGetDeclaredEvents(HNObject type, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredEventWithNameN(HNObject type, HNString name, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredField(HNObject type, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredFieldCount(HNObject type, IntByReference rValue);

	private static native int NTypeGetDeclaredFields(HNObject type, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredFieldWithNameN(HNObject type, HNString name, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredMethod(HNObject type, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredMethodCount(HNObject type, IntByReference rValue);

	private static native int NTypeGetDeclaredMethods(HNObject type, PointerByReference rarhValues, IntByReference rValueCount);

	/**
	 * Writes a handle array and count in the same form as the other out-array functions, limited
	 * to the given name.
	 */
	private static native int NTypeGetDeclaredMethodsWithNameN(HNObject type, HNString name, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredMethodWithNameN(HNObject type, HNString name, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredPart(HNObject type, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredPartCount(HNObject type, IntByReference rValue);

	private static native int NTypeGetDeclaredParts(HNObject type, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredPartWithNameN(HNObject type, HNString name, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredProperties(HNObject type, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredProperty(HNObject type, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredPropertyCount(HNObject type, IntByReference rValue);

	private static native int NTypeGetDeclaredPropertyWithNameN(HNObject type, HNString name, HNObjectByReference rhValue);

	private static native int NTypeGetEnumAlternative(HNObject type, HNObjectByReference rhValue);

	private static native int NTypeGetModule(HNObject type, HNObjectByReference rhValue);

	/**
	 * Writes a native string handle that the caller must free with NTypes.free, as getName does.
	 */
	private static native int NTypeGetNameN(HNObject type, HNStringByReference rhValue);

	private static native int NTypeGetOwnerType(HNObject type, HNObjectByReference rhValue);

	private static native int NTypeGetPropertyValueN(HNObject type, HNObject object, HNString name, HNObjectByReference rhValue);

	private static native int NTypeGetRootType(HNObject type, HNObjectByReference rhValue);

	private static native int NTypeGetRootTypeCode(HNObject type, IntByReference rValue);

	private static native int NTypeGetTypeCode(HNObject type, IntByReference rValue);

	/**
	 * Looks up a type by name, with mustExist passed through from getType.
	 */
	private static native int NTypeGetTypeWithNameN(HNString name, boolean mustExist, HNObjectByReference rhValue);

	private static native int NTypeGetUseInsteadType(HNObject type, HNObjectByReference rhValue);

	/**
	 * Writes the size into a NativeSizeByReference, which getValueSize then converts to int.
	 */
	private static native int NTypeGetValueSize(HNObject type, NativeSizeByReference rValue);

	private static native int NTypeHasOwnerType(HNObject type, BooleanByReference rValue);

	/**
	 * Its result string must be freed by the caller, as identifierToString does.
	 */
	private static native int NTypeIdentifierToStringN(HNString value, HNString format, HNStringByReference rhResult);

	/**
	 * parameterCount must equal the number of entries in parameters; invokeMethod passes
	 * p.length() for this.
	 */
	private static native int NTypeInvokeMethodN(HNObject type, HNObject object, HNString name, ObjectArray parameters, int parameterCount, HNObjectByReference rhResult);

	private static native int NTypeInvokeMethodWithPropertyBagN(HNObject type, HNObject object, HNString name, HNObject parameters, HNObjectByReference rhResult);

	private static native int NTypeInvokeMethodWithStringN(HNObject type, HNObject object, HNString name, HNString parameters, HNObjectByReference rhResult);

	private static native int NTypeIsAbstract(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsAssignableFrom(HNObject type, HNObject otherType, BooleanByReference rValue);

	private static native int NTypeIsBasic(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsCallback(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsCloneable(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsComparable(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsDeprecated(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsDisposable(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsEnum(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsEquatable(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsFlagsEnum(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsHandle(HNObject type, BooleanByReference rValue);

	/**
	 * Takes the instance as a raw handle, which isInstanceOfType checks for null first.
	 */
	private static native int NTypeIsInstanceOfType(HNObject type, HNObject object, BooleanByReference rValue);

	private static native int NTypeIsMemorySerializable(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsObject(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsParsable(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsPrimitive(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsPublic(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsSealed(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsSerializable(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsSignNeutral(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsStatic(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsStruct(HNObject type, BooleanByReference rValue);

	private static native int NTypeIsSubclassOf(HNObject type, HNObject otherType, BooleanByReference rValue);

	private static native int NTypeRemoveEventHandlerN(HNObject type, HNObject object, HNString name, HNObject handler);

	private static native int NTypeReset(HNObject type, HNObject object);

	private static native int NTypeResetPropertyValueN(HNObject type, HNObject object, HNString name);

	/**
	 * value is the handle of a temporary NValue that the caller disposes after this call.
	 */
	private static native int NTypeSetPropertyValueN(HNObject type, HNObject object, HNString name, HNObject value);

	/**
	 * Writes a handle to the native descriptor of the type-descriptor type. Both nativeTypeOf and
	 * the registration callback use it.
	 */
	private static native int NTypeTypeOf(HNObjectByReference rhValue);
}
