// Stand-in for the IriTech IDDK 2000 SDK's IddkCaptureMode value, as the iris scanner module passes it.
package com.iritech.iddk.android;

public class IddkCaptureMode {
	private final int value;

	public IddkCaptureMode(int value) {
		this.value = value;
	}
}
