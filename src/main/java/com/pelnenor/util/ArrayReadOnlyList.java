package com.pelnenor.util;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Fixed, read-only list over an array, used to hand the items of a change notification to
 * listeners. The array is not copied, and every change method throws
 * UnsupportedOperationException.
 */
final class ArrayReadOnlyList<E> extends AbstractList<E> implements RandomAccess {

	private final E[] items;

	public ArrayReadOnlyList(E[] items) {
		if (items == null) {
			throw new NullPointerException("items");
		}
		this.items = items;
	}

	@Override
	public E get(int index) {
		return items[index];
	}

	@Override
	public int size() {
		return items.length;
	}

}
