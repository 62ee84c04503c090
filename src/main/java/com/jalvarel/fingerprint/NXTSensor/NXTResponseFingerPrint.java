/*
 * Rebuilds a 180x256 grey image from a raw byte stream sent in row or column order. It exposes the
 * image as bytes or as packed Android colours, one opaque grey pixel per byte. The constructor
 * fills the array, and getFingerPrintInRGB later walks it.
 */
package com.jalvarel.fingerprint.NXTSensor;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

public final class NXTResponseFingerPrint {

	/**
	 * Indexed [row][column]. It stays all zero for null data or an unknown scan direction.
	 */
	private byte[][] fingerPrint = new byte[NXTSensorConstants.SENSOR_ROWS][NXTSensorConstants.SENSOR_COLUMNS];

	public NXTResponseFingerPrint(byte[] rawData, byte scanDir) {
		if (rawData != null) {
			
			ByteBuffer fingerPrintBuf = ByteBuffer.wrap(rawData);
			if (scanDir == NXTSensorConstants.SCAN_DIR_ROW) {
				for (int i = 0; i < NXTSensorConstants.SENSOR_ROWS; i++) {
					fingerPrintBuf.get(fingerPrint[i], 0, NXTSensorConstants.SENSOR_COLUMNS);
				}
			} else if (scanDir == NXTSensorConstants.SCAN_DIR_COL) {
				// Column order means the stream holds all 180 rows of column 0, then all of column
				// 1, and so on.
				for (int i = 0; i < NXTSensorConstants.SENSOR_COLUMNS; i++) {
					for (int j = 0; j < NXTSensorConstants.SENSOR_ROWS; j++) {
						fingerPrint[j][i] = fingerPrintBuf.get();
					}
				}
			}
		}
	}
	
	public byte[][] getFingerprintData() {
		return fingerPrint;
	}
	
	@Override
	public String toString() {
		return "RAW Fingerpring data (" + NXTSensorConstants.SENSOR_ROWS + "x" + NXTSensorConstants.SENSOR_COLUMNS + ")\n" + Arrays.deepToString(fingerPrint);
	}

	public int[] getFingerPrintInRGB() {
		int argb = 0;
		IntBuffer grey8rgb = IntBuffer.allocate(NXTSensorConstants.SENSOR_ROWS * NXTSensorConstants.SENSOR_COLUMNS);
		// Columns are emitted from last to first, each as a run of 180 row values, so the output
		// is the image turned. Pixel k comes from column 255 - k/180, row k%180.
		for (int i = NXTSensorConstants.SENSOR_COLUMNS - 1; i >= 0; i--) {
			for (int j = 0; j < NXTSensorConstants.SENSOR_ROWS; j++) {
				argb = fingerPrint[j][i] & 0xff;
				grey8rgb.put(Color.rgb(argb, argb, argb));
			}
		}
		
		return grey8rgb.array();
	}
}
