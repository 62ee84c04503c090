/*
 * Decodes one sensor data chunk in little-endian order. It reads the 12-byte header, a more-data
 * flag padded to four bytes, 32-bit row and column values, a scan-direction byte and then the
 * payload. The payload size is taken from the length field, so each chunk can carry a different
 * amount.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseSensorData {
	byte messageType;
	byte command;
	byte sequence;
	int length;
	int errors;
	byte moreData;
	int row;
	int column;
	byte scanDir;
	byte[] data;
	
	public int getErrors() {
		return errors;
	}
	
	/**
	 * Only a flag of exactly 1 gives true; 0 or any other value gives false.
	 */
	public boolean getMoreData() {
		return (moreData == 1 ? true : false);
	}
	
	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
	
	public byte getScanDir() {
		return scanDir;
	}
	
	public byte[] getData() {
		return data;
	}
	
	@Override
	public String toString() {
		if (errors != 0) {
			return "Error: " + NXTSensorManager.getErrorDescription(errors);
		} else {		
			return "More data coming: " + (moreData == 1 ? "YES" : "NO") + "\n" + 
					"Row: " + row + "\n" + 
					"Column: " + column + "\n" + 
					"Scan Direction: " + (scanDir == NXTSensorConstants.SCAN_DIR_ROW ? "ROW" : "COLUMN");
		}
	}
	
	public NXTResponseSensorData(byte[] rawResponse) {
		if (rawResponse != null) {
			ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
			responseBuf.order(ByteOrder.LITTLE_ENDIAN);
			messageType = responseBuf.get();
			command = responseBuf.get();
			sequence = responseBuf.get();
			responseBuf.get();
			length = responseBuf.getInt();
			errors = responseBuf.getInt();
			moreData = responseBuf.get();
			responseBuf.get();
			responseBuf.get();
			responseBuf.get();
			row = responseBuf.getInt();
			column = responseBuf.getInt();
			scanDir = responseBuf.get();
			// The position is 25 here (12 header + 4 flag + 8 row/column + 1 direction). With a
			// length of 1000 the payload is 1000 - 25 - 3 = 972 bytes. The same expression still
			// holds for the read, because allocating the array does not move the position.
			data = new byte[length - responseBuf.position()- 3];
			responseBuf.get(data, 0, length - responseBuf.position() - 3);
		}
	}
}
