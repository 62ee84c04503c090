/*
 * Decodes an acknowledgement in little-endian order. After the 12-byte header comes a 32-bit
 * sensor status. Unless the error code is set, toString cuts that status to its low byte before
 * asking the manager for a description.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseGeneralAck {
	byte messageType;
	byte command;
	byte sequence;
	int length;
	int errors;
	int sensorStatus;
	
	public int getErrors() {
		return errors;
	}
	
	public int getSensorStatus() {
		return sensorStatus;
	}
	
	@Override
	public String toString() {
		if (errors != 0) {
			return "Error: " + NXTSensorManager.getErrorDescription(errors);
		} else {
			return "Command succeeded\nSensor status: " + NXTSensorManager.getSensorStatusDescription((byte) sensorStatus); 
		}
	}
	
	public NXTResponseGeneralAck(byte[] rawResponse) {
		if (rawResponse != null) {
			ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
			responseBuf.order(ByteOrder.LITTLE_ENDIAN);
			messageType = responseBuf.get();
			command = responseBuf.get();
			sequence = responseBuf.get();
			responseBuf.get();
			length = responseBuf.getInt();
			errors = responseBuf.getInt();
			// The full 32-bit status is kept here; only toString narrows it to a byte.
			sensorStatus = responseBuf.getInt();
		}
	}
}
