/*
 * Maps a native pair of a string name and an object value to and from a Java entry. The name slot
 * at offset 0 holds a string handle and the value slot at offset Pointer.SIZE holds an object
 * handle. Reading converts the name directly and wraps the value as an NValue, converts it to a
 * Java object, then disposes the wrapper. Writing builds a temporary string wrapper and NValue,
 * lets the native create call fill this structure, and disposes both afterwards.
 */
package com.pelnenor.util.jna;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.AbstractMap.SimpleEntry;
import java.util.Map.Entry;

public final class NNameValuePairData extends NStructure<Entry<String, Object>> {

	static {
		Native.register(NNameValuePairData.class, NCore.NATIVE_LIBRARY);
	}

	public NNameValuePairData() {
		super(Pointer.SIZE + Pointer.SIZE);
	}

	private static native int NNameValuePairCreateN(HNString hName, HNObject hValue, NNameValuePairData pData);

	public static void dispose(Pointer pValue) {
		NResult.check(NNameValuePairDispose(pValue));
	}

	private static native int NNameValuePairDispose(Pointer pValue);

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected Entry<String, Object> doGetObject() {
		NValue value = NObject.fromHandle(new HNObject(getPointer(Pointer.SIZE)), false, false, NValue.class);
		try {
			// The wrapper is disposed in the finally block only after NValue.toObject has produced
			// the Java value.
			return new SimpleEntry<String, Object>(NTypes.toString(new HNString(getPointer(0))), NValue.toObject(value));
		} finally {
			if (value != null) {
				value.dispose();
			}
		}
	}

	@Override
	protected void doSetObject(Entry<String, Object> value) {
		Object key = value.getKey();
		// A null name is passed as null text; any other key object is converted with toString.
		NStringWrapper hName = new NStringWrapper(key == null ? null : key.toString());
		try {
			NValue val = NValue.fromObject(value.getValue());
			try {
				NResult.check(NNameValuePairCreateN(hName.getHandle(), NObject.toHandle(val), this));
			} finally {
				val.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
