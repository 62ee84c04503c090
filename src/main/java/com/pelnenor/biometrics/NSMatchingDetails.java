package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Contains information about the results of matching of two Voice templates.
 *
 * This class is derived from NXMatchingDetails class.
 */
public final class NSMatchingDetails extends NXMatchingDetails {

	static {
		// Runs once, on first class initialization, and must precede any call to
		// NSMatchingDetailsTypeOf or any wrapping of native handles.
		Native.register(NSMatchingDetails.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSMatchingDetailsTypeOf(rhValue);
			}

		}, NSMatchingDetails.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// This factory is the only way to obtain an instance, since the sole constructor
				// is private. Native handles are wrapped without claiming them.
				return new NSMatchingDetails(handle, false);
			}

		});
	}

	//==================================================
	// Natives
	//==================================================

	private static native int NSMatchingDetailsTypeOf(HNObjectByReference rhValue);

	//==================================================
	// Methods
	//==================================================

	/**
	 * Retrieves native type which encapsulates this type.
	 *
	 * @return Native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSMatchingDetailsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// If wrapping fails, the reference is released before the exception propagates.
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		// The handle is now owned by the returned object.
		hValue = null;
		unref(hValue);
		return value;
	}

	//==================================================
	// Constructors
	//==================================================

	private NSMatchingDetails(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
