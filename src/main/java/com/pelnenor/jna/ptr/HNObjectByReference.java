/*
 * Wraps one pointer-sized native slot that native code can fill with an object handle, as
 * NAttribute.nativeTypeOf does.
 */
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.HNObject;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByReference;

public final class HNObjectByReference extends ByReference {

	public HNObjectByReference() {
		this(null);
	}

	public HNObjectByReference(HNObject value) {
		super(Native.POINTER_SIZE);
		setValue(value);
	}

	public final void setValue(HNObject value) {
		// Storing null writes a null pointer rather than failing.
		getPointer().setPointer(0, value == null ? null : value.getPointer());
	}

	public final HNObject getValue() {
		return new HNObject(getPointer().getPointer(0));
	}
}
