/*
 * Mirrors the native licensing-service status values, from NOT_INSTALLED at 0 through PAUSED at 7,
 * converting between each constant and its native int with getValue and get. It is registered with
 * NTypeMap the same way as the license-type enum, and nativeTypeOf returns its native type
 * descriptor.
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

public enum NLicensingServiceStatus implements NEnum
{

	NOT_INSTALLED(0),
	STOPPED(1),
	START_PENDING(2),
	STOP_PENDING(3),
	RUNNING(4),
	CONTINUE_PENDING(5),
	PAUSE_PENDING(6),
	PAUSED(7),

	;

	/**
	 * This map is built after all eight constants exist, so a lookup by value covers every state.
	 */
	private static final Map<Integer, NLicensingServiceStatus> lookup = NTypes.getEnumMap(NLicensingServiceStatus.class);

	static
	{
		Native.register(NLicensingServiceStatus.class, NLicensing.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf()
		{

			@Override
			public int typeOf(HNObjectByReference rhValue)
			{
				return NLicensingServiceStatusTypeOf(rhValue);
			}
		}, NLicensingServiceStatus.class);
	}

	private static native int NLicensingServiceStatusTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf()
	{
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicensingServiceStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try
		{
			// Ownership passes to the NType on success; otherwise the finally block drops the
			// handle.
			NType result = NObject.fromHandle(hValue, true, true, NType.class);
			// The wrapper now owns the handle; it is released only on failure
			hValue = null;
			return result;
		}
		finally
		{
			NObject.unref(hValue);
		}
	}

	private int value;

	private NLicensingServiceStatus(int value)
	{
		// For example, RUNNING stores 4.
		this.value = value;
	}

	@Override
	public int getValue()
	{
		return value;
	}

	public static NLicensingServiceStatus get(int value)
	{
		// Turns a status int reported by the library into its constant through the lookup map.
		return NTypes.getEnum(value, lookup);
	}
}
