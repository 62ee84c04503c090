/*
 * Base for native collections whose items are native objects passed by handle. It declares the
 * native entry points for get, set, add and remove by handle and for fetching all handles at once.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class NAbstractObjectCollection<E> extends com.pelnenor.util.NSimpleCollection<E> {

	protected NAbstractObjectCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}

	@Override
	protected boolean supportsAddWithOutIndex() {
		// Additions are meant to use the index-reporting native path, so the plain add below is
		// not supported and throws if reached.
		return true;
	}

	protected abstract int getAllOutNative(HNObject hObject, PointerByReference rarhValues, IntByReference rValueCount);

	protected abstract int getNative(HNObject hObject, int index, HNObjectByReference rhValue);

	protected abstract int setNative(HNObject hObject, int index, HNObject hNObject);

	protected abstract int addWithOutIndexNative(HNObject hObject, HNObject hNObject, IntByReference rIndex);

	protected abstract int addNative(HNObject hObject, int index, HNObject hNObject);

	protected abstract int removeWithOutIndexNative(HNObject hObject, HNObject hNObject, IntByReference rIndex);

	@Override
	protected void addPlainInternal(E value) {
		throw new UnsupportedOperationException();
	}

}
