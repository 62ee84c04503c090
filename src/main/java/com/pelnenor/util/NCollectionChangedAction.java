package com.pelnenor.util;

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
 * Describes the action that caused a CollectionChanged eventArgs.
 */
public enum NCollectionChangedAction implements NEnum {

	/**
	 * An item was added to the collection.
	 */
	ADD(0),

	/**
	 * An item was removed from the collection.
	 */
	REMOVE(1),

	/**
	 * An item was replaced in the collection.
	 */
	REPLACE(2),

	/**
	 * An item was moved within the collection.
	 */
	MOVE(3),

	/**
	 * The content of the collection was cleared.
	 */
	RESET(4);

	private int value;
	private static final Map<Integer, NCollectionChangedAction> lookup;

	static {
		// Binds the native method declared below, so this must run before the type-of callback
		// registered next can call it.
		Native.register(NCollectionChangedAction.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NCollectionChangedActionTypeOf(rhValue);
			}
		}, NCollectionChangedAction.class);

		// Each constant is keyed by its native value, so get(int) maps a code from the native side
		// back to its constant. For example, 3 maps to MOVE.
		lookup = NTypes.getEnumMap(NCollectionChangedAction.class);
		for (NCollectionChangedAction value : EnumSet.allOf(NCollectionChangedAction.class)) {
			lookup.put(value.getValue(), value);
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionChangedActionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle passed to the returned object
			hValue = null;
			return value;
		} finally {
			// hValue is cleared once fromHandle returns, so only a handle that no returned object
			// took over reaches unref.
			NObject.unref(hValue);
		}
	}

	private NCollectionChangedAction(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NCollectionChangedAction get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private native static int NCollectionChangedActionTypeOf(HNObjectByReference rhValue);
}
