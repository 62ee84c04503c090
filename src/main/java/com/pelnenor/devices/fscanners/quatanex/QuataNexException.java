package com.pelnenor.devices.fscanners.quatanex;

public class QuataNexException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private String mMessage;

	/*package*/ QuataNexException(String cause) {
		mMessage = cause;
	}

	@Override
	public String getMessage() {
		// Example: cause "X" gives "QuataNex error occured X".
		return String.format("QuataNex error occured %s", mMessage);
	}
}
