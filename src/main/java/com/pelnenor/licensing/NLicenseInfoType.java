package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Identifies type of license info.
 */
public enum NLicenseInfoType implements NEnum {

    /**
     * Type is unknown.
     */
    UNKNOWN(0),
    /**
     * Type is serial number.
     */
    SERIAL_NUMBER(1),
    /**
     * Type is hardware ID.
     */
    HARDWARE_ID(2),
    /**
     * Type is license.
     */
    LICENSE(3);

    static {
        // Binds the native type-of function when the enum class loads; this runs after all
        // constants are created.
        Native.register(NLicenseInfoType.class, NLicensing.NATIVE_LIBRARY);
        // Registers the type-of callback so NTypeMap can match this enum to its native type.
        NTypeMap.addEnum(new NCore.NativeTypeOf() {

            public int typeOf(HNObjectByReference rhValue) {
                return NLicenseInfoTypeTypeOf(rhValue);
            }
        }, NLicenseInfoType.class);
    }

    /**
     * Returns static native type of {@code NLicenseInfoType} native type.
     */
    public static NType nativeTypeOf() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NLicenseInfoTypeTypeOf(rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            // Clearing hValue after wrapping hands ownership to the NType; the finally block
            // releases the handle only if wrapping failed.
            NType value = NObject.fromHandle(hValue, true, true, NType.class);
            hValue = null;
            return value;
        } finally {
            NObject.unref(hValue);
        }
    }

    /**
     * Native numeric code of the constant; get and getValue use it, never the ordinal, so
     * reordering constants is harmless but the numbers must match.
     */
    private int value = 0;

    private NLicenseInfoType(int value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    public final int getValue() {
        return this.value;
    }

    /**
     * Static fields initialize in textual order, so this map is filled only after the static block
     * above, and get must not run from that block.
     */
    private static final Map<Integer, NLicenseInfoType> lookup = NTypes.getEnumMap(NLicenseInfoType.class);

    /**
     * Returns enum by value
     *
     * @param value native value of the info type
     * @return NLicenseInfoType enum
     */
    public static NLicenseInfoType get(int value) {
        return NTypes.getEnum(value, lookup);
    }

    private static native int NLicenseInfoTypeTypeOf(HNObjectByReference rhValue);
}
