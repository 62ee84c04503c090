/*
 * An event object that carries nothing beyond the source passed to its constructor.
 */
package com.pelnenor.event;

import java.util.EventObject;

public class ChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ChangeEvent(Object source) {
		super(source);
	}

}
