/*
 * Decodes a CRC reply in little-endian order. It reads the 12-byte header (type, command and
 * sequence bytes, one skipped byte, length, error code) and then two 32-bit CRC values. toString
 * prints the error description when the code is non-zero, or else both CRCs in hex.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseCRCInfo {
	byte messageType;
	byte command;
	byte sequence;
	int length;
	int errors;
	long crcComputed; //32bits
	long crcEncoded; //32bits
	
	public int getErrors() {
		return errors;
	}
	
	public long getCrcComputed() {
		return crcComputed;
	}

	public long getCrcEncoded() {
		return crcEncoded;
	}
	
	@Override
	public String toString() {
		if (errors != 0) {
			return "Error: " + NXTSensorManager.getErrorDescription(errors);
		} else {			
			return "CRC Computed: " + Long.toHexString(crcComputed) + "\nCRC Encoded: " + Long.toHexString(crcEncoded);
		}
	}
	
	public NXTResponseCRCInfo(byte[] rawResponse) {
		if (rawResponse != null) {
			ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
			responseBuf.order(ByteOrder.LITTLE_ENDIAN);
			messageType = responseBuf.get();
			command = responseBuf.get();
			sequence = responseBuf.get();
			responseBuf.get();
			length = responseBuf.getInt();
			errors = responseBuf.getInt();
			// Masking with 0xffffffffL keeps each CRC unsigned, so a raw int of -1 becomes
			// 4294967295 (ffffffff) rather than a negative long.
			crcComputed = (((long) responseBuf.getInt()) & 0xffffffffL);
			crcEncoded = (((long) responseBuf.getInt()) & 0xffffffffL);
		}
	}	
}
