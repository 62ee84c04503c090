// Stand-in for the IriTech IDDK 2000 SDK's IddkCaptureOperationMode value, as the iris scanner module passes it.
package com.iritech.iddk.android;

public class IddkCaptureOperationMode {
	private final int value;

	public IddkCaptureOperationMode(int value) {
		this.value = value;
	}
}
