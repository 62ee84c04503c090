/*
 * Wraps the native handle of one stored user and reads its id, enrollment template and two images
 * through native calls on that handle. Instances come only from the factory registered in the
 * static block, since the constructor is private. Each getter checks the native result first, then
 * wraps the returned handle, releasing it through unref if wrapping throws.
 */
package com.pelnenor.biometrics.ffv;

import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * FFV user which allows retrieval of its template and image.
 * 
 * @see NFFV
 */
public final class NFFVUser extends NObject {

	static {
		// Registers the native methods and a type entry whose factory builds users with
		// claimHandle set to false.
		Native.register(NFFVUser.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NffvUserTypeOf(rhValue);
			}

		}, NFFVUser.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFFVUser(handle, false);
			}
		});
	}
	
	/**
	 * Returns the native type of this class.
	 *
	 * @return The native type.
	 * @see NType
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NffvUserTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// success becomes true only after wrapping returns, so the finally block unrefs the handle
		// exactly when fromHandle threw.
		boolean success = false;
		try {
			NType type = com.pelnenor.lang.NObject.fromHandle(hValue, true, true, NType.class);
			success = true;
			return type;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Private, so wrappers are made only through the registered factory. claimHandle is passed to
	 * NObject unchanged.
	 */
	private NFFVUser(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets template of enrollment result.
	 *
	 * @return Template of enrollment result.
	 */
	public NFRecord getRecord() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NffvUserGetRecord(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			// Passes false as the third argument to fromHandle, where the image getters pass true.
			// The record handle is still released if wrapping fails.
			NFRecord record = com.pelnenor.lang.NObject.fromHandle(hValue, true, false, NFRecord.class);
			success = true;
			return record;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Gets the original image captured during enrollment.
	 *
	 * @return Original image captured during enrollment.
	 */
	public NImage getOriginalImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NffvUserGetOriginalImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NImage image = com.pelnenor.lang.NObject.fromHandle(hValue, true, true, NImage.class);
			success = true;
			return image;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}


	/**
	 * Gets the image captured during enrollment.
	 *
	 * @return Image captured during enrollment.
	 */
	public NImage getImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NffvUserGetImageEx(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NImage image = com.pelnenor.lang.NObject.fromHandle(hValue, true, true, NImage.class);
			success = true;
			return image;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Gets user unique ID.
	 *
	 * @return Unique user ID.
	 */
	public int getId() {
		IntByReference rValue = new IntByReference();
		// The id is fetched from the native user object on each call rather than cached in a
		// field.
		NResult.check(NffvUserGetId(getHandle(), rValue));
		return rValue.getValue();
	}

	private native static int NffvUserGetId(HNObject user, IntByReference rValue);

	private native static int NffvUserGetImageEx(HNObject user, HNObjectByReference rhValue);

	private native static int NffvUserGetOriginalImage(HNObject user, HNObjectByReference rhValue);

	private native static int NffvUserGetRecord(HNObject user, HNObjectByReference rhValue);

	private native static int NffvUserTypeOf(HNObjectByReference rhValue);

}
