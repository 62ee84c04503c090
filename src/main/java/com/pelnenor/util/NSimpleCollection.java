/*
 * Backs a changeable list with a native collection. size() asks native code for the count on every
 * call, and toArray uses native bulk reads when a subclass enables them. Listener registration
 * wraps the listener in a native callback built from the shared collectionChangedCallback. Each
 * supports method returns false by default, so without overrides toArray falls back to
 * AbstractList and the listener methods do nothing.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.sun.jna.ptr.IntByReference;

import java.lang.reflect.Array;

/**
 * Changeable view of a native collection owned by owner: the changeable counterpart of
 * NSimpleReadOnlyCollection, with the same bulk reads and change notifications, which subclasses
 * opt into through the supports methods.
 */
public abstract class NSimpleCollection<E> extends NAbstractCollection<E> {

	/**
	 * Component type, used to create an array of the right runtime type in toArray().
	 */
	protected final Class<E> cls;

	protected NSimpleCollection(Class<E> cls, NObject owner) {
		super(owner);
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		this.cls = cls;
	}

	protected boolean supportsGetAll() {
		return false;
	}

	protected boolean supportsGetAllOut() {
		return false;
	}

	protected boolean supportsCollectionChanged() {
		return false;
	}

	protected abstract NTypes.TargetTransform getObjectToCollection();

	protected abstract NSimpleReadOnlyCollection.ItemsToArray getItemsToList();

	protected abstract int sizeNative(HNObject hCollection, IntByReference rhCount);

	protected abstract int getAllInternal(E[] array);

	protected abstract E[] getAllOutInternal();

	protected abstract int addCollectionChangedNative(HNObject hCollection, HNCallback callback);

	protected abstract int removeCollectionChangedNative(HNObject hCollection, HNCallback callback);

	@Override
	public final int size() {
		IntByReference rCount = new IntByReference();
		NResult.check(sizeNative(NObject.toHandle(owner), rCount));
		return rCount.getValue();
	}

	@Override
	public final Object[] toArray() {
		// getAllOut is tried first because it returns an array that the subclass builds itself.
		if (supportsGetAllOut()) {
			return getAllOutInternal();
		}
		if (supportsGetAll()) {
			// An array of cls sized to the current count is passed on, so toArray(T[]) fills it
			// with one native call.
			return toArray((Object[]) Array.newInstance(cls, size()));
		}
		return super.toArray();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T> T[] toArray(T[] array) {
		if (!supportsGetAll() && !supportsGetAllOut()) {
			return super.toArray(array);
		}

		final int count = size();
		// A too-small array is replaced by a new one of the same component type, as
		// Collection.toArray requires.
		if (array.length < count) {
			array = (T[]) Array.newInstance(array.getClass().getComponentType(), count);
		}

		int n = 0;
		// When the collection is empty, the native call is skipped and n stays 0.
		if (count > 0) {
			n = getAllInternal((E[]) (Object[]) array);
		}
		// Nulls every slot after the n items written: count 3 into a length-5 array leaves slots 3
		// and 4 null.
		for (int i = n; i < array.length; i++) {
			array[i] = null;
		}
		return array;
	}

	public final void addCollectionChangeListener(NCollectionChangeListener l) {
		// Listeners are ignored when the subclass reports no change notifications.
		if (!supportsCollectionChanged()) {
			return;
		}

		HNCallback hNativeCallback = NTypes.createCallback(NSimpleReadOnlyCollection.collectionChangedCallback, owner, getObjectToCollection(), getItemsToList(), l);
		try {
			NResult.check(addCollectionChangedNative(NObject.toHandle(owner), hNativeCallback));
		} finally {
			NTypes.free(hNativeCallback);
		}
	}

	public final void removeCollectionChangeListener(NCollectionChangeListener l) {
		if (!supportsCollectionChanged()) {
			return;
		}

		// Built from the same callback, owner, transform and listener as in add, so the native
		// side finds the registration.
		HNCallback hNativeCallback = NTypes.createCallback(NSimpleReadOnlyCollection.collectionChangedCallback, owner, getObjectToCollection(), getItemsToList(), l);
		try {
			NResult.check(removeCollectionChangedNative(NObject.toHandle(owner), hNativeCallback));
		} finally {
			NTypes.free(hNativeCallback);
		}
	}

}
