/*
 * Maps a native name/string pair, two pointer-sized string handle slots, to and from a Java entry
 * of two strings. Reading converts each slot's string handle to a Java String. Writing wraps the
 * key and value text in temporary native string wrappers, lets the native create call fill this
 * structure, then disposes both wrappers. Disposing content passes the structure to the native
 * dispose function.
 */
package com.pelnenor.util.jna;

import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.AbstractMap.SimpleEntry;
import java.util.Map.Entry;

public final class NNameStringPairData extends NStructure<Entry<String, String>> {

	static {
		Native.register(NNameStringPairData.class, NCore.NATIVE_LIBRARY);
	}

	public NNameStringPairData() {
		super(Pointer.SIZE + Pointer.SIZE);
	}

	private static native int NNameStringPairCreateN(HNString hName, HNString hValue, NNameStringPairData pData);

	public static void dispose(Pointer pValue) {
		NResult.check(NNameStringPairDispose(pValue));
	}

	private static native int NNameStringPairDispose(Pointer pValue);

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected Entry<String, String> doGetObject() {
		// Name is read from offset 0 and value from offset Pointer.SIZE.
		return new SimpleEntry<String, String>(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(Entry<String, String> value) {
		Object key = value.getKey();
		Object val = value.getValue();
		// A null key or value becomes a null wrapper text rather than the string "null"; other
		// objects go through toString.
		NStringWrapper hName = new NStringWrapper(key == null ? null : key.toString());
		try {
			NStringWrapper hValue = new NStringWrapper(val == null ? null : val.toString());
			try {
				NResult.check(NNameStringPairCreateN(hName.getHandle(), hValue.getHandle(), this));
			} finally {
				// The value wrapper is released before the name wrapper, in reverse order of
				// creation.
				hValue.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
