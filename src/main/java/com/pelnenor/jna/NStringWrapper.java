package com.pelnenor.jna;

import com.pelnenor.lang.NAbstractDisposable;
import com.pelnenor.lang.NTypes;

/**
 * A Java string copied into a native string for the time of a native call. A null string gives the
 * null handle. The native string is freed on dispose.
 */
public final class NStringWrapper extends NAbstractDisposable {

	private HNString handle;

	public NStringWrapper(String value) {
		this.handle = NTypes.toNativeString(value);
	}

	public HNString getHandle() {
		check();
		return handle;
	}

	@Override
	protected void dispose(boolean disposing) {
		HNString h = handle;
		handle = null;
		if (!HNString.NULL.equals(h)) {
			NTypes.free(h);
		}
	}
}
