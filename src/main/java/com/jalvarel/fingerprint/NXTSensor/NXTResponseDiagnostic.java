/*
 * Decodes a diagnostic reply in little-endian order. After the 12-byte header (type, command and
 * sequence bytes, one skipped byte, length, error code) come two parameter bytes. toString shows
 * the error description when the code is non-zero, or else both parameters.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseDiagnostic {
	byte messageType;
	byte command;
	byte sequence;
	int length;
	int errors;
	byte param1;
	byte param2;
	
	public int getErrors() {
		return errors;
	}
	
	public byte getParam1() {
		return param1;
	}

	public byte getParam2() {
		return param2;
	}

	@Override
	public String toString() {
		if (errors != 0) {
			return "Error: " + NXTSensorManager.getErrorDescription(errors);
		} else {		
			return "Parameter 1: " + param1 + "\n" + 
					"Parameter 2: " + param2;
		}
	}	

	public NXTResponseDiagnostic(byte[] rawResponse) {
		if (rawResponse != null) { 
			ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
			responseBuf.order(ByteOrder.LITTLE_ENDIAN);
			messageType = responseBuf.get();
			command = responseBuf.get();
			sequence = responseBuf.get();
			responseBuf.get();
			length = responseBuf.getInt();
			errors = responseBuf.getInt();
			// Both parameters stay signed, so a raw 0x80 is reported as -128.
			param1 = responseBuf.get();
			param2 = responseBuf.get();
		}
	}
}
