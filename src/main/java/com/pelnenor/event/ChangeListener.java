package com.pelnenor.event;

import java.util.EventListener;

/**
 * Receives a ChangeEvent whenever the state of its source changes.
 */
public interface ChangeListener extends EventListener {

	void stateChanged(ChangeEvent e);

}
