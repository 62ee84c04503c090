/*
 * Holds the fixed numbers of the sensor protocol: USB identifiers, image size, command and reply
 * type codes, control-request values, and status and error codes. It also holds small enums for
 * user role, stretch mode and readout kind. The class only holds static values and cannot be
 * instantiated.
 */
package com.jalvarel.fingerprint.NXTSensor;

public final class NXTSensorConstants {

	// Vendor ID and Product IDs
	public static final int SENSOR_VID = 0x298D;
	public static final int SENSOR_PID = 0x1010;
	public static final int SENSOR_PID_2020 = 0x2020;
	
	// Sensor image metrics
	public static final int SENSOR_ROWS = 180;
	/**
	 * With the row count this gives a 180 x 256 image of 46080 one-byte pixels. That count sizes
	 * both the fingerprint array and the colour buffer built from it.
	 */
	public static final int SENSOR_COLUMNS = 256;
	
	// Sensor Commands
	public static final byte CMD_SET_STRETCH_MODE = 0x04;
	public static final byte CMD_FINGER_PRESENT = 0x05;
	public static final byte CMD_DIAGNOSTIC = 0x07;
	public static final byte CMD_GET_STRETCH_MODE = 0x08;
	public static final byte CMD_SHOW_LED_STATE = 0x0d;
	public static final byte CMD_SOFT_RESET = 0x0a;
	public static final byte CMD_START_CAPTURE = 0x12;
	public static final byte CMD_GET_ATTRIBUTES = 0x13;
	public static final byte CMD_AUTHENTICATE_SENSOR = 0x17;
	public static final byte CMD_SEND_CHALLENGE = 0x16;
	public static final byte CMD_AUTHENTICATE_USER = 0x19;
	public static final byte CMD_SET_PLAIN_IMAGE = 0x27;
	public static final byte CMD_GET_APP_CRC = 0x35;
	public static final byte CMD_GET_SCALED_TOUCH_INFO = 0x38;
	
	// Sensor Responses
	public static final byte RESPONSE_ASIC_DATA = 0x39;
	public static final byte RESPONSE_TOUCH_INFO = 0x30;
	public static final byte RESPONSE_TOUCH_INFO_SCALED = 0x37;
	public static final byte RESPONSE_CRC_INFO = 0x36;
	public static final byte RESPONSE_DATA = 0x21;
	public static final byte RESPONSE_DEVICE_INFO = 0x23;
	public static final byte RESPONSE_FINGER_DET = 0x28;
	public static final byte RESPONSE_GENERAL_ACK = 0x22;
	public static final byte RESPONSE_SENSOR_AUTH = 0x26;
	public static final byte RESPONSE_SENSOR_DIAG = 0x29;
	public static final byte RESPONSE_STATUS_MSG = 0x20;
	public static final byte RESPONSE_STRETCH_MODE = 0x2a;
	public static final byte RESPONSE_CFG_PARAMS = 0x25;
	public static final byte RESPONSE_CAL_DATA = 0x24;
	public static final byte RESPONSE_DYNAMIC_PTT = 	0x32;
	
	// USB control message keys
	public static final int CTRL_GET_STATUS = 0x02;
	public static final int CTRL_DEVICE_RESET = 0x01;
	public static final int CTRL_GET_STATUS_REQ_TYPE = 0xC1;
	public static final int CTRL_DEVICE_RESET_REQ_TYPE = 0x41;
	public static final int EVENT_TOUCH = 8;
	
	// Misc values
	public static final byte ZERO_BYTE = 0x00;
	public static final byte FINGER_PRESENT_THRESHOLD = 0x28;
	/**
	 * Eight equals the bytes every reply parser reads before the error code: three single bytes,
	 * one skipped byte and the 32-bit length.
	 */
	public static final int SIZE_GENERAL_STRUCT = 8;
	/**
	 * Sixteen equals what the acknowledgement parser reads: those 8 bytes plus a 32-bit error code
	 * and a 32-bit status.
	 */
	public static final int SIZE_GENERAL_ACK = 16;
	/**
	 * The cast is needed because 0x80 lies outside the signed byte range, so the stored value is
	 * -128.
	 */
	public static final byte MSG_TYPE_SENSOR = (byte) 0x80;
	public static final byte USER_BLNK_PATTERN = 0x06;
	/**
	 * The fingerprint parser fills the image column by column for 0x00 and row by row for 0x01.
	 * For any other value it leaves the image all zero.
	 */
	public static final byte SCAN_DIR_COL = 0x00;
	public static final byte SCAN_DIR_ROW = 0x01;
	public static final byte DIAG_TYPE_DEAD_PIXEL = 0x02;
	public static final byte DIAG_TYPE_COMM = 0x03;

	// NXTSensor status codes
	public static final byte STATUS_IDLE = 0x00;
	public static final byte STATUS_CAPTURE_READY = 0x03;
	public static final byte STATUS_BUSY = 0x04;
	public static final byte STATUS_DATA_READY = 0x06;
	public static final byte STATUS_AWAITING_DATA = 0x07;
	
	// NXTSensor error codes
	public static final byte ERROR_NONE = 0x00;
	/**
	 * These codes are bytes, while the reply parsers keep the error field as a 32-bit int. There,
	 * any non-zero value makes toString print an error description.
	 */
	public static final byte ERROR_PARAM_FIELD = 0x10;
	public static final byte ERROR_DATA_LENGTH = 0x11;
	public static final byte ERROR_DATA_FIELD = 0x12;
	public static final byte ERROR_CMD_UNKNOWN = 0x30;
	public static final byte ERROR_OP_MODE = 0x31;
	public static final byte ERROR_COM = 0x32;
	public static final byte ERROR_SENSOR_FAIL = 0x33;
	public static final byte ERROR_DCA = 0x34;
	public static final byte ERROR_MCU = 0x35;
	public static final byte ERROR_FLASH = 0x36;
	public static final byte ERROR_AUTH_FAILURE = 0x37;
	public static final byte ERROR_CALIB_FAIL = 0x38;
	
	// User modes for authentication
	public enum UserMode {
		ADMIN("Administrator"),
		USER("User");
		
		private String description;
		
		private UserMode(String desc) {
			description = desc;
		}
		
		public String getDescription() {
			return description;
		};
	}

	// Sensor stretch modes
	public enum SensorStretchMode {
		/**
		 * The stretch-mode parser picks IMS_ORIG for a wire value of 0 and IMS_ALT for anything
		 * else.
		 */
		IMS_ORIG("Original IMS"),
		IMS_ALT("Alternative IMS");
		
		private String description;
		
		private SensorStretchMode(String desc) {
			description = desc;
		};
		
		public String getDescription() {
			return description;
		}
	}
	
	public enum SensorReadoutType {
		FULL,
		PARTIAL;
	}
	
	/**
	 * The private constructor stops instances from being made, since every member is static.
	 */
	private NXTSensorConstants() {
		
	}
}
