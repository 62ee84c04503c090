/*
 * Decodes a stretch-mode reply in little-endian order. After the 12-byte header, a 16-bit value
 * selects the mode. toString prints the error description when the code is set, or else the mode's
 * text.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseStretchMode {
	byte messageType;
	byte command;
	byte sequence;
	int length;
	int errors;
	NXTSensorConstants.SensorStretchMode stretchMode;
	
	public int getErrors() {
		return errors;
	}
	
	public NXTSensorConstants.SensorStretchMode getStretchMode() {
		return stretchMode;
	}
	
	@Override
	public String toString() {
		if (errors != 0) {
			return "Error: " + NXTSensorManager.getErrorDescription(errors);
		} else {
			return "Stretch mode: " + stretchMode.getDescription();
		}
	}
	
	public NXTResponseStretchMode(byte[] rawResponse) {
		if (rawResponse != null) {
			ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
			responseBuf.order(ByteOrder.LITTLE_ENDIAN);
			messageType = responseBuf.get();
			command = responseBuf.get();
			sequence = responseBuf.get();
			responseBuf.get();
			length = responseBuf.getInt();
			errors = responseBuf.getInt();
			// Only 0 maps to the original mode; any other value, such as 1 or 0x0100, maps to the
			// alternative.
			stretchMode = responseBuf.getShort() == 0x00 ? NXTSensorConstants.SensorStretchMode.IMS_ORIG : NXTSensorConstants.SensorStretchMode.IMS_ALT;
		}
	}
}
