/*
 * Exposes native licensing calls as static Java methods. They obtain and release products or
 * components from a licensing server, add a license, read license info, generate IDs and activate
 * or deactivate online. Each public method wraps its String arguments in NStringWrapper handles
 * and makes one native call. It passes the returned status through NResult.checkUnchecked, checkIO
 * and checkAll, then reads any result from a by-reference holder. Wrappers are disposed in nested
 * finally blocks in reverse order of creation, and native strings returned by reference are freed
 * after being copied into Java strings. The class holds no state.
 */
package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.io.IOException;

public final class NLicense {

    static {
        // Binds the native methods declared below to the library named by
        // NLicensing.NATIVE_LIBRARY through JNA direct mapping, so this must run before any of
        // them is called; as a static initializer it runs once, when the class is first
        // initialized.
        Native.register(NLicense.class, NLicensing.NATIVE_LIBRARY);
        // Registers a callback that fetches the native type through NLicenseTypeOf, together with
        // NLicense.class and NLicenseInfo.class, in the shared type map.
        NTypeMap.add(new NCore.NativeTypeOf() {
            public int typeOf(HNObjectByReference rhValue) {
                return NLicenseTypeOf(rhValue);
            }
        }, NLicense.class, NLicenseInfo.class);
    }

    /**
     * Returns static native type of {@code NLicense} native type.
     */
    public static NType nativeTypeOf() {
        HNObjectByReference rhValue = new HNObjectByReference();
        // A failing status code throws here, before the handle in rhValue is read.
        NResult.check(NLicenseTypeOf(rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            NType value = NObject.fromHandle(hValue, true, true, NType.class);
            // Clearing the local once the wrapper exists means the finally block no longer passes
            // this handle to unref; if fromHandle throws first, the handle is still passed to
            // unref there.
            hValue = null;
            return value;
        } finally {
            NObject.unref(hValue);
        }
    }

    /**
     * Asks the server at address and port for the products named in one string and returns the
     * flag the native call writes into available; the flag is read only after every status check
     * has passed, so a failing call throws rather than returning false.
     */
    public static boolean obtain(String address, String port, String products) throws IOException {
        BooleanByReference available = new BooleanByReference();
        // Each wrapper is created inside the try of the one before it, so if a later constructor
        // or the native call throws, every wrapper already built is still disposed, innermost
        // first.
        NStringWrapper hAddress = new NStringWrapper(address);
        try {
            NStringWrapper hPort = new NStringWrapper(port);
            try {
                NStringWrapper hProducts = new NStringWrapper(products);
                try {
                    // The native status code goes through checkUnchecked, then checkIO, then
                    // checkAll, and any of them may throw before the result is read.
                    NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseObtainN(hAddress.getHandle(), hPort.getHandle(), hProducts.getHandle(), available))));
                    return available.getValue();
                } finally {
                    hProducts.dispose();
                }
            } finally {
                hPort.dispose();
            }
        } finally {
            hAddress.dispose();
        }
    }

    /**
     * Converts the port to its decimal text, so 5000 becomes "5000", and delegates to the String
     * overload.
     */
    public static boolean obtain(String address, int port, String products) throws IOException {
        return obtain(address, String.valueOf(port), products);
    }

    /**
     * Same flow as obtain, but the third string names components and the native call is
     * NLicenseObtainComponentsN.
     */
    public static boolean obtainComponents(String address, String port, String components) throws IOException {
        BooleanByReference available = new BooleanByReference();
        NStringWrapper hAddress = new NStringWrapper(address);
        try {
            NStringWrapper hPort = new NStringWrapper(port);
            try {
                NStringWrapper hComponents = new NStringWrapper(components);
                try {
                    NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseObtainComponentsN(hAddress.getHandle(), hPort.getHandle(), hComponents.getHandle(), available))));
                    return available.getValue();
                } finally {
                    hComponents.dispose();
                }
            } finally {
                hPort.dispose();
            }
        } finally {
            hAddress.dispose();
        }
    }

    /**
     * Converts the port with String.valueOf exactly as the int overload of obtain does.
     */
    public static boolean obtainComponents(String address, int port, String components) throws IOException {
        return obtainComponents(address, String.valueOf(port), components);
    }

    /**
     * Returns nothing: success shows only as the status checks not throwing.
     */
    public static void release(String products) throws IOException {
        NStringWrapper hProducts = new NStringWrapper(products);
        try {
            NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseReleaseN(hProducts.getHandle()))));
        } finally {
            hProducts.dispose();
        }
    }

    public static void releaseComponents(String components) throws IOException {
        NStringWrapper hComponents = new NStringWrapper(components);
        try {
            NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseReleaseComponentsN(hComponents.getHandle()))));
        } finally {
            hComponents.dispose();
        }
    }

    /**
     * Passes the license text to the native side as one string; nothing is returned, and a failing
     * status surfaces only as an exception from the checks.
     */
    public static void add(String license) throws IOException {
        NStringWrapper hLicense = new NStringWrapper(license);
        try {
            NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseAddN(hLicense.getHandle()))));
        } finally {
            hLicense.dispose();
        }
    }

    /**
     * Returns an NLicenseInfo built from the handle the native call writes into rhValue; the
     * handle is read only after the checks pass.
     */
    public static NLicenseInfo getLicenseInfoOnline(String license) throws IOException {
        HNObjectByReference rhValue = new HNObjectByReference();
        NStringWrapper hLicense = new NStringWrapper(license);
        try {
            NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGetLicenseInfoOnlineN(hLicense.getHandle(), rhValue))));
            HNObject hValue = rhValue.getValue();
            try {
                NLicenseInfo value = NObject.fromHandle(hValue, NLicenseInfo.class);
                // As in nativeTypeOf, clearing hValue on success keeps the finally block from
                // unreferencing the handle now held by the returned object.
                hValue = null;
                return value;
            } finally {
                NObject.unref(hValue);
            }
        } finally {
            hLicense.dispose();
        }
    }

    /**
     * Looks up info for one product by name, with the same check-then-wrap handle hand-off as
     * getLicenseInfoOnline.
     */
    public static NLicenseInfo getObtainedLicenseInfo(String product) throws IOException {
        HNObjectByReference rhValue = new HNObjectByReference();
        NStringWrapper hProduct = new NStringWrapper(product);
        try {
            NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGetObtainedLicenseInfoN(hProduct.getHandle(), rhValue))));
            HNObject hValue = rhValue.getValue();
            try {
                NLicenseInfo value = NObject.fromHandle(hValue, NLicenseInfo.class);
                hValue = null;
                return value;
            } finally {
                NObject.unref(hValue);
            }
        } finally {
            hProduct.dispose();
        }
    }

    /**
     * Component counterpart of getObtainedLicenseInfo, with the same handle hand-off.
     */
    public static NLicenseInfo getObtainedLicenseInfoForComponent(String component) throws IOException {
        HNObjectByReference rhValue = new HNObjectByReference();
        NStringWrapper hComponent = new NStringWrapper(component);
        try {
            NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGetObtainedLicenseInfoForComponentN(hComponent.getHandle(), rhValue))));
            HNObject hValue = rhValue.getValue();
            try {
                NLicenseInfo value = NObject.fromHandle(hValue, NLicenseInfo.class);
                hValue = null;
                return value;
            } finally {
                NObject.unref(hValue);
            }
        } finally {
            hComponent.dispose();
        }
    }

    /**
     * Returns the flag the native call writes for the named component, read only after the checks
     * pass.
     */
    public static boolean isComponentActivated(String name) throws IOException {
        BooleanByReference value = new BooleanByReference();
        NStringWrapper hName = new NStringWrapper(name);
        try {
            NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseIsComponentActivatedN(hName.getHandle(), value))));
            return value.getValue();
        } finally {
            hName.dispose();
        }
    }

    /**
     * Delegates with a null idGenPath, which the two-argument overload wraps and passes on like
     * any other string.
     */
    public static String generateID(String serialNumber) throws IOException {
        return generateID(null, serialNumber);
    }

    public static String generateID(String idGenPath, String serialNumber) throws IOException {
        HNStringByReference rhValue = new HNStringByReference();
        NStringWrapper hIDGenPath = new NStringWrapper(idGenPath);
        try {
            NStringWrapper hSerialNumber = new NStringWrapper(serialNumber);
            try {
                NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGenerateIdN(hIDGenPath.getHandle(), hSerialNumber.getHandle(), rhValue))));
                // The return value is computed before the finally blocks run, so the native string
                // is copied into a Java String before NTypes.free releases it.
                return NTypes.toString(rhValue.getValue());
            } finally {
                hSerialNumber.dispose();
            }
        } finally {
            hIDGenPath.dispose();
            // Freeing sits in the outer finally, so it runs after both wrappers are disposed,
            // whether the call succeeded or threw.
            NTypes.free(rhValue.getValue());
        }
    }

    /**
     * Delegates with a null idGenPath.
     */
    public static String generateDeactivationID(String productName) throws IOException {
        return generateDeactivationID(null, productName);
    }

    /**
     * Same wrapping, copy and free steps as generateID, with a product name in place of the serial
     * number.
     */
    public static String generateDeactivationID(String idGenPath, String productName) throws IOException {
        HNStringByReference rhValue = new HNStringByReference();
        NStringWrapper hIDGenPath = new NStringWrapper(idGenPath);
        try {
            NStringWrapper hProductName = new NStringWrapper(productName);
            try {
                NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGenerateDeactivationIdN(hIDGenPath.getHandle(), hProductName.getHandle(), rhValue))));
                return NTypes.toString(rhValue.getValue());
            } finally {
                hProductName.dispose();
            }
        } finally {
            hIDGenPath.dispose();
            NTypes.free(rhValue.getValue());
        }
    }

    public static String generateDeactivationIDForLicense(String license) throws IOException {
        return generateDeactivationIDForLicense(null, license);
    }

    /**
     * Same steps as generateID, but the second string is a license.
     */
    public static String generateDeactivationIDForLicense(String idGenPath, String license) throws IOException {
        HNStringByReference rhValue = new HNStringByReference();
        NStringWrapper hIDGenPath = new NStringWrapper(idGenPath);
        try {
            NStringWrapper hLicense = new NStringWrapper(license);
            try {
                NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGenerateDeactivationIdForLicenseN(hIDGenPath.getHandle(), hLicense.getHandle(), rhValue))));
                return NTypes.toString(rhValue.getValue());
            } finally {
                hLicense.dispose();
            }
        } finally {
            hIDGenPath.dispose();
            NTypes.free(rhValue.getValue());
        }
    }

    /**
     * Sends the ID and returns the string the native call writes into rhValue; the copy is made
     * before the finally block frees the native string.
     */
    public static String activateOnline(String id) throws IOException {
        HNStringByReference rhValue = new HNStringByReference();
        NStringWrapper hID = new NStringWrapper(id);
        try {
            NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseActivateOnlineN(hID.getHandle(), rhValue))));
            return NTypes.toString(rhValue.getValue());
        } finally {
            hID.dispose();
            NTypes.free(rhValue.getValue());
        }
    }

    /**
     * Delegates with a null idGenPath.
     */
    public static void deactivateOnline(String license) throws IOException {
        deactivateOnline(null, license);
    }

    /**
     * Deactivates the license online; success is only the absence of an exception.
     */
    public static void deactivateOnline(String idGenPath, String license) throws IOException {
        NStringWrapper hIDGenPath = new NStringWrapper(idGenPath);
        try {
            NStringWrapper hLicense = new NStringWrapper(license);
            try {
                NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseDeactivateOnlineN(hIDGenPath.getHandle(), hLicense.getHandle()))));
            } finally {
                hLicense.dispose();
            }
        } finally {
            hIDGenPath.dispose();
        }
    }

    /**
     * Deactivates with an ID the caller supplies instead of one generated here; the license
     * wrapper is outermost, so it is disposed last.
     */
    public static void deactivateOnlineWithID(String license, String deactivationID) throws IOException {
        NStringWrapper hLicense = new NStringWrapper(license);
        try {
            NStringWrapper hDeactivationID = new NStringWrapper(deactivationID);
            try {
                NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseDeactivateOnlineWithIdN(hLicense.getHandle(), hDeactivationID.getHandle()))));
            } finally {
                hDeactivationID.dispose();
            }
        } finally {
            hLicense.dispose();
        }
    }

    /**
     * Private, so the class, which has only static members, cannot be instantiated from outside.
     */
    private NLicense() {
    }

    /**
     * Each native declaration returns an int status code that its caller checks; outputs come back
     * through the by-reference arguments.
     */
    private static native int NLicenseTypeOf(HNObjectByReference rhValue);

    private static native int NLicenseObtainN(HNString address, HNString port, HNString products, BooleanByReference available);

    private static native int NLicenseObtainComponentsN(HNString address, HNString port, HNString components, BooleanByReference available);

    private static native int NLicenseReleaseN(HNString products);

    private static native int NLicenseReleaseComponentsN(HNString components);

    private static native int NLicenseAddN(HNString license);

    private static native int NLicenseGetLicenseInfoOnlineN(HNString license, HNObjectByReference rhValue);

    private static native int NLicenseGetObtainedLicenseInfoN(HNString product, HNObjectByReference rhValue);

    private static native int NLicenseGetObtainedLicenseInfoForComponentN(HNString component, HNObjectByReference rhValue);

    private static native int NLicenseIsComponentActivatedN(HNString name, BooleanByReference value);

    private static native int NLicenseGenerateIdN(HNString idGenPath, HNString serialNumber, HNStringByReference rhValue);

    private static native int NLicenseGenerateDeactivationIdN(HNString idGenPath, HNString productName, HNStringByReference rhValue);

    private static native int NLicenseGenerateDeactivationIdForLicenseN(HNString idGenPath, HNString license, HNStringByReference rhValue);

    private static native int NLicenseActivateOnlineN(HNString id, HNStringByReference rhValue);

    private static native int NLicenseDeactivateOnlineN(HNString idGenPath, HNString license);

    private static native int NLicenseDeactivateOnlineWithIdN(HNString license, HNString deactivationId);
}
