/*
 * Wraps a native license-info object and reads its fields through native getters: info type,
 * source type, license ID, distributor ID, sequence number and the product-info list. The static
 * block binds the native methods. It also registers a type-of callback and a factory that builds
 * instances from handles, together with the two enum classes the getters return. Each getter
 * passes this object's handle and a by-reference holder to one native call, checks the status with
 * NResult.check, then converts the written value.
 */
package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NLicenseInfo extends NObject {

    static {
        // Binds the native declarations below to the licensing library through JNA direct mapping.
        Native.register(NLicenseInfo.class, NLicensing.NATIVE_LIBRARY);
        NTypeMap.add(new NCore.NativeTypeOf() {
            public int typeOf(HNObjectByReference rhValue) {
                return NLicenseInfoTypeOf(rhValue);
            }
        }, NLicenseInfo.class, new FromHandle() {
            public NObject fromHandle(HNObject handle) {
                return new NLicenseInfo(handle, false);
            }
        }, NLicenseInfoType.class, NLicenseInfoSourceType.class);
    }

    /**
     * Returns static native type of {@code NLicenseInfo} native type.
     */
    public static NType nativeTypeOf() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NLicenseInfoTypeOf(rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            NType value = NObject.fromHandle(hValue, true, true, NType.class);
            hValue = null;
            return value;
        } finally {
            NObject.unref(hValue);
        }
    }

    @SuppressWarnings("unused")
    private NLicenseInfo(HNObject handle, boolean claimHandle) {
        super(handle, claimHandle);
    }

    public NLicenseInfoType getType() {
        IntByReference rValue = new IntByReference();
        NResult.check(NLicenseInfoGetType(getHandle(), rValue));
        // Maps the native integer to an enum constant through the lookup map in NLicenseInfoType.
        return NLicenseInfoType.get(rValue.getValue());
    }

    public NLicenseInfoSourceType getSourceType() {
        IntByReference rValue = new IntByReference();
        NResult.check(NLicenseInfoGetSourceType(getHandle(), rValue));
        return NLicenseInfoSourceType.get(rValue.getValue());
    }

    public String getLicenseID() {
        HNStringByReference rhValue = new HNStringByReference();
        NResult.check(NLicenseInfoGetLicenseId(getHandle(), rhValue));
        try {
            // The Java copy is made before the finally block frees the native string, and the free
            // also runs if the conversion throws.
            return NTypes.toString(rhValue.getValue());
        } finally {
            NTypes.free(rhValue.getValue());
        }
    }

    public int getDistributorID() {
        IntByReference rValue = new IntByReference();
        NResult.check(NLicenseInfoGetDistributorId(getHandle(), rValue));
        return rValue.getValue();
    }

    /**
     * Exposed as getSequenceID but reads the native sequence number.
     */
    public int getSequenceID() {
        IntByReference rValue = new IntByReference();
        NResult.check(NLicenseInfoGetSequenceNumber(getHandle(), rValue));
        return rValue.getValue();
    }

    public NLicenseProductInfo[] getLicenses() {
        PointerByReference rparhProductInfo = new PointerByReference();
        IntByReference rProductInfoCount = new IntByReference();
        // The native call writes a pointer to an array of product-info handles and the element
        // count.
        NResult.check(NLicenseInfoGetLicenses(getHandle(), rparhProductInfo, rProductInfoCount));
        Pointer arhProductInfo = rparhProductInfo.getValue();
        int productInfoCount = rProductInfoCount.getValue();
        NObjectArray<NLicenseProductInfo> productInfos = null;
        try {
            // If building the NObjectArray throws, productInfos stays null and the finally block
            // releases the raw handles with unrefArray; otherwise the wrapper is disposed after
            // getObjectArray has produced the Java array.
            productInfos = new NObjectArray<>(NLicenseProductInfo.class, arhProductInfo, productInfoCount);
            return productInfos.getObjectArray();
        } finally {
            if (productInfos == null) {
                unrefArray(arhProductInfo, productInfoCount);
            } else {
                productInfos.dispose();
            }
        }
    }

    /**
     * Each native declaration returns a status code that the calling getter checks.
     */
    private static native int NLicenseInfoTypeOf(HNObjectByReference rhValue);

    private static native int NLicenseInfoGetType(HNObject hObject, IntByReference rType);

    private static native int NLicenseInfoGetSourceType(HNObject hObject, IntByReference rType);

    private static native int NLicenseInfoGetLicenseId(HNObject hObject, HNStringByReference rhId);

    private static native int NLicenseInfoGetDistributorId(HNObject hObject, IntByReference rId);

    private static native int NLicenseInfoGetSequenceNumber(HNObject hObject, IntByReference rSeqNum);

    private static native int NLicenseInfoGetLicenses(HNObject hObject, PointerByReference tparhLicenses, IntByReference rLicenseCount);
}
