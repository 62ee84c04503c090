package com.pelnenor.sound;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Describes number of sound channels.
 */
public enum NSoundType implements NEnum {

	/** Undefined sound type. */
	UNDEFINED(0),
	/** Mono sound. */
	MONO(1),
	/** Stereo sound. */
	STEREO(2);

	/**
	 * Built from the constants, which an enum initializes before this field; get(int) resolves
	 * native integers here.
	 */
	private static final Map<Integer, NSoundType> lookup = NTypes.getEnumMap(NSoundType.class);

	private static native int NSoundTypeTypeOf(HNObjectByReference rhValue);

	private static native boolean NSoundTypeIsValid(int value);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// If wrapping the handle throws, the catch releases it before rethrowing so the native
			// reference is not leaked.
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		// The created object now owns the handle.
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	private int value;

	NSoundType(int value) {
		this.value = value;
	}

	public static NSoundType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	static {
		// Binds the natives on first use of the enum, so isValid and nativeTypeOf can call them.
		Native.register(NSoundType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) { return NSoundTypeTypeOf(rhValue); }
		}, NSoundType.class);
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Checks whether currently selected item is valid.
	 * @return <b>true</b> if currently selected item is valid; otherwise, <b>false</b>.
	 */
	public boolean isValid() {
		// Validity is decided by the native library, not by membership in this enum.
		return NSoundTypeIsValid(value);
	}
}
