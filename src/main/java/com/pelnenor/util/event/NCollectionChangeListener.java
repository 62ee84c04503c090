package com.pelnenor.util.event;

import java.util.EventListener;

/**
 * Receives an NCollectionChangeEvent each time items are added to, removed from, replaced in or
 * moved within a native collection, or the collection is reset.
 */
public interface NCollectionChangeListener extends EventListener {

	void collectionChanged(NCollectionChangeEvent event);

}
