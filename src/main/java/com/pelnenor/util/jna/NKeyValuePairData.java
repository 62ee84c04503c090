/*
 * Maps a native key/value pair, two pointer-sized handle slots, to and from a Java map entry.
 * Reading wraps each slot's handle as an NValue, converts both to plain Java objects and disposes
 * the wrappers. Writing turns the entry's key and value into temporary NValue objects and lets the
 * native create call fill this structure. Disposing content passes the structure to the native
 * dispose function.
 */
package com.pelnenor.util.jna;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NValue;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.AbstractMap.SimpleEntry;
import java.util.Map.Entry;

public final class NKeyValuePairData extends NStructure<Entry<Object, Object>> {

	static {
		Native.register(NKeyValuePairData.class, NCore.NATIVE_LIBRARY);
	}

	public NKeyValuePairData() {
		// Key handle sits at offset 0 and value handle at offset Pointer.SIZE, so on a 64-bit JVM
		// the structure is 16 bytes.
		super(Pointer.SIZE + Pointer.SIZE);
	}

	private static native int NKeyValuePairCreate(HNObject hKey, HNObject hValue, NKeyValuePairData pData);

	public static void dispose(Pointer pValue) {
		NResult.check(NKeyValuePairDispose(pValue));
	}

	private static native int NKeyValuePairDispose(Pointer pValue);

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected Entry<Object, Object> doGetObject() {
		NValue key = NObject.fromHandle(new HNObject(getPointer(0)), false, false, NValue.class);
		try {
			NValue value = NObject.fromHandle(new HNObject(getPointer(Pointer.SIZE)), false, false, NValue.class);
			// The nested finally blocks dispose the value wrapper, then the key wrapper, even when
			// conversion throws.
			try {
				return new SimpleEntry<Object, Object>(NValue.toObject(key), NValue.toObject(value));
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			if (key != null) {
				key.dispose();
			}
		}
	}

	@Override
	protected void doSetObject(Entry<Object, Object> value) {
		NValue key = NValue.fromObject(value.getKey());
		try {
			NValue val = NValue.fromObject(value.getValue());
			try {
				// Both temporary wrappers are disposed after this call whether the native result
				// check passes or throws.
				NResult.check(NKeyValuePairCreate(NObject.toHandle(key), NObject.toHandle(val), this));
			} finally {
				val.dispose();
			}
		} finally {
			key.dispose();
		}
	}

}
