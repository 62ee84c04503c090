package com.pelnenor.lang;

import com.pelnenor.jna.NCallback;

/**
 * Registration of a listener interface: the native callback that calls listeners of it.
 */
final class NCallbackTypeReg extends NTypeReg {

	private final NCallback callback;

	NCallbackTypeReg(NCore.NativeTypeOf typeOf, Class<?> cls, NCallback callback) {
		super(typeOf, cls);
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		this.callback = callback;
	}

	public NCallback getCallback() {
		return callback;
	}
}
