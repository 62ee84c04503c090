/*
 * Narrower subtype of the sensor exception, so callers can catch it on its own or as the base
 * type.
 */
package com.jalvarel.fingerprint.NXTSensor;

public class NXTResponseException extends NXTException {

	private static final long serialVersionUID = -3755484616053167338L;

	public NXTResponseException() {
		super();
	}
	
	public NXTResponseException(String message) {
		super(message);
	}
}
