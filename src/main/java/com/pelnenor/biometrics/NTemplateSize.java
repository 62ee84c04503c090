/*
 * Maps template size codes to enum constants and links the enum to its native type. Each constant
 * carries an int code; the lookup map built from those codes lets get turn a code back into a
 * constant, and the static block binds the native method and registers the enum with the type map.
 */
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
 * NTemplateSize enumerates possible template sizes.
 */
public enum NTemplateSize implements NEnum {

	COMPACT(0x00),

	SMALL(0x40),

	MEDIUM(0x80),

	LARGE(0x100);

	/**
	 * Keyed by each constant's code, so 0x40 resolves to SMALL; get looks codes up here.
	 */
	private static final Map<Integer, NTemplateSize> lookup = NTypes.getEnumMap(NTemplateSize.class);

	/**
	 * Returns type of the unmanaged object unwrapper associated with this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateSizeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// If wrapping fails, the handle's reference is released before rethrowing.
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	public static NTemplateSize get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	static {
		// Must run before NTemplateSizeTypeOf is first called.
		Native.register(NTemplateSize.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTemplateSizeTypeOf(rhValue);
			}
		}, NTemplateSize.class);
	}

	private int value;

	private NTemplateSize(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private native static int NTemplateSizeTypeOf(HNObjectByReference rhValue);

}
