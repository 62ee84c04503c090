package com.pelnenor.lang;

import com.pelnenor.io.NIOTypes;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.CharByReference;
import com.pelnenor.jna.ptr.HNCallbackByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.jna.NComplexData;
import com.pelnenor.lang.jna.NRationalData;
import com.pelnenor.util.NPropertyBag;
import com.pelnenor.util.jna.NGUIDData;
import com.pelnenor.util.jna.NKeyValuePairData;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.Map;
import java.util.UUID;

/**
 * Represents an unspecified value type.
 */
public class NValue extends NObject {

	static {
		// Native.register binds the native methods below to NCore.NATIVE_LIBRARY inside the static
		// initializer, so binding is done before any of them runs.
		Native.register(NValue.class, NCore.NATIVE_LIBRARY);

		// The registered factory wraps handles with claim set to false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NValueTypeOf(rhValue);
			}

		}, NValue.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NValue(handle, false);
			}

		}, NArray.class, NAttribute.class, NPropertyBag.class);
		
		// Both pair structures register Map.Entry and differ only in native type and data class.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NKeyValuePairTypeOf(rhValue);
			}
			
		}, Map.Entry.class, NKeyValuePairData.class);
		
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NNameValuePairTypeOf(rhValue);
			}

		}, Map.Entry.class, NNameValuePairData.class);
	}

	/**
	 * Each create overload checks attributes, calls its native constructor and returns the new
	 * handle. NResult.check throws on a failed status, so no handle is returned then.
	 */
	private static HNObject create(byte value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromSByte(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static HNObject create(short value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromInt16(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static HNObject create(int value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromInt32(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static HNObject create(long value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromInt64(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static HNObject create(float value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromSingle(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static HNObject create(double value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromDouble(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static HNObject create(boolean value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromBoolean(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static HNObject create(NativeSize value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromSSizeType(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static HNObject create(Pointer value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromPointer(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static HNObject create(char value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromChar(value, NTypes.getValue(attributes), rhValue));
        return rhValue.getValue();
    }

    private static NValue fromListener(NCallbackTypeReg typeReg, EventListener value, EnumSet<NAttribute> attributes, NObject target) {
        HNCallback c = NTypes.createCallback(typeReg.getCallback(), target, value);
        try {
			HNObjectByReference rhValue = new HNObjectByReference();
            // PROMOTE_VALUE is masked out of the attributes. The same happens on the date,
            // rational, complex, GUID, enum and 1/2/4/8-byte paths of fromObject, so the caller's
            // bit never reaches those native calls.
            NResult.check(NValueCreateFromCallback(typeReg.getTypeHandle(), c, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
            HNObject hValue = rhValue.getValue();
            try {
                // Setting hValue to null after fromHandle succeeds hands the handle to the
                // returned wrapper, so on success unref receives null and the handle is released
                // only when fromHandle threw. Every creation and conversion path in this class
                // uses the same handoff.
                NValue v = fromHandle(hValue, NValue.class);
                hValue = null;
                return v;
            } finally {
                unref(hValue);
            }
        } finally {
            // The callback handle is freed on every path, success included.
            NTypes.free(c);
        }
    }

    private static NValue fromObject(Class<?> cls, Object value, EnumSet<NAttribute> attributes, boolean autoAttributes) {
    	// attrs starts as the caller's set and is replaced by a clone only when an attribute has
    	// to be added or removed.
    	EnumSet<NAttribute> attrs = attributes;
        if (attributes == null) throw new NullPointerException("attributes");

        // A null value yields null, but only after attributes has been checked, so null attributes
        // throws here even for a null value.
        if (value == null) return null;

        Class<?> valueClass;
        // A given cls overrides the runtime class, so fromClass can pick the registration of a
        // supertype or interface of value.
        if (cls == null) {
            valueClass = value.getClass();
        } else {
            valueClass = cls;
        }

        // Arrays go to NArray with the caller's attributes and autoAttributes unchanged.
        if (valueClass.isArray()) return NArray.fromArray(valueClass, value, attributes, autoAttributes);

        boolean isEnumSet = false;
        if (EnumSet.class.isAssignableFrom(valueClass)) {
            EnumSet<?> es = (EnumSet<?>)value;

            // An empty set has no element to take the enum class from, so its complement is used instead
            EnumSet<?> set = es.isEmpty() ? EnumSet.complementOf(es) : es;

            Class<? extends NEnum> c = NEnum.class;
            // Only sets whose elements implement NEnum switch valueClass to the element class and
            // set isEnumSet. Any other EnumSet continues with its set class.
            Class<?> c1 = set.iterator().next().getClass();
            if (c.isAssignableFrom(c1)) {
                valueClass = c1;
                isEnumSet = true;
            }
        }

        // value is non-null at this point, so unboxing into the primitive constructors cannot
        // throw.
        if (NTypeMap.isSimple(valueClass)) {
            if (valueClass == Byte.class) {
                return new NValue((Byte)value, attributes);
            } else if (valueClass == Short.class) {
                return new NValue((Short)value, attributes);
            } else if (valueClass == Integer.class) {
                return new NValue((Integer)value, attributes);
            } else if (valueClass == Long.class) {
                return new NValue((Long)value, attributes);
            } else if (valueClass == Float.class) {
                return new NValue((Float)value, attributes);
            } else if (valueClass == Double.class) {
                return new NValue((Double)value, attributes);
            } else if (valueClass == Boolean.class) {
                return new NValue((Boolean)value, attributes);
            } else if (valueClass == NativeSize.class) {
                return new NValue((NativeSize)value, attributes);
            } else if (valueClass == Pointer.class) {
                return new NValue((Pointer)value, attributes);
            } else if (valueClass == Character.class) {
                return new NValue((Character)value, attributes);
            } else if (valueClass == String.class) {
                return fromString((String)value, attributes);
            } else if (valueClass == Date.class) {
            	Date date = (Date)value;

            	boolean isUTC;
            	// With autoAttributes the date is always sent as UTC and GLOBAL is added to a
            	// cloned set. Otherwise it is UTC only when GLOBAL is present and LOCAL is absent,
            	// so a set holding both means local time.
            	if (autoAttributes) {
            		if (!attributes.contains(NAttribute.GLOBAL)) {
            			attrs = attributes.clone();
                        attrs.add(NAttribute.GLOBAL);
            		}
            		isUTC = true;
            	} else {
            		isUTC = !attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL);
            	}
            	// attrs, not attributes, goes to the native call so that an added GLOBAL travels
            	// with the 8-byte native date.
            	long d = NTypes.toNativeDate(date, isUTC);
				HNObjectByReference rhValue = new HNObjectByReference();
                LongByReference rValue = new LongByReference(d);
				NResult.check(NValueCreate(NTypes.nDateTimeNativeTypeOf().getHandle(), rValue, new NativeSize(8), null, NTypes.getValue(attrs) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
                HNObject hValue = rhValue.getValue();
                try {
                    NValue v = fromHandle(hValue, NValue.class);
                    hValue = null;
                    return v;
                } finally {
                    unref(hValue);
                }
            } else if (valueClass == NRational.class) {
                NRational rational = (NRational)value;
				HNObjectByReference rhValue = new HNObjectByReference();
                NRationalData r = new NRationalData();
                try {
                    r.setObject(rational);
					// The size argument is the byte length of the data struct: 8 for rational, 16
					// for complex and GUID.
					NResult.check(NValueCreate(NRational.nativeTypeOf().getHandle(), r, new NativeSize(8), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
					HNObject hValue = rhValue.getValue();
                    try {
                        NValue v = fromHandle(hValue, NValue.class);
                        hValue = null;
                        return v;
                    } finally {
                        unref(hValue);
                    }
                } finally {
                    // The data struct is disposed on every path, after the value is created or
                    // creation fails.
                    r.dispose();
                }
            } else if (valueClass == NComplex.class) {
                NComplex complex = (NComplex)value;
				HNObjectByReference rhValue = new HNObjectByReference();
                NComplexData c = new NComplexData();
                try {
                    c.setObject(complex);
					NResult.check(NValueCreate(NComplex.nativeTypeOf().getHandle(), c, new NativeSize(16), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
					HNObject hValue = rhValue.getValue();
                    try {
                        NValue v = fromHandle(hValue, NValue.class);
                        hValue = null;
                        return v;
                    } finally {
                        unref(hValue);
                    }
                } finally {
                    c.dispose();
                }
            } else if (valueClass == UUID.class) {
    			UUID uuid = (UUID)value;
				HNObjectByReference rhValue = new HNObjectByReference();
    			NGUIDData u = new NGUIDData();
    			try {
    				u.setObject(uuid);
					NResult.check(NValueCreate(NTypes.nGuidNativeTypeOf().getHandle(), u, new NativeSize(16), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
					HNObject hValue = rhValue.getValue();
	                try {
	                	NValue v = fromHandle(hValue, NValue.class);
	                	hValue = null;
	                	return v;
	                } finally {
	                    unref(hValue);
	                }
    			} finally {
    				u.dispose();
    			}
    		}
        }

        if (NObject.class.isAssignableFrom(valueClass)) {
            NObject obj = (NObject)value;
            NType nativeType = obj.getNativeType();
            if (nativeType.getTypeCode() == NTypeCode.VALUE ||
                    nativeType.getTypeCode() == NTypeCode.ARRAY) {
                // A value or an array is already an NValue, so its existing handle is wrapped
                // again with claim set to false and no new native value is created.
                return fromHandle(obj.getHandle(), false, false, NValue.class);
            }
            // Any other native object is boxed under its own native type through the typed
            // overload, which also applies the CACHE rule when autoAttributes is set.
            return fromObject(nativeType, obj, attributes, autoAttributes);
        }

        NTypeReg tr = NTypeMap.get(valueClass);

        NType nativeType;
        if (tr == null) {
			nativeType = null;
		} else {
			nativeType = fromHandle(tr.getTypeHandle(), false, true, NType.class);
		}

        // tr is null for unregistered classes, and the && stops before nativeType is dereferenced.
        // Registered handle and primitive types skip this block: a callback type is handled below,
        // and anything else becomes a custom wrapper.
        if (tr != null && !nativeType.isHandle() && !nativeType.isPrimitive()) {
			HNObjectByReference rhValue = new HNObjectByReference();
            if (nativeType.isEnum()) {
                int e;
                // ByteOrder is not an NEnum, so its int code comes from NIOTypes. An EnumSet is
                // folded into a bit mask and a single NEnum gives its own value; the result always
                // travels as a 4-byte int.
                if (valueClass == ByteOrder.class) {
                    e = NIOTypes.getValue((ByteOrder)value);
                } else if (isEnumSet) {
                    e = NTypes.getValue((EnumSet)value);
                } else {
                    e = ((NEnum)value).getValue();
                }
                // SINGLE_VALUE tells the native side whether e is one value or a mask. A set
                // always goes as a mask with the flag cleared, a lone value of a flags enum gets
                // the flag added, and a lone value of a plain enum keeps the caller's attributes.
                // Both edits clone first, so the caller's set is never changed.
                if (isEnumSet) {
                    if (attributes.contains(NAttribute.SINGLE_VALUE)) {
                        attrs = attributes.clone();
                        attrs.remove(NAttribute.SINGLE_VALUE);
                    }
                } else if (nativeType.isFlagsEnum()) {
                    if (!attributes.contains(NAttribute.SINGLE_VALUE)) {
                        attrs = attributes.clone();
                        attrs.add(NAttribute.SINGLE_VALUE);
                    }
                }
				IntByReference rValue = new IntByReference(e);
                NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(4), null, NTypes.getValue(attrs) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
            } else if (nativeType.isStruct()) {
                NStructureReg structureTypeReg = (NStructureReg)tr;
                NStructure<?> struct = null;
                try {
                    // newInstance needs an accessible no-argument constructor on the registered
                    // data class. Reflection failures surface as RuntimeException.
                    struct = (NStructure<?>)structureTypeReg.getDataClass().newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                try {
                    ((NStructure)struct).setObject(value);
                    try {
                        NResult.check(NValueCreate(nativeType.getHandle(), struct, new NativeSize(struct.size()),
                                null, NTypes.getValue(attributes), rhValue));
                    } finally {
                        // disposeContent runs right after NValueCreate, even when it throws;
                        // dispose follows in the outer finally.
                        struct.disposeContent();
                    }
                } finally {
                    struct.dispose();
                }
            } else {
                NTypeCode rootTypeCode = nativeType.getRootTypeCode();
                boolean isSignNeutral = nativeType.isSignNeutral();
                // Signed root codes are accepted, plus the unsigned code of the same width when
                // the type is sign-neutral. value must implement the matching NByteType,
                // NShortType, NIntType or NLongType, or the cast throws ClassCastException. The
                // sizes passed are 1, 2, 4 and 8 bytes.
                if (rootTypeCode == NTypeCode.SBYTE ||
                        (isSignNeutral && rootTypeCode == NTypeCode.BYTE)) {
					ByteByReference rValue = new ByteByReference(((NByteType)value).getValue());
					NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(1), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
                } else if (rootTypeCode == NTypeCode.INT_16 ||
                        (isSignNeutral && rootTypeCode == NTypeCode.UINT_16)) {
                    ShortByReference rValue = new ShortByReference(((NShortType)value).getValue());
					NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(2), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
                } else if (rootTypeCode == NTypeCode.INT_32 ||
                        (isSignNeutral && rootTypeCode == NTypeCode.UINT_32)) {
                    IntByReference rValue = new IntByReference(((NIntType)value).getValue());
					NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(4), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
                } else if (rootTypeCode == NTypeCode.INT_64 ||
                        (isSignNeutral && rootTypeCode == NTypeCode.UINT_64)) {
                    LongByReference rValue = new LongByReference(((NLongType)value).getValue());
					NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(8), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
                } else {
                    throw new UnsupportedOperationException("Unexpected native type class");
                }
            }
			HNObject hValue = rhValue.getValue();
            try {
                NValue v = fromHandle(hValue, NValue.class);
                hValue = null;
                return v;
            } finally {
                unref(hValue);
            }
        }

        // Reached only for registered handle or primitive types. A callback type becomes a
        // listener value with no target, and value must implement EventListener or the cast throws
        // ClassCastException.
        if (tr != null && nativeType.isCallback()) {
            return fromListener((NCallbackTypeReg)tr, (EventListener)value, attributes, null);
        }

        // Any other object is wrapped as a custom value referring to the Java object
        Pointer pValue = NTypes.getPointerForObject(value);
        HNCallback hFree = null;
        HNCallback hGetHashCode = null;
        HNCallback hEquals = null;
        try {
            // The free, hash-code and equals callbacks are released in the outer finally on every
            // path. isWrapper later recognizes such a value by testing its free callback with
            // NTypes.isPointerFreeProc.
            hFree = NTypes.createCallback(NTypes.getPointerFreeProc(), (Object)null);
            hGetHashCode = NTypes.createCallback(NTypes.getPointerGetHashCodeProc(), (Object)null);
            hEquals = NTypes.createCallback(NTypes.getPointerEqualsProc(), (Object)null);
            HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NValueCreateCustomN(pValue, hFree, hGetHashCode, hEquals, NTypes.getValue(attributes), rhValue));
            // Clearing pValue once the native value exists hands the object pointer over to that
            // value. If NValueCreateCustomN throws, pValue is still set and the outer finally
            // frees it, so the pointer is freed here only when creation failed.
            pValue = null;

            HNObject hValue = rhValue.getValue();
            try {
                NValue v = fromHandle(hValue, NValue.class);
                hValue = null;
                return v;
            } finally {
                unref(hValue);
            }
        } finally {
            try {
                NTypes.free(hFree);
                NTypes.free(hGetHashCode);
                NTypes.free(hEquals);
            } finally {
                NTypes.freeObjectPointer(pValue);
            }
        }
    }

    private static NValue fromObject(NType type, NObject value, EnumSet<NAttribute> attributes, boolean autoAttributes) {
        if (type == null) throw new NullPointerException("type");
        if (attributes == null) throw new NullPointerException("attributes");

        // Only with autoAttributes does a registered object get CACHE added, on a cloned set. Sets
        // passed explicitly through the public overloads are used as given.
        if (autoAttributes && value != null && value.isRegistered() &&
                !attributes.contains(NAttribute.CACHE)) {
            attributes = attributes.clone();
            attributes.add(NAttribute.CACHE);
        }
		HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NValueCreateFromObject(type.getHandle(), toHandle(value), NTypes.getValue(attributes), rhValue));

        HNObject hValue = rhValue.getValue();
        try {
            NValue v = fromHandle(hValue, true, false, NValue.class);
            hValue = null;
            return v;
		} finally {
		    unref(hValue);
		}
	}

    /**
     * Creates an {@code NValue} instance from a specified listener.
     *
     * @param value      An event listener.
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @param target     An {@link NObject} instance, to which the lifetime of the value is attached, or
     * {@code null}.
     * @return An {@link NValue} instance created from the specified listener.
     * @throws NullPointerException     {@code attributes} is {@code null}.
     * @throws IllegalArgumentException No native callback type found for the passed listener from
     *                                  the specified {@code value}.
     */
    public static NValue fromListener(EventListener value, EnumSet<NAttribute> attributes, NObject target) {
        // Unlike fromObject, a null listener returns null before attributes is looked at.
        if (value == null) return null;

        @SuppressWarnings("rawtypes")
        Class<? extends EventListener> cls = value.getClass();

        // The lookup uses the listener's concrete class. A class registered with a non-callback
        // entry fails the cast below with ClassCastException.
        NTypeReg typeReg = NTypeMap.get(cls);
        if (typeReg == null) {
            throw new IllegalArgumentException("No native callback type found for the specified listener class");
        }
        return fromListener((NCallbackTypeReg)typeReg, value, attributes, target);
    }

    /**
     * Creates an {@code NValue} instance from a specified listener.
     *
     * @param value  An event listener.
     * @param target An {@link NObject} instance, to which the lifetime of the value is attached, or
     * {@code null}.
     * @return An {@link NValue} instance created from the specified listener.
     */
    public static NValue fromListener(EventListener value, NObject target) {
        return fromListener(value, EnumSet.noneOf(NAttribute.class), target);
    }

    /**
     * Creates an {@code NValue} instance from a specified listener.
     *
     * @param value      An event listener.
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @return An {@link NValue} instance created from the specified listener.
     * @throws NullPointerException     {@code attributes} is {@code null}.
     * @throws IllegalArgumentException No native callback type found for the passed listener from
     *                                  the specified {@code value}.
     */
    public static NValue fromListener(EventListener value, EnumSet<NAttribute> attributes) {
        return fromListener(value, attributes, null);
    }

    /**
     * Creates an {@code NValue} instance from a specified listener.
     *
     * @param value An event listener.
     * @return An {@link NValue} instance created from the specified listener.
     */
    public static NValue fromListener(EventListener value) {
        return fromListener(value, EnumSet.noneOf(NAttribute.class));
    }

	/**
	 * Obtains a native type of {@link NValue} in this platform.
	 *
	 * @return An {@link NType} instance representing a native type of
	 * {@link NValue} in this platform.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	public static NType nameValuePairNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NNameValuePairTypeOf(rhValue));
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
     * Creates an {@code NValue} instance from an unspecified object.
     *
     * @param value      An object.
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @return An {@link NValue} instance created from the specified {@code value}.
     * @throws NullPointerException {@code attributes} is {@code null}.
     */
    public static NValue fromObject(Object value, EnumSet<NAttribute> attributes) {
        return fromObject(null, value, attributes, false);
    }

    /**
     * Creates an {@code NValue} instance from an unspecified object.
     *
     * @param value An object.
     * @return An {@link NValue} instance created from the specified {@code value}.
     */
    public static NValue fromObject(Object value) {
        // The one-argument form passes autoAttributes true, which adds GLOBAL for dates and CACHE
        // for registered objects. The overload taking attributes passes false and uses the set as
        // given.
        return fromObject(null, value, EnumSet.noneOf(NAttribute.class), true);
    }

    /**
     * Creates an {@code NValue} instance from an unspecified object and class.
     *
     * @param cls        A class corresponding to the specified {@code value}.
     * @param value      An object. This can be {@code null}.
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @return An {@link NValue} instance created from the specified {@code value}.
     */
    public static <E> NValue fromClass(Class<E> cls, E value, EnumSet<NAttribute> attributes) {
        return fromObject(cls, value, attributes, false);
    }

    /**
     * Creates an {@code NValue} instance from an unspecified object and class.
     *
     * @param cls   A class corresponding to the specified {@code value}.
     * @param value An object. This can be {@code null}.
     * @return An {@link NValue} instance created from the specified {@code value}.
     */
    public static <E> NValue fromClass(Class<E> cls, E value) {
        // As with fromObject, omitting attributes turns on the automatic GLOBAL and CACHE
        // handling; passing a set turns it off.
        return fromObject(cls, value, EnumSet.noneOf(NAttribute.class), true);
    }

	public static NValue fromResult(int value, EnumSet<NAttribute> attributes) {
		if (attributes == null) throw new NullPointerException("attributes");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromResult(value, NTypes.getValue(attributes), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, true, false, NValue.class);
			hValue = null;
			return v;
		} finally {
			unref(hValue);
		}
	}

	public static NValue fromResult(int value) {
		return fromResult(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Creates an {@code NValue} instance from a specified string.
	 *
	 * @param value      A string.
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return An {@link NValue} instance created from the specified
	 * {@code value}.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 */
	public static NValue fromString(String value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The string wrapper is disposed on every path once the native call and wrapping are done.
		NStringWrapper val = new NStringWrapper(value);
		try {
			NResult.check(NValueCreateFromStringN(val.getHandle(), NTypes.getValue(attributes), rhValue));

			HNObject hValue = rhValue.getValue();
			try {
				NValue v = fromHandle(hValue, true, false, NValue.class);
				hValue = null;
				return v;
			} finally {
				unref(hValue);
			}
		} finally {
			val.dispose();
		}
	}

	/**
	 * Creates an {@code NValue} instance from a specified string.
	 *
	 * @param value A string.
	 * @return An {@link NValue} instance created from the specified
	 * {@code value}.
	 */
	public static NValue fromString(String value) {
		return fromString(value, EnumSet.noneOf(NAttribute.class));
	}

    /**
     * Creates an {@code NValue} instance from a specified object, using a native type to infer the format.
     *
     * @param type       An {@link NType} instance representing a native type.
     * @param value      An {@link NObject} instance, or {@code null}.
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @return An {@link NValue} instance created from the specified {@code value}.
     * @throws NullPointerException {@code type} is {@code null} or {@code attributes} is {@code null}.
     */
    public static NValue fromObject(NType type, NObject value, EnumSet<NAttribute> attributes) {
        return fromObject(type, value, attributes, false);
    }

    /**
     * Creates an {@code NValue} instance from a specified object, using a native type to infer the format.
     *
     * @param type  An {@link NType} instance representing a native type.
     * @param value An {@link NObject} instance, or {@code null}.
     * @return An {@link NValue} instance created from the specified {@code value}.
     * @throws NullPointerException {@code type} is {@code null}.
     */
    public static NValue fromObject(NType type, NObject value) {
        return fromObject(type, value, EnumSet.noneOf(NAttribute.class), true);
    }

    /**
     * Creates an {@code NValue} instance from a duration value.
     *
     * @param value      A duration value, in milliseconds.
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @return An {@link NValue} instance created from the specified {@code value}.
     * @throws NullPointerException {@code attributes} is {@code null}.
     */
    public static NValue fromDuration(long value, EnumSet<NAttribute> attributes) {
        if (attributes == null) throw new NullPointerException("attributes");

		HNObjectByReference rhValue = new HNObjectByReference();
        // Milliseconds go through NTypes.toNativeDuration and are stored as an 8-byte time span.
        LongByReference rValue = new LongByReference(NTypes.toNativeDuration(value));
		NResult.check(NValueCreate(NTypes.nTimeSpanNativeTypeOf().getHandle(), rValue, new NativeSize(8), null, NTypes.getValue(attributes), rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            NValue v = fromHandle(hValue, true, false, NValue.class);
            hValue = null;
            return v;
        } finally {
            unref(hValue);
        }
    }

    /**
     * Creates an {@code NValue} instance from a duration value.
     *
     * @param value A duration value, in milliseconds.
     * @return An {@link NValue} instance created from the specified {@code value}.
     */
    public static NValue fromDuration(long value) {
        return fromDuration(value, EnumSet.noneOf(NAttribute.class));
    }

    /**
     * Converts the specified value to a different native type and returns the result.
     *
     * @param srcValue   An {@link NValue} instance. This can be {@code null}.
     * @param type       An {@link NType} instance that specifies the target native type.
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @param format     A string containing a format specification, or {@code null}.
     * @return An {@link NValue} instance containing the converted value.
     * @throws NullPointerException {@code type} is {@code null} or {@code attributes} is {@code null}.
     */
    public static NValue changeType(NValue srcValue, NType type, EnumSet<NAttribute> attributes, String format) {
        if (type == null) throw new NullPointerException("type");
        if (attributes == null) throw new NullPointerException("attributes");

        // A null format is wrapped too, and the wrapper is disposed on every path. srcValue may be
        // null and is passed to toHandle as is.
        NStringWrapper f = new NStringWrapper(format);
        try {
			HNObjectByReference rhValue = new HNObjectByReference();
            NResult.check(NValueChangeType(toHandle(srcValue), type.getHandle(), NTypes.getValue(attributes), f.getHandle(), rhValue));
            HNObject hValue = rhValue.getValue();
            try {
                NValue v = fromHandle(hValue, true, false, NValue.class);
                hValue = null;
                return v;
            } finally {
                unref(hValue);
            }
        } finally {
            f.dispose();
        }
    }

    /**
     * Converts the specified value to a different native type and returns the result.
     *
     * @param srcValue   An {@link NValue} instance. This can be {@code null}.
     * @param type       An {@link NType} instance that specifies the target native type.
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @return An {@link NValue} instance containing the converted value.
     * @throws NullPointerException {@code type} is {@code null} or {@code attributes} is {@code null}.
     */
    public static NValue changeType(NValue srcValue, NType type, EnumSet<NAttribute> attributes) {
        return changeType(srcValue, type, attributes, null);
    }

    /**
     * Converts the specified value to a different native type and returns the result.
     *
     * @param srcValue An {@link NValue} instance. This can be {@code null}.
     * @param type     An {@link NType} instance that specifies the target native type.
     * @return An {@link NValue} instance containing the converted value.
     * @throws NullPointerException {@code type} is {@code null}.
     */
    public static NValue changeType(NValue srcValue, NType type) {
        return changeType(srcValue, type, EnumSet.noneOf(NAttribute.class), null);
    }

	public static Object toObject(NValue value) {
		// A null value converts to null instead of throwing.
		if (value == null) {
			return null;
		}
		return value.toObject();
	}

	/**
	 * The public constructors pass true together with the fresh handle returned by create.
	 */
	protected NValue(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NValue(byte value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * create checks attributes before the superclass constructor runs, so null attributes throws
	 * NullPointerException and no wrapper is built.
	 */
	public NValue(byte value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(short value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(short value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(int value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(int value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(long value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(long value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(float value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(float value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(double value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(double value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(boolean value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(boolean value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(NativeSize value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(NativeSize value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(Pointer value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(Pointer value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(char value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(char value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

    @SuppressWarnings({"unchecked", "rawtypes"})
	protected Object toClassInternal(Class<?> cls, EnumSet<NAttribute> attributes, String format) {
        if (attributes == null) throw new NullPointerException("attributes");

        Object value = null;

        // A custom wrapper returns the wrapped Java object itself, and cls.cast throws
        // ClassCastException on a mismatch. If the wrapped object is null, conversion continues as
        // for any native value.
        if (isWrapper()) {
            value = NTypes.getObjectFromPointer(toPointer());
            if (cls != null) {
                value = cls.cast(value);
            }
        }

        if (value == null) {
            NType nativeType;
            if (cls != null) {
                // A cls with no native type is reported as ClassCastException, the failure toClass
                // documents.
                nativeType = NType.toNativeType(cls, attributes, false);
                if (nativeType == null) {
                    throw new ClassCastException("No native type corresponding to the specified cls exists");
                }
            } else {
                nativeType = getValueType();
            }

            if (NTypeMap.isSimple(nativeType)) {
                // Without an exact type, unsigned values are widened to the next larger signed type
                boolean exactType;
                // exactType is true when a cls was given or the value itself carries SIGN_NEUTRAL.
                // Without it, UINT_16 values up to 65535 exceed short's 32767 and come back as
                // Integer, and UINT_32 values up to 4294967295 exceed int's 2147483647 and come
                // back as Long.
                if (cls != null || getAttributes().contains(NAttribute.SIGN_NEUTRAL)) {
                    exactType = true;
                } else {
                    exactType = false;
                }
                switch (nativeType.getTypeCode()) {
                    // Each unsigned code yields the same box either way (BYTE gives Short, UINT_16
                    // gives Integer, UINT_32 gives Long). exactType only chooses the same-width
                    // signed conversion, sign-extended by the cast, instead of the wider one.
                    case BYTE:
                        if (exactType) {
                            value = (short)toByte(attributes, format);
                        } else {
                            value = (short)toShort(attributes, format);
                        }
                        break;
                    case SBYTE:
                        value = (byte)toByte(attributes, format);
                        break;
                    case UINT_16:
                        if (exactType) {
                            value = (int)toShort(attributes, format);
                        } else {
                            value = (int)toInteger(attributes, format);
                        }
                        break;
                    case INT_16:
                        value = (short)toShort(attributes, format);
                        break;
                    case UINT_32:
                        if (exactType) {
                            value = (long)toInteger(attributes, format);
                        } else {
                            value = (long)toLong(attributes, format);
                        }
                        break;
                    case INT_32:
                        value = toInteger(attributes, format);
                        break;
                    // UINT_64 has no wider Java primitive, so it is read with toLong whether or
                    // not exactType is set.
                    case UINT_64:
                        value = toLong(attributes, format);
                        break;
                    case INT_64:
                        value = (long)toLong(attributes, format);
                        break;
                    case SINGLE:
                        value = toFloat(attributes, format);
                        break;
                    case DOUBLE:
                        value = toDouble(attributes, format);
                        break;
                    case BOOLEAN:
                        value = toBoolean(attributes, format);
                        break;
                    // Both size codes go through the signed NValueToSSizeType conversion.
                    case SIZE_TYPE:
                        value = toNativeSize(attributes, format);
                        break;
                    case SSIZE_TYPE:
                        value = toNativeSize(attributes, format);
                        break;
                    case POINTER:
                        value = toPointer(attributes, format);
                        break;
                    case RESULT:
                        value = toResult(attributes, format);
                        break;
                    // Both character codes go through toCharacter, which picks the wide or narrow
                    // native call by NTypes.WCHAR_API.
                    case ACHAR:
                    case WCHAR:
                        value = toCharacter(attributes, format);
                        break;
                    case STRING:
                        value = toString(attributes, format);
                        break;
                    // The time span is returned as the raw native count from toLong, without the
                    // NTypes.toDuration conversion that toDuration applies.
                    case TIME_SPAN:
						value = toLong(attributes, format);
                        break;
                    case DATE_TIME: {
                        LongByReference rDT = new LongByReference();
                        NStringWrapper dtf = new NStringWrapper(format);
                        try {
                            NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), dtf.getHandle(), rDT, new NativeSize(8)));
							// The UTC rule is the non-automatic one from fromObject: GLOBAL
							// present and LOCAL absent.
							value = NTypes.toDate(rDT.getValue(), !attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL));
                        } finally {
                            dtf.dispose();
                        }
                        break;
                    }
                    case URATIONAL: {
                        NRationalData ur = new NRationalData();
                        NStringWrapper urf = new NStringWrapper(format);
                        try {
                            // URATIONAL is read through NRational's native type, not nativeType,
                            // into the same 8-byte rational data.
                            NResult.check(NValueToValue(getHandle(), NRational.nativeTypeOf().getHandle(), NTypes.getValue(attributes), urf.getHandle(), ur, new NativeSize(8)));
                            value = ur.getObject();
                        } finally {
                            urf.dispose();
                        }
                        break;
                    }
                    case RATIONAL: {
                        NRationalData r = new NRationalData();
                        NStringWrapper rf = new NStringWrapper(format);
                        try {
                            NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), rf.getHandle(), r, new NativeSize(8)));
                            value = r.getObject();
                        } finally {
                            rf.dispose();
                        }
                        break;
                    }
                    case COMPLEX: {
                        NComplexData c = new NComplexData();
                        NStringWrapper cf = new NStringWrapper(format);
                        try {
                            NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), cf.getHandle(), c, new NativeSize(16)));
                            value = c.getObject();
                        } finally {
                            cf.dispose();
                        }
                        break;
                    }
					case GUID: {
						NGUIDData guid = new NGUIDData();
						NStringWrapper guidf = new NStringWrapper(format);
						try {
							NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), guidf.getHandle(), guid, new NativeSize(16)));
							value = guid.getObject();
						} finally {
						    guidf.dispose();
						}
						break;
					}
					default:
						break;
                }
            }

            if (value == null) {
                // Object-typed values come back as NObject through toObject. A handle type that is
                // not an object type gets no conversion here and reaches the NValue fallback.
                if (nativeType.isObject()) {
                    value = toObject(nativeType, attributes, format);
                } else if (!nativeType.isHandle()) {
                    // The registration is looked up by the native type's pointer together with
                    // cls. When it holds a different type handle, that registered type is used for
                    // the conversion.
                    NTypeReg t = NTypeMap.get(nativeType.getHandle().getPointer(), cls);
                    if (t != null) {
                        if (!nativeType.getHandle().equals(t.getTypeHandle())) {
                            nativeType = fromHandle(t.getTypeHandle(), false, true, NType.class);
                        }
                        if (nativeType.isEnum()) {
                            IntByReference rV = new IntByReference();
                            NStringWrapper f = new NStringWrapper(format);
                            try {
                                NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rV, new NativeSize(4)));
                                int v = rV.getValue();
                                // ByteOrder is matched on the registered class and decoded with
                                // NIOTypes, mirroring fromObject.
                                if (t.getCls() == ByteOrder.class) {
                                    value = NIOTypes.getByteOrder(v);
                                } else {
                                    try {
                                        // A flags enum read without SINGLE_VALUE goes through the
                                        // registration's set method, otherwise through its
                                        // single-value method. Both are invoked as static methods,
                                        // and any reflection failure, including an exception
                                        // thrown inside the method, is rethrown as
                                        // RuntimeException.
                                        if (nativeType.isFlagsEnum() && !attributes.contains(NAttribute.SINGLE_VALUE)) {
                                            value = ((NEnumReg)t).getGetSetMethod().invoke(null, v);
                                        } else {
                                            value = ((NEnumReg)t).getGetMethod().invoke(null, v);
                                        }
                                    } catch (IllegalAccessException e) {
                                        throw new RuntimeException(e);
                                    } catch (IllegalArgumentException e) {
                                        throw new RuntimeException(e);
                                    } catch (InvocationTargetException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            } finally {
                                f.dispose();
                            }
                        } else if (nativeType.isStruct()) {
                            NStructureReg structureTypeReg = (NStructureReg)t;
                            NStructure<?> struct = null;
                            try {
                                struct = (NStructure<?>)structureTypeReg.getDataClass().newInstance();
                            } catch (InstantiationException e) {
                                throw new RuntimeException(e);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                            try {
                                NStringWrapper f = new NStringWrapper(format);
                                try {
                                    NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), struct, new NativeSize(struct.size())));
                                    try {
                                    value = struct.getObject();
                                    } finally {
                                        // disposeContent runs after getObject whether it returns
                                        // or throws; dispose follows in the outer finally.
                                        struct.disposeContent();
                                    }
                                } finally {
                                    f.dispose();
                                }
                            } finally {
                                struct.dispose();
                            }
                        } else {
                            // Same root-code and sign-neutral rule as in fromObject, read back
                            // with the matching 1, 2, 4 or 8-byte buffer.
                            NTypeCode rootTypeCode = nativeType.getRootTypeCode();
                            boolean isSignNeutral = nativeType.isSignNeutral();
                            NStringWrapper f = new NStringWrapper(format);
                            try {
                                if (rootTypeCode == NTypeCode.SBYTE ||
                                        (isSignNeutral && rootTypeCode == NTypeCode.BYTE)) {
                                    ByteByReference rValue = new ByteByReference();
									NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue, new NativeSize(1)));
                                    value = rValue.getValue();
                                } else if (rootTypeCode == NTypeCode.INT_16 ||
                                        (isSignNeutral && rootTypeCode == NTypeCode.UINT_16)) {
                                    ShortByReference rValue = new ShortByReference();
                                    NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue, new NativeSize(2)));
                                    value = rValue.getValue();
                                } else if (rootTypeCode == NTypeCode.INT_32 ||
                                        (isSignNeutral && rootTypeCode == NTypeCode.UINT_32)) {
                                    IntByReference rValue = new IntByReference();
                                    NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue, new NativeSize(4)));
                                    value = rValue.getValue();
                                } else if (rootTypeCode == NTypeCode.INT_64 ||
                                        (isSignNeutral && rootTypeCode == NTypeCode.UINT_64)) {
                                    LongByReference rValue = new LongByReference();
                                    NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue, new NativeSize(8)));
                                    value = rValue.getValue();
                                } else {
                                    throw new UnsupportedOperationException("Unexpected native type class");
                                }
                            } finally {
                                f.dispose();
                            }
                        }
                    }
                }
            }
            // When no branch produced a value, the result is an unclaimed NValue over this same
            // handle. toClass then casts it to cls, so a cls with no matching conversion ends in
            // ClassCastException unless cls accepts an NValue.
            if (value == null) {
                value = fromHandle(getHandle(), false, false, NValue.class);
            }
        }
        return value;
	}

	/**
	 * Gets a native type of this value.
	 *
	 * @return An {@link NType} instance representing a native type of this
	 * value.
	 */
	public final NType getValueType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueGetValueType(getHandle(), rhValue));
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
	 * Gets the attributes of this value.
	 *
	 * @return An {@link java.util.EnumSet} of {@link NAttribute} values.
	 */
	public final EnumSet<NAttribute> getAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NValueGetAttributes(getHandle(), rValue));
		// The native bit mask is decoded into an EnumSet.
		return NAttribute.getSet(rValue.getValue());
	}

	/**
	 * Gets a boolean value indicating whether this value wraps a Java object.
	 *
	 * @return {@code true} if this is a wrapper; {@code false} otherwise.
	 */
	public final boolean isWrapper() {
		HNCallbackByReference rhValue = new HNCallbackByReference();
		NResult.check(NValueGetFree(getHandle(), rhValue));
		HNCallback hValue = rhValue.getValue();
		try {
			// A value counts as a wrapper when its free callback is the pointer free proc that
			// fromObject installs for custom values. The callback handle obtained here is freed on
			// every path.
			return NTypes.isPointerFreeProc(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Gets a pointer to the data of this value.
	 *
	 * @return A {@link Pointer} instance pointing to the data of this
	 * instance.
	 */
	public final Pointer ptr() {
		PointerByReference rValue = new PointerByReference();
		NResult.check(NValueGetPtr(getHandle(), rValue));
		return rValue.getValue();
	}

    /**
     * Gets the size of this value.
     *
     * @return The size of this value.
     */
    public final long size() {
        NativeSizeByReference rValue = new NativeSizeByReference();
        NResult.check(NValueGetSize(getHandle(), rValue));
        // The native size is widened to long.
        return rValue.getValue().longValue();
    }

	/**
	 * Gets the type code of this value.
	 *
	 * @return An {@link NTypeCode} value indicating the type of this value.
	 */
	public final NTypeCode getTypeCode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NValueGetTypeCode(getHandle(), rValue));
		return NTypeCode.get(rValue.getValue());
	}

	/**
	 * Converts this value to an object.
	 *
	 * @return the converted object.
	 */
	public final Object toObject() {
		// The value's own attributes are used. A date is therefore UTC only if the value carries
		// GLOBAL without LOCAL, and a flags enum comes back through the set method unless the
		// value carries SINGLE_VALUE.
		return toClassInternal(null, getAttributes(), null);
	}

	/**
	 * Converts this instance to a class.
	 *
	 * @param <E>        the type to convert to.
	 * @param cls        A class to which the value should be converted.
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @param format     A string containing a format specification, or {@code null}.
	 * @return the converted value.
	 * @throws ClassCastException {@code cls} is not of the same type or is not assignable from.
	 * @throws NullPointerException {@code cls} or {@code attributes} is {@code null}.
	 */
	public final <E> E toClass(Class<E> cls, EnumSet<NAttribute> attributes, String format) {
    	if (cls == null) throw new NullPointerException("cls");

        // Unlike toObject, a null cls is rejected here, and the converted result is checked with
        // cls.cast.
        return cls.cast(toClassInternal(cls, attributes, format));
    }

	/**
	 * Converts this instance to a class.
	 *
	 * @param <E>        the type to convert to.
	 * @param cls        A class to which the value should be converted.
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return the converted value.
	 * @throws ClassCastException {@code cls} is not of the same type or is not assignable from.
	 * @throws NullPointerException {@code cls} or {@code attributes} is {@code null}.
	 */
	public final <E> E toClass(Class<E> cls, EnumSet<NAttribute> attributes) {
		return toClass(cls, attributes, null);
	}

	/**
	 * Converts this instance to a class.
	 *
	 * @param <E>        the type to convert to.
	 * @param cls        A class to which the value should be converted.
	 * @return the converted value.
	 * @throws ClassCastException {@code cls} is not of the same type or is not assignable from.
	 */
	public final <E> E toClass(Class<E> cls) {
		// With an empty attribute set a date is not read as UTC and a flags enum goes through the
		// set method.
		return toClass(cls, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a byte.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A byte value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toByte(java.util.EnumSet)
	 * @see #toByte()
	 */
	public final byte toByte(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		ByteByReference rValue = new ByteByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToSByte(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a byte.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return A byte value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toByte(java.util.EnumSet, String)
	 * @see #toByte()
	 */
	public final byte toByte(EnumSet<NAttribute> attributes) {
		return toByte(attributes, null);
	}

	/**
	 * Converts this instance to a byte.
	 *
	 * @return A byte value.
	 * @see #toByte(java.util.EnumSet, String)
	 * @see #toByte(java.util.EnumSet)
	 */
	public final byte toByte() {
		return toByte(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a short.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A short value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toShort(java.util.EnumSet)
	 * @see #toShort()
	 */
	public final short toShort(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		ShortByReference rValue = new ShortByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToInt16(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a short.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return A short value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toShort(java.util.EnumSet, String)
	 * @see #toShort()
	 */
	public final short toShort(EnumSet<NAttribute> attributes) {
		return toShort(attributes, null);
	}

	/**
	 * Converts this instance to a short.
	 *
	 * @return A short value.
	 * @see #toShort(java.util.EnumSet, String)
	 * @see #toShort(java.util.EnumSet)
	 */
	public final short toShort() {
		return toShort(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to an integer.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return An integer value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toInteger(java.util.EnumSet)
	 * @see #toInteger()
	 */
	public final int toInteger(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		IntByReference rValue = new IntByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToInt32(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to an integer.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return An integer value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toInteger(java.util.EnumSet, String)
	 * @see #toInteger()
	 */
	public final int toInteger(EnumSet<NAttribute> attributes) {
		return toInteger(attributes, null);
	}

	/**
	 * Converts this instance to an integer.
	 *
	 * @return An integer value.
	 * @see #toInteger(java.util.EnumSet, String)
	 * @see #toInteger(java.util.EnumSet)
	 */
	public final int toInteger() {
		return toInteger(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a long.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A long value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toLong(java.util.EnumSet)
	 * @see #toLong()
	 */
	public final long toLong(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		LongByReference rValue = new LongByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToInt64(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a long.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return A long value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toLong(java.util.EnumSet, String)
	 * @see #toLong()
	 */
	public final long toLong(EnumSet<NAttribute> attributes) {
		return toLong(attributes, null);
	}

	/**
	 * Converts this instance to a long.
	 *
	 * @return A long value.
	 * @see #toLong(java.util.EnumSet, String)
	 * @see #toLong(java.util.EnumSet)
	 */
	public final long toLong() {
		return toLong(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a float value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A float value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toFloat(java.util.EnumSet)
	 * @see #toFloat()
	 */
	public final float toFloat(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		FloatByReference rValue = new FloatByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToSingle(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a float value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return A float value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toFloat(java.util.EnumSet, String)
	 * @see #toFloat()
	 */
	public final float toFloat(EnumSet<NAttribute> attributes) {
		return toFloat(attributes, null);
	}

	/**
	 * Converts this instance to a float value.
	 *
	 * @return A float value.
	 * @see #toFloat(java.util.EnumSet, String)
	 * @see #toFloat(java.util.EnumSet)
	 */
	public final float toFloat() {
		return toFloat(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a double value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A double value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toDouble(java.util.EnumSet)
	 * @see #toDouble()
	 */
	public final double toDouble(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		DoubleByReference rValue = new DoubleByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToDouble(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a double value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return A double value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toDouble(java.util.EnumSet, String)
	 * @see #toDouble()
	 */
	public final double toDouble(EnumSet<NAttribute> attributes) {
		return toDouble(attributes, null);
	}

	/**
	 * Converts this instance to a double value.
	 *
	 * @return A double value.
	 * @see #toDouble(java.util.EnumSet, String)
	 * @see #toDouble(java.util.EnumSet)
	 */
	public final double toDouble() {
		return toDouble(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a boolean value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of
	 * {@link NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A boolean value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toBoolean(java.util.EnumSet)
	 * @see #toBoolean()
	 */
	public final boolean toBoolean(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		BooleanByReference rValue = new BooleanByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToBoolean(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a boolean value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return A boolean value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toBoolean(java.util.EnumSet, String)
	 * @see #toBoolean()
	 */
	public final boolean toBoolean(EnumSet<NAttribute> attributes) {
		return toBoolean(attributes, null);
	}

	/**
	 * Converts this instance to a boolean value.
	 *
	 * @return A boolean value.
	 * @see #toBoolean(java.util.EnumSet, String)
	 * @see #toBoolean(java.util.EnumSet)
	 */
	public final boolean toBoolean() {
		return toBoolean(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a native size value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link com.pelnenor.lang.NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A native size value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toNativeSize(java.util.EnumSet)
	 * @see #toNativeSize()
	 */
	public final NativeSize toNativeSize(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToSSizeType(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a native size value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute}
	 * values.
	 * @return A native size value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toNativeSize(java.util.EnumSet, String)
	 * @see #toNativeSize()
	 */
	public final NativeSize toNativeSize(EnumSet<NAttribute> attributes) {
		return toNativeSize(attributes, null);
	}

	/**
	 * Converts this instance to a native size value.
	 *
	 * @return A native size value.
	 * @see #toNativeSize(java.util.EnumSet, String)
	 * @see #toNativeSize(java.util.EnumSet)
	 */
	public final NativeSize toNativeSize() {
		return toNativeSize(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a pointer value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link com.pelnenor.lang.NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A pointer value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toPointer(java.util.EnumSet)
	 * @see #toPointer()
	 */
	public final Pointer toPointer(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		PointerByReference rValue = new PointerByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToPointer(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a pointer value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute}
	 * values.
	 * @return A pointer value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toPointer(java.util.EnumSet, String)
	 * @see #toPointer()
	 */
	public final Pointer toPointer(EnumSet<NAttribute> attributes) {
		return toPointer(attributes, null);
	}

	/**
	 * Converts this instance to a pointer value.
	 *
	 * @return A pointer value.
	 * @see #toPointer(java.util.EnumSet, String)
	 * @see #toPointer(java.util.EnumSet)
	 */
	public final Pointer toPointer() {
		return toPointer(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a result value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute}
	 * values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A result value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toResult(java.util.EnumSet)
	 * @see #toResult()
	 */
	public final int toResult(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		IntByReference rValue = new IntByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToResult(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a result value.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute}
	 * values.
	 * @return A result value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toResult(java.util.EnumSet, String)
	 * @see #toResult()
	 */
	public final int toResult(EnumSet<NAttribute> attributes) {
		return toResult(attributes, null);
	}

	/**
	 * Converts this instance to a result value.
	 *
	 * @return A result value.
	 * @see #toResult(java.util.EnumSet, String)
	 * @see #toResult(java.util.EnumSet)
	 */
	public final int toResult() {
		return toResult(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a character.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A character value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toCharacter(java.util.EnumSet)
	 * @see #toCharacter()
	 */
	public final char toCharacter(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// NTypes.WCHAR_API picks the wide or narrow call. Either way the format wrapper is
		// disposed.
		if (NTypes.WCHAR_API) {
			CharByReference rValue = new CharByReference();
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NValueToCharW(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
				return rValue.getValue();
			} finally {
				f.dispose();
			}
		} else {
			ByteByReference rValue = new ByteByReference();
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NValueToCharA(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
				// In the narrow API the single byte is decoded with the default encoding and the
				// first decoded char is returned.
				return NTypes.fromDefaultEncoding(new byte[] {rValue.getValue()})[0];
			} finally {
				f.dispose();
			}
		}
	}

	/**
	 * Converts this instance to a character.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
	 * @return A character value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toCharacter(java.util.EnumSet, String)
	 * @see #toCharacter()
	 */
	public final char toCharacter(EnumSet<NAttribute> attributes) {
		return toCharacter(attributes, null);
	}

	/**
	 * Converts this instance to a character.
	 *
	 * @return A character value.
	 * @see #toCharacter(java.util.EnumSet, String)
	 * @see #toCharacter(java.util.EnumSet)
	 */
	public final char toCharacter() {
		return toCharacter(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Converts this instance to a string.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute}
	 * values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return A string value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toString(java.util.EnumSet)
	 * @see #toString()
	 */
	public final String toString(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		HNStringByReference rhValue = new HNStringByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToString(getHandle(), NTypes.getValue(attributes), f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				// The native string is turned into a Java String and then freed, even if that
				// conversion throws.
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	/**
	 * Converts this instance to a string.
	 *
	 * @param attributes An {@link java.util.EnumSet} of {@link NAttribute}
	 * values.
	 * @return A string value.
	 * @throws NullPointerException {@code attributes} is {@code null}.
	 * @see #toString(java.util.EnumSet, String)
	 * @see #toString()
	 */
	public final String toString(EnumSet<NAttribute> attributes) {
		return toString(attributes, null);
	}

	/**
	 * Converts this instance to a native object.
	 *
	 * @param type An {@link NType} instance representing a target native type.
	 * @param attributes An {@link EnumSet} of {@link NAttribute} values.
	 * @param format A string containing a format specification, or {@code null}.
	 * @return An {@link NObject} instance representing the specified value, or
	 * {@code null}.
	 * @throws NullPointerException {@code type} is {@code null} or
	 * {@code attributes} is {@code null}.
	 * @see #toObject(NType, EnumSet)
	 * @see #toObject(NType)
	 */
	public final NObject toObject(NType type, EnumSet<NAttribute> attributes, String format) {
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToObject(getHandle(), type.getHandle(), NTypes.getValue(attributes), f.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				// CACHE in attributes is passed on to fromHandle for the returned object.
				NObject value = fromHandle(hValue, true, attributes.contains(NAttribute.CACHE), NObject.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			f.dispose();
		}
	}

    /**
     * Converts this instance to a native object.
     *
     * @param type An {@link NType} instance representing a target native type.
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @return An {@link NObject} instance representing the specified value, or
     * {@code null}.
     * @throws NullPointerException {@code type} is {@code null} or
     * {@code attributes} is {@code null}.
     */
    public final NObject toObject(NType type, EnumSet<NAttribute> attributes) {
        return toObject(type, attributes, null);
    }

    /**
     * Converts this instance to a native object.
     *
     * @param type An {@link NType} instance representing a target native type.
     * @return An {@link NObject} instance representing the specified value, or
     * {@code null}.
     * @throws NullPointerException {@code type} is {@code null}.
     */
    public final NObject toObject(NType type) {
        return toObject(type, EnumSet.noneOf(NAttribute.class), null);
    }

    /**
     * Converts this instance to a duration value.
     *
     * @param attributes An {@link java.util.EnumSet} of {@link com.pelnenor.lang.NAttribute} values.
     * @param format A string containing a format specification, or {@code null}.
     * @return A duration value, in milliseconds.
     * @throws NullPointerException {@code attributes} is {@code null}.
     * @see #toDuration(java.util.EnumSet)
     * @see #toDuration()
     */
    public final long toDuration(EnumSet<NAttribute> attributes, String format) {
        if (attributes == null) throw new NullPointerException("attributes");

        LongByReference rValue = new LongByReference();
        NStringWrapper f = new NStringWrapper(format);
        try {
            // The value is read as an 8-byte native time span and then turned into milliseconds by
            // NTypes.toDuration, the reverse of fromDuration.
            NResult.check(NValueToValue(getHandle(), NTypes.nTimeSpanNativeTypeOf().getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue, new NativeSize(8)));
            return NTypes.toDuration(rValue.getValue());
        } finally {
            f.dispose();
        }
    }

    /**
     * Converts this instance to a duration value.
     *
     * @param attributes An {@link java.util.EnumSet} of {@link NAttribute} values.
     * @return A duration value, in milliseconds.
     * @throws NullPointerException {@code attributes} is {@code null}.
     * @see #toDuration(java.util.EnumSet, String)
     * @see #toDuration()
     */
    public final long toDuration(EnumSet<NAttribute> attributes) {
        return toDuration(attributes, null);
    }

    /**
     * Converts this instance to a duration value.
     *
     * @return A duration value, in milliseconds.
     * @see #toDuration(java.util.EnumSet, String)
     * @see #toDuration(java.util.EnumSet)
     */
    public final long toDuration() {
        return toDuration(EnumSet.noneOf(NAttribute.class), null);
    }

	private static native int NKeyValuePairTypeOf(HNObjectByReference rhValue);
	
	private static native int NNameValuePairTypeOf(HNObjectByReference rhValue);

	private static native int NValueChangeType(HNObject srcValue, HNObject type, int attributes, HNString format, HNObjectByReference rhValue);

	/**
	 * All NValueCreate overloads bind to one native function and differ only in the Java type of
	 * the data buffer. Callers pass a size equal to that buffer's width: 1, 2, 4 or 8 bytes, or
	 * struct.size().
	 */
	private static native <E> int NValueCreate(HNObject type, NStructure<E> data, NativeSize size, Pointer pointer, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreate(HNObject type, com.sun.jna.ptr.ByteByReference data, NativeSize size, Pointer pointer, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreate(HNObject type, com.sun.jna.ptr.IntByReference data, NativeSize size, Pointer pointer, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreate(HNObject type, com.sun.jna.ptr.LongByReference data, NativeSize size, Pointer pointer, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreate(HNObject type, com.sun.jna.ptr.ShortByReference data, NativeSize size, Pointer pointer, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateCustomN(Pointer value, HNCallback free, HNCallback getHashCode, HNCallback equals, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromBoolean(boolean value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromCallback(HNObject type, HNCallback callback, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromChar(char value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromDouble(double value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromInt16(short value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromInt32(int value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromInt64(long value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromObject(HNObject type, HNObject value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromPointer(Pointer value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromResult(int value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromSByte(byte value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromSSizeType(NativeSize value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromSingle(float value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromStringN(HNString value, int attributes, HNObjectByReference rhValue);

	private static native int NValueGetAttributes(HNObject handle, IntByReference attributes);

	private static native int NValueGetFree(HNObject handle, HNCallbackByReference free);

	private static native int NValueGetPtr(HNObject handle, PointerByReference ptr);

	private static native int NValueGetSize(HNObject handle, NativeSizeByReference size);

	private static native int NValueGetTypeCode(HNObject handle, IntByReference typeCode);

	private static native int NValueGetValueType(HNObject handle, HNObjectByReference rhValue);

	private static native int NValueToBoolean(HNObject handle, int attributes, HNString format, BooleanByReference value);

	private static native int NValueToCharA(HNObject handle, int attributes, HNString format, ByteByReference value);

	private static native int NValueToCharW(HNObject handle, int attributes, HNString format, CharByReference value);

	private static native int NValueToDouble(HNObject handle, int attributes, HNString format, DoubleByReference value);

	private static native int NValueToInt16(HNObject handle, int attributes, HNString format, ShortByReference value);

	private static native int NValueToInt32(HNObject handle, int attributes, HNString format, IntByReference value);

	private static native int NValueToInt64(HNObject handle, int attributes, HNString format, LongByReference value);

	private static native int NValueToObject(HNObject handle, HNObject type, int attributes, HNString format, HNObjectByReference rhValue);

	private static native int NValueToPointer(HNObject handle, int attributes, HNString format, PointerByReference value);

	private static native int NValueToResult(HNObject handle, int attributes, HNString format, IntByReference value);

	private static native int NValueToSByte(HNObject handle, int attributes, HNString format, ByteByReference value);

	private static native int NValueToSSizeType(HNObject handle, int attributes, HNString format, NativeSizeByReference value);

	private static native int NValueToSingle(HNObject handle, int attributes, HNString format, FloatByReference value);

	private static native int NValueToString(HNObject handle, int attributes, HNString format, HNStringByReference rhValue);

	/**
	 * As with NValueCreate, every NValueToValue overload binds to one native function, and the
	 * size must match the buffer receiving the result.
	 */
	private static native <E> int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, NStructure<E> value, NativeSize size);

	private static native int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, com.sun.jna.ptr.ByteByReference value, NativeSize size);

	private static native int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, com.sun.jna.ptr.IntByReference value, NativeSize size);

	private static native int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, com.sun.jna.ptr.LongByReference value, NativeSize size);

	private static native int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, com.sun.jna.ptr.ShortByReference value, NativeSize size);

	private static native int NValueTypeOf(HNObjectByReference rhValue);
}
