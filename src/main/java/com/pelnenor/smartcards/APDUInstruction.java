/*
 * Exposes ISO 7816 APDU instruction byte values as constants, plus static helpers that pass an
 * instruction to a native library through JNA direct mapping. Each native call returns a result
 * code that NResult.check turns into an exception on failure, and outputs come back through
 * by-reference holders. The Java side checks that an instruction fits in 0..255 before narrowing
 * it to a byte, because the cast alone would wrap: 256 would become 0. Native handles and strings
 * obtained along the way are released in finally or catch blocks, so an exception does not leave
 * them referenced.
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

/**
 * Represents an APDU instruction.
 */
public final class APDUInstruction {

	/**
	 * Each *_BER_TLV constant is its base instruction plus one, for example VERIFY 0x20 and
	 * VERIFY_BER_TLV 0x21, so the two forms differ only in the lowest bit.
	 */
	public static final int DEACTIVATE_RECORD = 0x06;
	public static final int ACTIVATE_RECORD = 0x08;
	public static final int ERASE_RECORD = 0x0C;
	public static final int ERASE_BINARY = 0x0E;
	public static final int ERASE_BINARY_BER_TLV = 0x0F;
	public static final int PERFORM_SCQL_OPERATION = 0x10;
	public static final int PERFORM_TRANSACTION_OPERATION = 0x12;
	public static final int PERFORM_USER_OPERATION = 0x14;
	public static final int VERIFY = 0x20;
	public static final int VERIFY_BER_TLV = 0x21;
	public static final int MANAGE_SECURITY_ENVIRONMENT = 0x22;
	public static final int CHANGE_REFERENCE_DATA = 0x24;
	public static final int CHANGE_REFERENCE_DATA_BER_TLV = 0x25;
	public static final int DISABLE_VERIFICATION_REQUIREMENT = 0x26;
	public static final int ENABLE_VERIFICATION_REQUIREMENT = 0x28;
	public static final int PERFORM_SECURITY_OPERATION = 0x2A;
	public static final int PERFORM_SECURITY_OPERATION_BER_TLV = 0x2B;
	public static final int RESET_RETRY_COUNTER = 0x2C;
	public static final int RESET_RETRY_COUNTER_BER_TLV = 0x2D;
	public static final int PERFORM_BIOMETRIC_OPERATION = 0x2E;
	public static final int PERFORM_BIOMETRIC_OPERATION_BER_TLV = 0x2F;
	public static final int COMPARE = 0x33;
	public static final int GET_ATTRIBUTE = 0x34;
	public static final int GET_ATTRIBUTE_BER_TLV = 0x35;
	public static final int APPLICATION_MANAGEMENT_REQUEST = 0x40;
	public static final int APPLICATION_MANAGEMENT_REQUEST_BER_TLV = 0x41;
	public static final int ACTIVATEFILE = 0x44;
	public static final int GENERATE_ASYMMETRIC_KEY_PAIR = 0x46;
	public static final int GENERATE_ASYMMETRIC_KEY_PAIR_BER_TLV = 0x47;
	public static final int MANAGE_CHANNEL = 0x70;
	public static final int EXTERNAL_AUTHENTICATE = 0x82;
	public static final int GET_CHALLENGE = 0x84;
	public static final int GENERAL_AUTHENTICATE = 0x86;
	public static final int GENERAL_AUTHENTICATE_BER_TLV = 0x87;
	public static final int INTERNAL_AUTHENTICATE = 0x88;
	public static final int ENVELOPE = 0xC2;
	public static final int ENVELOPE_BER_TLV = 0xC3;
	public static final int GET_RESPONSE = 0xC0;
	public static final int GET_DATA = 0xCA;
	public static final int GET_DATA_BER_TLV = 0xCB;
	public static final int GET_NEXT_DATA = 0xCC;
	public static final int GET_NEXT_DATA_BER_TLV = 0xCD;
	public static final int MANAGE_DATA = 0xCF;
	public static final int DELETE_FILE = 0xE4;
	public static final int TERMINATE_DF = 0xE6;
	public static final int TERMINATE_EF = 0xE8;
	public static final int LOAD_APPLICATION = 0xEA;
	public static final int LOAD_APPLICATION_BER_TLV = 0xEB;
	public static final int DEACTIVATE_FILE = 0x04;
	public static final int REMOVE_APPLICATION = 0xEC;
	public static final int REMOVE_APPLICATION_BER_TLV = 0xED;
	public static final int TERMINATE_CARD_USAGE = 0xFE;
	public static final int READ_BINARY = 0xB0;
	public static final int READ_BINARY_BER_TLV = 0xB1;
	public static final int READ_RECORD = 0xB2;
	public static final int READ_RECORD_BER_TLV = 0xB3;
	public static final int SEARCH_BINARY = 0xA0;
	public static final int SEARCH_BINARY_BER_TLV = 0xA1;
	public static final int SEARCH_RECORD = 0xA2;
	public static final int SELECT = 0xA4;
	public static final int SELECT_DATA = 0xA5;
	public static final int UPDATE_BINARY = 0xD6;
	public static final int UPDATE_BINARY_BER_TLV = 0xD7;
	public static final int WRITE_BINARY = 0xD0;
	public static final int WRITE_BINARY_BER_TLV = 0xD1;
	public static final int WRITE_RECORD = 0xD2;
	public static final int UPDATE_RECORD = 0xDC;
	public static final int UPDATE_RECORD_BER_TLV = 0xDD;
	public static final int PUT_DATA = 0xDA;
	public static final int PUT_DATA_BER_TLV = 0xDB;
	public static final int PUT_NEXT_DATA = 0xD8;
	public static final int PUT_NEXT_DATA_BER_TLV = 0xD9;
	public static final int UPDATE_DATA = 0xDE;
	public static final int UPDATE_DATA_BER_TLV = 0xDF;
	public static final int CREATE_FILE = 0xE0;
	public static final int APPEND_RECORD = 0xE2;
	public static final int DELETE_DATA = 0xEE;

