/*
 * Decodes a touch-information reply in little-endian order. After the 12-byte header comes a
 * 16-bit scaled touch delta, which toString prints unless an error code is set.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseTouchInfo {
	byte messageType;
	byte command;
	byte sequence;
	int length;
	int errors;
	int scaledTouchDelta;
	
	public int getErrors() {
		return errors;
	}
	
	public int getScaledTouchDelta() {
		return scaledTouchDelta;
	}
	
	@Override
	public String toString() {
		if (errors != 0) {
			return "Error: " + NXTSensorManager.getErrorDescription(errors);
		} else {
			return "Scaled Touch Delta: " + scaledTouchDelta; 
		}
	}
	
	public NXTResponseTouchInfo(byte[] rawResponse) {
		if (rawResponse != null) {
			ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
			responseBuf.order(ByteOrder.LITTLE_ENDIAN);
			messageType = responseBuf.get();
			command = responseBuf.get();
			sequence = responseBuf.get();
			responseBuf.get();
			length = responseBuf.getInt();
			errors = responseBuf.getInt();
			// Masking reads the 16 bits unsigned, so a raw 0xFFFF gives 65535 instead of -1.
			scaledTouchDelta = ((int) responseBuf.getShort()) & 0xffff;
		}
	}
}
