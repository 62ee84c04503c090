/*
 * Base for read-only collection views whose items live in a native collection reached through the
 * owner's handle. Subclasses supply the native hooks for the count, bulk copy and change
 * registration, and flags that say which of these they support. toArray takes the fastest path a
 * subclass enables and otherwise falls back to the parent class. Each listener registration packs
 * the owner, a target transform, an item converter and the Java listener into a native callback
 * handle. One of two shared static callbacks then unpacks that parameter when native code fires,
 * and turns the event into a collection change event or a "Count" property change.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.util.List;

public abstract class NSimpleReadOnlyCollection<E> extends NAbstractReadOnlyCollection<E> {

	interface NCollectionChangedCallback extends NCallback {

		/**
		 * Receives the change action code, the index, item pointer and item count for both new and
		 * old items, and the packed parameter built at registration.
		 */
		int invoke(HNObject hCollection, int action, int newIndex, Pointer newItemsPtr, int newItemCount, int oldIndex, Pointer oldItemsPtr, int oldItemCount, Pointer parameter);

	}

	interface ItemsToArray {

		/**
		 * Turns a native array of count items at arHItem into Java objects; subclasses supply it
		 * through getItemsToList, and it travels as the callback parameter.
		 */
		Object[] convert(Pointer arHItem, int count);

	}

	static final NCollectionChangedCallback collectionChangedCallback = new NCollectionChangedCallback() {

		public int invoke(HNObject hCollection, int action, int newIndex, Pointer newItemsPtr, int newItemCount, int oldIndex, Pointer oldItemsPtr, int oldItemCount, Pointer parameter) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam)NTypes.getObjectFromPointer(parameter);
				List<?> newItems = null;
				// A null or zero pointer means no new items, so newItems stays null in the event.
				if (newItemsPtr != null && Pointer.nativeValue(newItemsPtr) != 0) {
					newItems = new ArrayReadOnlyList<Object>(((ItemsToArray)p.getParam()).convert(newItemsPtr, newItemCount));
				}
				List<?> oldItems = null;
				if (oldItemsPtr != null) {
					// When old and new items sit at the same address, the already converted new
					// list is reused rather than converting the array twice; a zero old pointer at
					// a different address leaves oldItems null.
					if (newItemsPtr == null || Pointer.nativeValue(oldItemsPtr) != Pointer.nativeValue(newItemsPtr)) {
						if (Pointer.nativeValue(oldItemsPtr) != 0) {
							oldItems = new ArrayReadOnlyList<Object>(((ItemsToArray)p.getParam()).convert(oldItemsPtr, oldItemCount));
						}
					} else {
						oldItems = newItems;
					}
				}
				NCollectionChangeListener listener = (NCollectionChangeListener)p.getListener();
				Object owner = p.getTarget(hCollection, NObject.class);
				NCollectionChangedAction changedAction = NCollectionChangedAction.get(action);
				listener.collectionChanged(new NCollectionChangeEvent(owner, changedAction, newIndex, newItems, oldIndex, oldItems));
				// Returns 0 on success; any Throwable is recorded through setLastError and its
				// code is returned, so no exception propagates into native code.
				return 0;
			} catch (Throwable e) {
				return NResult.setLastError(e);
			}
		}

	};

	static final NCollectionChangedCallback collectionChangedToCountChangedCallback = new NCollectionChangedCallback() {

		public int invoke(HNObject hCollection, int action, int newIndex, Pointer newItemsPtr, int newItemCount, int oldIndex, Pointer oldItemsPtr, int oldItemCount, Pointer parameter) {
			try {
				// Replace and move leave the item count unchanged, so they raise no event; every
				// other action fires "Count" with null old and new values.
				if (action != NCollectionChangedAction.REPLACE.getValue() && action != NCollectionChangedAction.MOVE.getValue()) {
					NTypes.CallbackParam p = (NTypes.CallbackParam)NTypes.getObjectFromPointer(parameter);

					PropertyChangeListener listener = (PropertyChangeListener)p.getListener();
					Object owner = p.getTarget(hCollection, NObject.class);

					listener.propertyChange(new PropertyChangeEvent(owner, "Count", null, null));
				}
				return 0;
			} catch (Throwable e) {
				return NResult.setLastError(e);
			}
		}

	};

	/**
	 * Component type used to allocate typed arrays in toArray().
	 */
	protected final Class<E> cls;

	/**
	 * A subclass overrides this to true when getAllInternal can fill a caller's array.
	 */
	protected boolean supportsGetAll() {
		return false;
	}

	protected boolean supportsGetAllOut() {
		return false;
	}

	protected NSimpleReadOnlyCollection(Class<E> cls, NObject owner) {
		super(owner);
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		this.cls = cls;
	}

	protected boolean supportsCollectionChanged() {
		return false;
	}

	protected abstract NTypes.TargetTransform getObjectToCollection();

	protected abstract ItemsToArray getItemsToList();

	protected abstract int sizeNative(HNObject hCollection, IntByReference rhCount);

	protected abstract int getAllInternal(E[] kvp);

	protected abstract E[] getAllOutInternal();

	protected abstract int addCollectionChangedNative(HNObject hCollection, HNCallback callback);

	protected abstract int removeCollectionChangedNative(HNObject hCollection, HNCallback callback);

	@Override
	public final int size() {
		IntByReference rCount = new IntByReference();
		// The native call writes the count into rCount; a failing result code is passed to
		// NResult.check before the value is read.
		NResult.check(sizeNative(NObject.toHandle(owner), rCount));
		return rCount.getValue();
	}

	@Override
	public final Object[] toArray() {
		// The paths are tried in order: a native-allocated array, then copying into an array of
		// exactly size() elements of type cls, then the parent class.
		if (supportsGetAllOut()) {
			return getAllOutInternal();
		}
		if (supportsGetAll()) {
			return toArray((Object[])Array.newInstance(cls, size()));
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
		// size() is read once; a new array of the same runtime component type is created only when
		// the given one is too short.
		if (array.length < count) {
			array = (T[])Array.newInstance(array.getClass().getComponentType(), count);
		}

		int n = 0;
		// getAllInternal is skipped for an empty collection; it returns n, the number of slots
		// written, and every slot from n to the end is nulled. Example: length 5, count 3, n 3
		// leaves slots 3 and 4 null.
		if (count > 0) {
			n = getAllInternal((E[])(Object[])array);
		}
		for (int i = n; i < array.length; i++) {
			array[i] = null;
		}
		return array;
	}

	public final void addCollectionChangeListener(NCollectionChangeListener l) {
		if (!supportsCollectionChanged()) {
			return;
		}

		// The local callback handle is freed in the finally whether or not the native registration
		// succeeds.
		HNCallback hNativeCallback = NTypes.createCallback(collectionChangedCallback, owner, getObjectToCollection(), getItemsToList(), l);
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

		// Removal builds a new callback from the same owner, transform, converter and listener,
		// because no handle is stored at registration.
		HNCallback hNativeCallback = NTypes.createCallback(collectionChangedCallback, owner, getObjectToCollection(), getItemsToList(), l);
		try {
			NResult.check(removeCollectionChangedNative(NObject.toHandle(owner), hNativeCallback));
		} finally {
			NTypes.free(hNativeCallback);
		}
	}

	public final void addPropertyChangeListener(PropertyChangeListener l) {
		if (!supportsCollectionChanged()) {
			return;
		}

		// No item converter is passed because the count callback never reads the item arrays.
		HNCallback hNativeCallback = NTypes.createCallback(collectionChangedToCountChangedCallback, owner, getObjectToCollection(), null, l);
		try {
			NResult.check(addCollectionChangedNative(NObject.toHandle(owner), hNativeCallback));
		} finally {
			NTypes.free(hNativeCallback);
		}
	}

	public final void removePropertyChangeListener(PropertyChangeListener l) {
		if (!supportsCollectionChanged()) {
			return;
		}

		// Built from the same pieces as in addPropertyChangeListener, with a null converter, since
		// no handle is stored at registration.
		HNCallback hNativeCallback = NTypes.createCallback(collectionChangedToCountChangedCallback, owner, getObjectToCollection(), null, l);
		try {
			NResult.check(removeCollectionChangedNative(NObject.toHandle(owner), hNativeCallback));
		} finally {
			NTypes.free(hNativeCallback);
		}
	}

}
