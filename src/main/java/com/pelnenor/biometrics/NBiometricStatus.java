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

import java.util.Map;

/**
 * Status of a biometric operation (capture, extraction, matching) or of a biometric object.
 * <p>
 * Only the constants the tree names are declared. The tree gives none of their native values:
 * they are chosen plainly here, NONE at 0 and the others numbered in order.
 */
public enum NBiometricStatus implements NEnum {

	/**
	 * No status yet.
	 */
	NONE(0),
	/**
	 * The operation succeeded.
	 */
	OK(1),
	/**
	 * The operation was canceled.
	 */
	CANCELED(2),
	/**
	 * The device failed to capture.
	 */
	CAPTURE_ERROR(3),
	/**
	 * No biometric object was found in the sample.
	 */
	OBJECT_NOT_FOUND(4),
	/**
	 * An expected object (for example a finger at a position) is missing.
	 */
	OBJECT_MISSING(5),
	/**
	 * Fewer objects were found than were asked for.
	 */
	TOO_FEW_OBJECTS(6),
	/**
	 * More objects were found than were asked for.
	 */
	TOO_MANY_OBJECTS(7),
	/**
	 * The object was found but is of too low quality.
	 */
	BAD_OBJECT(8),
	/**
	 * The sample was judged to come from a fake object.
	 */
	SPOOF_DETECTED(9);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(NBiometricStatus.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricStatusTypeOf(rhValue);
			}
		}, NBiometricStatus.class);
	}

	/**
	 * Maps each native value to its constant; built after the constants, so get sees them all.
	 */
	private static final Map<Integer, NBiometricStatus> lookup = NTypes.getEnumMap(NBiometricStatus.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static NBiometricStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NBiometricStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Whether the status ends a capture. The statuses a device sets on a frame while capture goes
	 * on (no status yet, no object, too few or too many objects, a bad object) are not final; the
	 * others (success, cancel, capture error, spoof, missing object) are. Decided from the
	 * constants alone.
	 */
	public boolean isFinal() {
		switch (this) {
		case NONE:
		case OBJECT_NOT_FOUND:
		case TOO_FEW_OBJECTS:
		case TOO_MANY_OBJECTS:
		case BAD_OBJECT:
			return false;
		default:
			return true;
		}
	}

	private static native int NBiometricStatusTypeOf(HNObjectByReference rhValue);

}
