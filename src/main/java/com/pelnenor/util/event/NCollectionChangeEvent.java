package com.pelnenor.util.event;

import com.pelnenor.util.NCollectionChangedAction;

import java.util.EventObject;
import java.util.List;

/**
 * Describes one change of a collection: the action, the new items with the index of the first of
 * them and the old items with the index of the first of them. Either list is null when the action
 * carries no such items.
 */
public class NCollectionChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final NCollectionChangedAction action;
	private final int newIndex;
	private final List<?> newItems;
	private final int oldIndex;
	private final List<?> oldItems;

	/**
	 * EventObject throws IllegalArgumentException for a null source.
	 */
	public NCollectionChangeEvent(Object source, NCollectionChangedAction action, int newIndex, List<?> newItems, int oldIndex, List<?> oldItems) {
		super(source);
		this.action = action;
		this.newIndex = newIndex;
		this.newItems = newItems;
		this.oldIndex = oldIndex;
		this.oldItems = oldItems;
	}

	public NCollectionChangedAction getAction() {
		return action;
	}

	public int getNewIndex() {
		return newIndex;
	}

	public List<?> getNewItems() {
		return newItems;
	}

	public int getOldIndex() {
		return oldIndex;
	}

	public List<?> getOldItems() {
		return oldItems;
	}

}
