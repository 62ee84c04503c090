package com.pelnenor.util;

import com.pelnenor.lang.NObject;

import java.util.AbstractList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * List view of items held by a native owner. The view stores nothing itself: every read goes
 * through getInternal. Iterators fail fast on getModCount, which subclasses may take from another
 * collection or from the owner, and make their changes through this list's own methods.
 */
public abstract class NAbstractReadOnlyCollection<E> extends AbstractList<E> {

	protected final NObject owner;

	protected NAbstractReadOnlyCollection(NObject owner) {
		if (owner == null) {
			throw new NullPointerException("owner");
		}
		this.owner = owner;
	}

	protected abstract E getInternal(int index);

	/**
	 * Called after each successful change made through this view.
	 */
	protected void touch() {
		modCount++;
	}

	protected int getModCount() {
		return modCount;
	}

	public final NObject getOwner() {
		return owner;
	}

	@Override
	public final E get(int index) {
		return getInternal(index);
	}

	/**
	 * Goes through indexOf, so subclasses that compare items in native code are used here too.
	 */
	@Override
	public boolean contains(Object o) {
		return indexOf(o) != -1;
	}

	@Override
	public final Iterator<E> iterator() {
		return new Itr(0);
	}

	@Override
	public final ListIterator<E> listIterator(int index) {
		if (index < 0 || index > size()) {
			throw new IndexOutOfBoundsException("Index: " + index);
		}
		return new Itr(index);
	}

	/**
	 * Declared here so that subclasses which are also a Set (the key and entry views of the
	 * dictionaries) do not inherit two unrelated defaults for it.
	 */
	@Override
	public Spliterator<E> spliterator() {
		return Spliterators.spliterator(this, Spliterator.ORDERED);
	}

	/**
	 * Reads items through get(int). remove, set and add go to the outer methods, which throw
	 * UnsupportedOperationException unless a subclass supports the change.
	 */
	private final class Itr implements ListIterator<E> {

		private int cursor;
		private int lastRet = -1;
		private int expectedModCount = getModCount();

		Itr(int index) {
			this.cursor = index;
		}

		private void checkForComodification() {
			if (getModCount() != expectedModCount) {
				throw new ConcurrentModificationException();
			}
		}

		@Override
		public boolean hasNext() {
			return cursor < size();
		}

		@Override
		public E next() {
			checkForComodification();
			if (cursor >= size()) {
				throw new NoSuchElementException();
			}
			E value = get(cursor);
			lastRet = cursor++;
			return value;
		}

		@Override
		public boolean hasPrevious() {
			return cursor != 0;
		}

		@Override
		public E previous() {
			checkForComodification();
			if (cursor == 0) {
				throw new NoSuchElementException();
			}
			E value = get(cursor - 1);
			// Walking backward, the item just returned sits at the new cursor.
			lastRet = --cursor;
			return value;
		}

		@Override
		public int nextIndex() {
			return cursor;
		}

		@Override
		public int previousIndex() {
			return cursor - 1;
		}

		@Override
		public void remove() {
			if (lastRet == -1) {
				throw new IllegalStateException();
			}
			checkForComodification();
			NAbstractReadOnlyCollection.this.remove(lastRet);
			// After next() the cursor moves back by one; after previous() it stays.
			if (lastRet < cursor) {
				cursor--;
			}
			lastRet = -1;
			expectedModCount = getModCount();
		}

		@Override
		public void set(E e) {
			if (lastRet == -1) {
				throw new IllegalStateException();
			}
			checkForComodification();
			NAbstractReadOnlyCollection.this.set(lastRet, e);
			expectedModCount = getModCount();
		}

		@Override
		public void add(E e) {
			checkForComodification();
			NAbstractReadOnlyCollection.this.add(cursor++, e);
			// A set() or remove() straight after add() throws IllegalStateException.
			lastRet = -1;
			expectedModCount = getModCount();
		}
	}

}
