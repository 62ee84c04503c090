/*
 * Decodes a device-information reply in little-endian order into strings, two serial numbers and
 * firmware version parts. After the 12-byte header it reads these in order: a 20-byte
 * manufacturer, a 20-byte model, a 12-byte M0 serial, a 4-byte ASIC serial, three one-byte version
 * numbers and a 20-byte firmware string. The reads must stay in exactly this sequence, because
 * each one starts where the last one ended.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseDeviceInfo {

	byte messageType;
	byte command;
	byte sequence;
	int length;
	int errors;
	String manufacturer;
	String model;
	BigInteger serialNoM0;
	int serialNoASIC;
	short fwMajorVer;
	short fwMinorVer;
	short fwBuildVer;
	String firmwareVer;
	
	public int getErrors() {
		return errors;
	}
	
	public String getManufacturer() {
		return manufacturer;
	}
	
	public String getModel() {
		return model;
	}
	
	public BigInteger getSerialNoM0() {
		return serialNoM0;
	}
	
	/**
	 * Widens the stored int without sign, so a raw value of -2 is reported as 4294967294.
	 */
	public long getSerialNoASIC() {
		return ((long) serialNoASIC) & 0xffffffffL;
	}

	public short getFwMajorVer() {
		return fwMajorVer;
	}

	public short getFwMinorVer() {
		return fwMinorVer;
	}

	public short getFwBuildVer() {
		return fwBuildVer;
	}

	public String getFirmwareVer() {
		return firmwareVer;
	}

	@Override
	public String toString() {
		if (errors != 0) {
			return "Error: " + NXTSensorManager.getErrorDescription(errors);
		} else {				
			return "Manufacturer: " + manufacturer + "\n" +
					"Model: " + model + "\n" +
					"M0 Serial number: " + serialNoM0 + "\n" + 
					"ASIC Serial number: " + (((long) serialNoASIC) & 0xffffffffL) + "\n" +
					"FW version: " + fwMajorVer + "." + fwMinorVer + "." + fwBuildVer + " (" + firmwareVer + ")";
		}
	}
	
	public NXTResponseDeviceInfo(byte[] rawResponse) {
		if (rawResponse != null) {
			ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
			responseBuf.order(ByteOrder.LITTLE_ENDIAN);
			messageType = responseBuf.get();
			command = responseBuf.get();
			sequence = responseBuf.get();
			responseBuf.get();
			length = responseBuf.getInt();
			errors = responseBuf.getInt();
			// One 20-byte scratch array is refilled for every string field, and each new String
			// decodes all 20 bytes with the platform default charset. Any trailing fill bytes
			// therefore stay in the string.
			byte[] strBuf = new byte[20];
			responseBuf.get(strBuf,0,20);
			manufacturer = new String(strBuf);
			responseBuf.get(strBuf,0,20);
			model = new String(strBuf);
			// The three words are read little-endian but written into a fresh buffer in its
			// default big-endian order. They are then taken as one positive 96-bit number.
			ByteBuffer hexStrBuf = ByteBuffer.allocate(12);
			hexStrBuf.putInt(responseBuf.getInt());
			hexStrBuf.putInt(responseBuf.getInt());
			hexStrBuf.putInt(responseBuf.getInt());
			serialNoM0 = new BigInteger(1, hexStrBuf.array());
			serialNoASIC = responseBuf.getInt();
			// Masking turns each byte into the range 0..255, so a raw 0xFF reads as 255, not -1.
			fwMajorVer = (short) (((short) responseBuf.get()) & 0xff);
			fwMinorVer = (short) (((short) responseBuf.get()) & 0xff);
			fwBuildVer = (short) (((short) responseBuf.get()) & 0xff);
			responseBuf.get(strBuf,0,20);
			firmwareVer = new String(strBuf);
		}
	}
}
