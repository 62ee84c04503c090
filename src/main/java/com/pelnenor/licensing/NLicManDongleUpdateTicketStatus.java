/*
 * Maps the native ticket status codes to enum constants. The lookup map decodes integers read from
 * native code, as NLicManDongleUpdateTicketInfo.getStatus does. The static block binds the type-of
 * function and registers the enum with NTypeMap.addEnum.
 */
package com.pelnenor.licensing;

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

public enum NLicManDongleUpdateTicketStatus implements NEnum {
	/**
	 * The constructor arguments are the native codes, so changing them would break decoding of
	 * values returned by the library.
	 */
	ENABLED(0),
	DISABLED(1),
	USED(2),
	RETURNED(3);

	/**
	 * Built once at class initialization and keyed by integer code.
	 */
	private static final Map<Integer, NLicManDongleUpdateTicketStatus> lookup = NTypes.getEnumMap(NLicManDongleUpdateTicketStatus.class);
	private int value;

	/**
	 * Gets the native type of this class.
	 * 
	 * @return Native type of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManDongleUpdateTicketStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NLicManDongleUpdateTicketStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Decodes a native code through lookup; for example, a status of 3 yields RETURNED.
	 */
	public static NLicManDongleUpdateTicketStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private static native int NLicManDongleUpdateTicketStatusTypeOf(HNObjectByReference rhValue);

	static {
		// Must run before NLicManDongleUpdateTicketStatusTypeOf is called, which static
		// initialization guarantees.
		Native.register(NLicManDongleUpdateTicketStatus.class, NLicensing.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicManDongleUpdateTicketStatusTypeOf(rhValue);
			}
		}, NLicManDongleUpdateTicketStatus.class);
	}
}