	/**
	 * Gets type of this class.
	 * @return Type of this class.
	 */
	public static NType nativeTypeOf() {
		// The native side writes a new object handle into this holder, and that handle is then
		// wrapped as an NType.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ApduInstructionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// If wrapping fails, the handle is released before rethrowing so the native reference
			// is not leaked.
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	/**
	 * Determines whether APDU instruction is valid.
	 * @param instruction An APDU instruction.
	 * @return <b>true</b> if instruction is valid; otherwise, <b>false</b>.
	 */
	public static boolean isValid(int instruction) {
		// Out-of-range input returns false rather than throwing, unlike isDataBERTLVEncoded and
		// toString, which reject the same input with IllegalArgumentException.
		if ((instruction < 0) || (instruction > 255)) {
			return false;
		}
		// The cast is lossless here: after the range check, 0xA4 becomes byte -92 but keeps the
		// same bit pattern.
		return ApduInstructionIsValid((byte) instruction);
	}

	/**
	 * Determines whether specified APDU instruction encodes data in BER-TLV format.
	 * @param instruction An APDU instruction.
	 * @return <b>true</b> if instruction encodes data in BER-TLV format; otherwise, <b>false</b>.
	 */
	public static boolean isDataBERTLVEncoded(int instruction) {
		if ((instruction < 0) || (instruction > 255)) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduInstructionIsDataBerTlvEncoded((byte) instruction);
	}

	/**
	 * Creates a string that represents an APDU instruction.
	 * @param instruction An APDU instruction.
	 * @return A string that represents an APDU instruction.
	 */
	public String toString(int instruction) {
		// Passes a null format, which is wrapped by NStringWrapper like any other format string.
		return toString(instruction, null);
	}

	/**
	 * Creates a string that represents an APDU instruction.
	 * @param instruction An APDU instruction.
	 * @param format A format.
	 * @return A string that represents an APDU instruction.
	 */
	public String toString(int instruction, String format) {
		// Same 0..255 guard as isDataBERTLVEncoded, so for example -1 or 0x100 throws before any
		// native resource is allocated.
		if ((instruction < 0) || (instruction > 255)) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		// The wrapper holds a native copy of the format, which the outer finally disposes after
		// the call whether or not it succeeded.
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			// On success the native side fills rhValue with a newly allocated string handle that
			// this method must free.
			NResult.check(ApduInstructionToStringN((byte) instruction, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				// Freed even when conversion throws, because the Java String returned by
				// NTypes.toString no longer needs the native string.
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	/**
	 * Each of these native methods is bound by name to a function in the library registered below,
	 * and the int results are status codes for NResult.check.
	 */
	private native static int ApduInstructionTypeOf(HNObjectByReference rhValue);

	private native static boolean ApduInstructionIsValid(byte instruction);

	private native static boolean ApduInstructionIsDataBerTlvEncoded(byte instruction);

	private native static int ApduInstructionToStringN(byte instruction, HNString format, HNStringByReference rhValue);

	static {
		// Runs once when the class loads, so the native methods are bound before any static helper
		// can call them; without registration those calls would fail with an unsatisfied link.
		Native.register(APDUInstruction.class, NMedia.NATIVE_LIBRARY);
	}
}
