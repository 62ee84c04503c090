/*
 * Decodes an authentication reply in little-endian order. It reads a header (type, command and
 * sequence bytes, one skipped byte, a 32-bit length and a 32-bit error code) and then eight
 * response bytes. toString shows the error description when the code is non-zero, or else those
 * bytes.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class NXTResponseAuth {
	byte messageType;
	byte command;
	byte sequence;
	int length;
	int errors;
	byte[] authResponse;
	
	public int getErrors() {
		return errors;
	}
	
	public byte[] getAuthResponse() {
		return authResponse;
	}
	
	@Override
	public String toString() {
		if (errors != 0) {
			return "Error: " + NXTSensorManager.getErrorDescription(errors);
		} else {
			return "Auth response: " + Arrays.toString(authResponse);
		}
	}
	
	public NXTResponseAuth(byte[] rawResponse) {
		if (rawResponse != null) {
			ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
			responseBuf.order(ByteOrder.LITTLE_ENDIAN);
			messageType = responseBuf.get();
			command = responseBuf.get();
			sequence = responseBuf.get();
			// Skips one header byte so the length field is read from offset 4.
			responseBuf.get();
			length = responseBuf.getInt();
			errors = responseBuf.getInt();
			authResponse = new byte[8];
			responseBuf.get(authResponse,0,8);
		}
		
	}
}
