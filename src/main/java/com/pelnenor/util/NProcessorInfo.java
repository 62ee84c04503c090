/*
 * Queries the native library for facts about the host processor: vendor name and code, family,
 * model and stepping numbers, model name and a set of instruction-set feature flags. The class
 * holds only static members and has a private constructor; its static initializer binds the native
 * methods and registers the class and NProcessorVendor with NTypeMap, so both happen on first use
 * of the class. Every getter follows one shape: allocate an out-parameter holder, make one native
 * call, pass its result code to NResult.check, then read the holder. Nothing is stored between
 * calls, so each call goes back to native code.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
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
import com.sun.jna.ptr.IntByReference;

public final class NProcessorInfo {

	static {
		Native.register(NProcessorInfo.class, NCore.NATIVE_LIBRARY);

		// The anonymous callback lets the type map ask for this class's native type through
		// NProcessorInfoTypeOf; NProcessorVendor is registered in the same call.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NProcessorInfoTypeOf(rhValue);
			}
		}, NProcessorInfo.class, NProcessorVendor.class);
	}

	private NProcessorInfo() {

	}

	/**
	 * Fetches the native type handle and wraps it as an NType; the handle is released here only if
	 * wrapping throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NProcessorInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			success = true;
			return value;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	public static String getVendorName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NProcessorInfoGetVendorNameN(rhValue));
		try {
			// The native string handle is freed in the finally block after conversion, so it is
			// released even if toString throws, and the returned Java String no longer depends on
			// it.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public static NProcessorVendor getVendor() {
		IntByReference rValue = new IntByReference();
		NResult.check(NProcessorInfoGetVendor(rValue));
		// The raw vendor code is translated through NProcessorVendor.get.
		return NProcessorVendor.get(rValue.getValue());
	}

	public static ModelInfo getModelInfo() {
		IntByReference rFamily = new IntByReference();
		IntByReference rModel = new IntByReference();
		IntByReference rStepping = new IntByReference();
		// One native call fills all three numbers, so they come from a single query rather than
		// three separate ones.
		NResult.check(NProcessorInfoGetModelInfo(rFamily, rModel, rStepping));
		return new ModelInfo(rFamily.getValue(), rModel.getValue(), rStepping.getValue());
	}

	public static String getModelName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NProcessorInfoGetModelNameN(rhValue));
		try {
			// Same convert-then-free handling as getVendorName.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Each feature check returns the boolean that native code writes into rValue, and the result
	 * code is handed to NResult.check before rValue is read.
	 */
	public static boolean isMMXSupported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsMmxSupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean is3DNowSupported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIs3DNowSupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isSSESupported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsSseSupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isSSE2Supported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsSse2SupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isSSE3Supported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsSse3SupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isSSSE3Supported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsSsse3SupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isLZCNTSupported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsLZCntSupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isPOPCNTSupported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsPopCntSupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isSSE41Supported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsSse41SupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isSSE42Supported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsSse42SupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isSSE4aSupported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsSse4aSupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isSSE5Supported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NProcessorInfoIsSse5SupportedEx(rValue));
		return rValue.getValue();
	}

	public static boolean isNeonSupported() {
		BooleanByReference rValue = new BooleanByReference();
		// This check calls a native function without the Ex suffix the other feature checks use,
		// with the same signature.
		NResult.check(NProcessorInfoIsNeonSupported(rValue));
		return rValue.getValue();
	}

	/**
	 * These are bound by Native.register in the static initializer; each returns a result code
	 * that callers pass to NResult.check, and the values come back through the by-reference
	 * arguments.
	 */
	private static native int NProcessorInfoTypeOf(HNObjectByReference rhValue);

	private static native int NProcessorInfoGetVendorNameN(HNStringByReference rhValue);

	private static native int NProcessorInfoGetVendor(IntByReference rValue);

	private static native int NProcessorInfoGetModelInfo(IntByReference rFamily, IntByReference rModel, IntByReference rStepping);

	private static native int NProcessorInfoGetModelNameN(HNStringByReference rhValue);

	private static native int NProcessorInfoIsMmxSupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIs3DNowSupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsSseSupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsSse2SupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsSse3SupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsSsse3SupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsLZCntSupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsPopCntSupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsSse41SupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsSse42SupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsSse4aSupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsSse5SupportedEx(BooleanByReference rValue);

	private static native int NProcessorInfoIsNeonSupported(BooleanByReference rValue);

	/**
	 * Holds the three numbers from getModelInfo; only the enclosing class can create it, and it
	 * exposes getters but no setters.
	 */
	public static final class ModelInfo {
		private int family;
		private int model;
		private int stepping;

		private ModelInfo(int family, int model, int stepping) {
			this.family = family;
			this.model = model;
			this.stepping = stepping;
		}

		public int getFamily() {
			return this.family;
		}

		public int getModel() {
			return this.model;
		}

		public int getStepping() {
			return this.stepping;
		}
	}
}
