/*
 * Event carrying a captured still's stream, an identifier of any type and a property bag. All
 * three references are stored as passed, with no null checks, and each is returned by its own
 * getter.
 */
package com.pelnenor.devices.event;

import com.pelnenor.io.NStream;
import com.pelnenor.util.NPropertyBag;

import java.util.EventObject;

public final class NCameraStillCapturedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private NStream stream;
	private Object id;
	private NPropertyBag properties;

	public NCameraStillCapturedEvent(Object source, NStream stream, Object id, NPropertyBag properties) {
		super(source);
		this.stream = stream;
		this.id = id;
		this.properties = properties;
	}

	public NStream getStream() {
		return stream;
	}

	public Object getId() {
		return id;
	}

	public NPropertyBag getProperties() {
		return properties;
	}

}
