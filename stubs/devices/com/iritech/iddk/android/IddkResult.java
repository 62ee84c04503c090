// Stand-in for the IriTech IDDK 2000 SDK's result code (0 is success, 2 device not found).
package com.iritech.iddk.android;

public class IddkResult {
	public static final int IDKE_OK = 0;
	public static final int IDKE_DEVICE_NOT_FOUND = 2;

	private final int value;

	public IddkResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int intValue() {
		return value;
	}
}
