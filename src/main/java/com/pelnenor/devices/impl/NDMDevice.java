/*
 * Keeps a process-wide table from native pointers to device objects, so a pointer handed back by
 * native code can be turned into its Java device. Each constructor gets a pointer from
 * NTypes.getPointerForObject and registers itself under it. dispose removes the entry and frees
 * the pointer.
 */
package com.pelnenor.devices.impl;

import com.pelnenor.lang.NAbstractDisposable;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

import java.util.Hashtable;

public abstract class NDMDevice extends NAbstractDisposable {

	 public static <T extends NDMDevice> T fromHandle(Pointer handle, Class<T> cls) {
		 if (cls == null)
			 throw new NullPointerException("cls");
		 if (handle == Pointer.NULL)
			 return null;
		 // An unregistered handle maps to null, and cast(null) returns null; a registered object
		 // of another class makes cast throw ClassCastException.
		 return cls.cast(objectMap.get(handle));
	 }

	 private final static Hashtable<Pointer, Object> objectMap = new Hashtable<Pointer, Object>();

	 private Pointer handle;

	 protected NDMDevice() {
		 handle = NTypes.getPointerForObject(this);
		 objectMap.put(handle, this);
	 }

	@Override
	protected void dispose(boolean disposing) {
		// The guard stops a repeated dispose from removing or freeing the same handle twice.
		if (!isDisposed()) {
			objectMap.remove(handle);
			NTypes.freeObjectPointer(handle);
			handle = null;
		}
	}

	public Pointer getHandle() {
		check();
		return handle;
	}

}
