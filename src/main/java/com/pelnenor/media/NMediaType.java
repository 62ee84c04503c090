/*
 * Represents the audio and video media kinds as bit flags, 1 and 2, that combine into the int
 * masks native calls take and return. getSet decodes such a mask into an EnumSet, and the two
 * isValid methods ask native code whether a single value or a set is valid. The static block binds
 * the native methods and registers the enum type.
 */
package com.pelnenor.media;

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

public enum NMediaType implements NEnum {

	AUDIO(0x00000001),
	VIDEO(0x00000002);

	private static final Map<Integer, NMediaType> lookup = NTypes.getEnumMap(NMediaType.class);

	static {
		Native.register(NMediaType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaTypeTypeOf(rhValue);
			}
		}, NMediaType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NMediaType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Adds each constant whose bits are all present in value, then compares the recombined set
	 * value with the input so that a bit covered by no constant raises IllegalArgumentException.
	 * For 3 both AUDIO and VIDEO are added; for 0 and for 4 the set stays empty, and for 4 the
	 * mismatch triggers the exception.
	 */
	public static EnumSet<NMediaType> getSet(int value) {
		EnumSet<NMediaType> values = EnumSet.noneOf(NMediaType.class);
		for (Map.Entry<Integer, NMediaType> entry : lookup.entrySet()) {
			if ((entry.getKey() & value) == entry.getKey()) {
				values.add(entry.getValue());
			}
		}
		if (value != NTypes.getValue(values)) {
			throw new IllegalArgumentException("value contains unknown bit");
		}
		return values;
	}

	private int value;

	private NMediaType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Checks that current mediaType is valid.
	 *
	 * @return <code>true</code> if mediaType is valid, otherwise <code>false</code>.
	 */
	public boolean isValid() {
		// Checks the single flag value in native code rather than against the Java constants.
		return NMediaTypeIsValidSingle(value);
	}

	private static native boolean NMediaTypeIsValidSingle(int mediaType);

	/**
	 * Checks that set of media type is valid (all flags are defined).
	 *
	 * @param value an enum set of media types.
	 * @return <code>true</code> if all elements of mediaType are valid, otherwise <code>false</code>.
	 */
	public static boolean isValid(EnumSet<NMediaType> value) {
		// The set is flattened to one mask with NTypes.getValue before the native check.
		return NMediaTypeIsValid(NTypes.getValue(value));
	}

	private static native boolean NMediaTypeIsValid(int mediaTypes);

	private static native int NMediaTypeTypeOf(HNObjectByReference rhValue);
}
