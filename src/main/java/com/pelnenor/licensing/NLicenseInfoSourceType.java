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
 * Identifies source type of license info.
 */
public enum NLicenseInfoSourceType implements NEnum {

    /**
     * Type is unknown.
     */
    UNKNOWN(0),
    /**
     * Type is file.
     */
    FILE(1),
    /**
     * Type is dongle.
     */
    DONGLE(2),
    /**
     * Type is internet.
     */
    INTERNET(3);

    static {
        // Binds the native type-of function when the enum class loads; this runs after all
        // constants are created.
        Native.register(NLicenseInfoSourceType.class, NLicensing.NATIVE_LIBRARY);
        // Registers the type-of callback so NTypeMap can match this enum to its native type.
        NTypeMap.addEnum(new NCore.NativeTypeOf() {

            public int typeOf(HNObjectByReference rhValue) {
                return NLicenseInfoSourceTypeTypeOf(rhValue);
            }
        }, NLicenseInfoSourceType.class);
    }

    /**
     * Returns static native type of {@code NLicenseInfoSourceType} native type.
     */
    public static NType nativeTypeOf() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NLicenseInfoSourceTypeTypeOf(rhValue));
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
     * Native numeric code of the constant; get and getValue use it, never the ordinal.
     */
    private int value = 0;

    private NLicenseInfoSourceType(int value) {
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
    private static final Map<Integer, NLicenseInfoSourceType> lookup = NTypes.getEnumMap(NLicenseInfoSourceType.class);

    /**
     * Returns enum by value
     *
     * @param value native value of the source type
     * @return NLicenseInfoSourceType enum
     */
    public static NLicenseInfoSourceType get(int value) {
        return NTypes.getEnum(value, lookup);
    }

    private static native int NLicenseInfoSourceTypeTypeOf(HNObjectByReference rhValue);
}
