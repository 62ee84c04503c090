/*
 * Checked base exception for sensor errors, with or without a message.
 */
package com.jalvarel.fingerprint.NXTSensor;

public class NXTException extends Exception {

	private static final long serialVersionUID = -6275484941738227988L;
	
	public NXTException() {
		super();
	}
	
	public NXTException(String message) {
		super(message);
	}
}
