package com.pelnenor.biometrics;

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

import java.util.EnumSet;
import java.util.Map;

/**
 * Defines operations supported by biometric engine.
 */
public enum NBiometricOperation implements NEnum {

	/**
	 * Capture operation.
	 */
	CAPTURE(1 << 0),
	/**
	 * Face detection operation.
	 */
	DETECT(1 << 1),
	/**
	 * Face segments detection operation.
	 */
	DETECT_SEGMENTS(1 << 2),
	/**
	 * Segmentation operation.
	 */
	SEGMENT(1 << 3),
	/**
	 * Quality assessing operation.
	 */
	ASSESS_QUALITY(1 << 4),
	/**
	 * Template creation operation.
	 */
	CREATE_TEMPLATE(1 << 5),
	/**
	 * Add operation.
	 */
	ENROLL(1 << 6),
	/**
	 * Add with duplicate checking operation.
	 */
	ENROLL_WITH_DUPLICATE_CHECK(1 << 7),
	/**
	 * Update operation.
	 */
	UPDATE(1 << 8),
	/**
	 * Verify already extracted subject template.
	 */
	VERIFY_OFFLINE(1 << 9),
	/**
	 * Verify operation.
	 */
	VERIFY(1 << 10),
	/**
	 * Identify operation.
	 */
	IDENTIFY(1 << 11),
	/**
	 * Get subject from records storage operation.
	 */
	GET(1 << 12),
	/**
	 * Delete subject from records storage operation.
	 */
	DELETE(1 << 13),
	/**
	 * List subjects in records storage operation.
	 */
	LIST(1 << 14),
	/**
	 * Clear records storage operation.
	 */
	CLEAR(1 << 15),
	/**
	 * Get records count in records storage operation.
	 */
	GET_COUNT(1 << 16),
	/**
	 * List subject IDs in records storage operation.
	 */
	LIST_IDS(1 << 17),
	/**
	 * List galleries in records storage operation.
	 */
	LIST_GALLERIES(1 << 18),
	/**
	 * Check for matcher instances changes operation.
	 */
	CHECK_FOR_UPDATE(1 << 19);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NBiometricOperationsTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	private static final native int NBiometricOperationsTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(NBiometricOperation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricOperationsTypeOf(rhValue);
			}
		}, NBiometricOperation.class);
	}

	/**
	 * Each constant is a distinct bit, so a set maps to an OR of values, e.g. CAPTURE and DETECT
	 * give 1 | 2 = 3.
	 */
	private static final Map<Integer, NBiometricOperation> lookup = NTypes.getEnumMap(NBiometricOperation.class);

	public static NBiometricOperation get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<NBiometricOperation> getSet(int value) {
		// -1 has all 32 bits set and is returned as every operation; bits above CHECK_FOR_UPDATE
		// have no constant.
		if (value == -1) {
			return EnumSet.allOf(NBiometricOperation.class);
		} else {
			// Any other value is decoded bit by bit into the matching constants.
			return NTypes.getEnumSet(value, lookup, NBiometricOperation.class);
		}
	}

	private int value;

	/**
	 * value is set only here, so each constant keeps its declared bit.
	 */
	NBiometricOperation(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
