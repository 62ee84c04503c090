/*
 * Read-only base for native collections of handle-based objects. Subclasses provide native calls
 * to fetch one item's handle by index and all item handles at once as a pointer plus a count.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class NAbstractObjectReadOnlyCollection<E> extends com.pelnenor.util.NSimpleReadOnlyCollection<E> {

	protected NAbstractObjectReadOnlyCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}

	protected abstract int getAllOutNative(HNObject hObject, PointerByReference rarhValues, IntByReference rValueCount);

	protected abstract int getNative(HNObject hObject, int index, HNObjectByReference rhValue);

}
