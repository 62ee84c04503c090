/*
 * Java front end to native functions that build, test and describe APDU class bytes. Each checking
 * method makes sure its int argument fits in 0..255, narrows it to a byte and calls a native
 * function bound by the static registration. Calls that can fail return a status code, which goes
 * to NResult.check, and hand their result back through a by-reference argument.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;

public final class APDUClass {
	static {
		// Binds the native methods declared below to NMedia.NATIVE_LIBRARY when the class is
		// initialized.
		Native.register(APDUClass.class, NMedia.NATIVE_LIBRARY);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ApduClassTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
			return value;
		} finally {
			// On success hValue is already null here, so the handle is released only if fromHandle
			// threw.
			NObject.unref(hValue);
		}
	}

	/**
	 * Packs the last-or-only flag, the secure-messaging code and the channel number into a class
	 * byte natively; secureMessaging must be non-null because its getValue is called.
	 */
	public static int getValue(boolean isLastOrTheOnly, APDUClassSecureMessaging secureMessaging, int channelNumber) {
		ByteByReference rValue = new ByteByReference();
		NResult.check(ApduClassCreate(isLastOrTheOnly, secureMessaging.getValue(), channelNumber, rValue));
		return rValue.getValue();
	}

	/**
	 * Unlike the other predicates, an out-of-range value yields false rather than an exception.
	 */
	public static boolean isValid(int value) {
		if (value < 0 || value > 255) {
			return false;
		}
		return ApduClassIsValid((byte) value);
	}

	/**
	 * The cast keeps the low eight bits, so 200 (0xC8) is passed as the byte -56 with the same bit
	 * pattern.
	 */
	public static boolean isInterindustry(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsInterindustry((byte) value);
	}

	public static boolean isProprietary(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsProprietary((byte) value);
	}

	public static boolean isInterindustryFirst(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsInterindustryFirst((byte) value);
	}

	public static boolean isInterindustryFurther(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsInterindustryFurther((byte) value);
	}

	public static boolean isInterindustryReserved(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsInterindustryReserved((byte) value);
	}

	public static boolean isLastOrTheOnly(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsLastOrTheOnly((byte) value);
	}

	public static APDUClassSecureMessaging getSecureMessaging(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		// The native int code is turned into a constant through the enum's lookup map.
		return APDUClassSecureMessaging.get(ApduClassGetSecureMessaging((byte) value));
	}

	public static int getChannelNumber(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassGetChannelNumber((byte) value);
	}

	public String toString(int value) {
		return toString(value, null);
	}

	/**
	 * A null format is wrapped like any other value; the wrapper is disposed in the outer finally,
	 * after the native string has been converted and freed.
	 */
	public String toString(int value, String format) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(ApduClassToStringN((byte) value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	/**
	 * ApduClassCreate, ApduClassToStringN and ApduClassTypeOf return status codes, while the
	 * remaining natives return their answer directly.
	 */
	private static native int ApduClassCreate(boolean isLastOrTheOnly, int secureMessagingValue, int channelNumber, ByteByReference rValue);

	private static native int ApduClassGetChannelNumber(byte value);

	private static native int ApduClassGetSecureMessaging(byte value);

	private static native boolean ApduClassIsInterindustry(byte value);

	private static native boolean ApduClassIsInterindustryFirst(byte value);

	private static native boolean ApduClassIsInterindustryFurther(byte value);

	private static native boolean ApduClassIsInterindustryReserved(byte value);

	private static native boolean ApduClassIsLastOrTheOnly(byte value);

	private static native boolean ApduClassIsProprietary(byte value);

	private static native boolean ApduClassIsValid(byte value);

	private static native int ApduClassToStringN(byte value, HNString format, HNStringByReference rhValue);

	private static native int ApduClassTypeOf(HNObjectByReference rhValue);

}
