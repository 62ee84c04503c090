package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFDoubleCoreData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

/**
 * Represents coordinates of a double core.
 */
@SuppressWarnings("unused")
public final class NFDoubleCore {

	static {
		// Binds the private native methods below to the biometrics library, so the type callback
		// and nativeTypeOf can call NFDoubleCoreTypeOf.
		Native.register(NFDoubleCore.class, NBiometrics.NATIVE_LIBRARY);
		// Links NFDoubleCore and its native structure NFDoubleCoreData to the type that
		// NFDoubleCoreTypeOf reports.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NFDoubleCoreTypeOf(rhValue);
			}
		}, NFDoubleCore.class, NFDoubleCoreData.class);
	}

	// ===========================================================
	// Public static methods
	// ===========================================================

	/**
	 * Returns type of this native type.
	 * <p>
	 * @return Type of this native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference ptr = new HNObjectByReference();
		// check runs before ptr is read, so the handle is only used after a successful native
		// call.
		NResult.check(NFDoubleCoreTypeOf(ptr));
		HNObject hResult = ptr.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hResult, true, true, NType.class);
		} catch (Throwable e) {
			// If wrapping the handle fails, it is released before rethrowing so it is not left
			// referenced.
			NObject.unref(hResult);
			throw e;
		}
		hResult = null;
		NObject.unref(hResult);
		return value;
	}

	// ===========================================================
	// Public fields
	// ===========================================================

	/**
	 * The x-coordinate of the double core.
	 */
	public short x;

	/**
	 * The y-coordinate of the double core.
	 */
	public short y;

	// ===========================================================
	// Public constructors
	// ===========================================================

	/**
	 * Creates a double core with zero coordinates.
	 */
	public NFDoubleCore() {
		// The casts are required because int literals do not narrow to short in a constructor
		// call.
		this((short)0, (short)0);
	}

	/**
	 * Creates new double core with specified coordinates.
	 * @param x the x-coordinate of the double core.
	 * @param y the y-coordinate of the double core.
	 */
	public NFDoubleCore(short x, short y) {
		this.x = x;
		this.y = y;
	}

	// ===========================================================
	// Public override methods
	// ===========================================================

	@Override
	public String toString() {
		// Passes a null format through to the native formatter.
		return toString(null);
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public final String toString(String format) {
		// The nested finally blocks free the native string, then the structure, then the format,
		// even when a call throws.
		NStringWrapper nativeFormat = new NStringWrapper(format);
		try {
			NFDoubleCoreData nativeData = new NFDoubleCoreData();
			try {
				// Attaches this double core to the native structure that is passed to the call.
				nativeData.setObject(this);
				HNStringByReference ptr = new HNStringByReference();
				NResult.check(NFDoubleCoreToStringN(nativeData, nativeFormat.getHandle(), ptr));
				HNString hResult = ptr.getValue();
				try {
					return NTypes.toString(hResult);
				} finally {
					// Runs after conversion and also when conversion throws, so the native string
					// is always freed.
					NTypes.free(hResult);
				}
			} finally {
				nativeData.dispose();
			}
		} finally {
			nativeFormat.dispose();
		}
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	/** return type: HResult */
	private static native int NFDoubleCoreToStringN(NFDoubleCoreData nativeData, HNString format, HNStringByReference str);
	/** return type: HResult */
	private static native int NFDoubleCoreTypeOf(HNObjectByReference rhValue); // returns [out] HType

	// ===========================================================

}
