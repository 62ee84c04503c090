// Stand-in for the IriTech IDDK 2000 SDK's capture status out-parameter; it stays 0 unless a call
// fills it.
package com.iritech.iddk.android;

public class IddkCaptureStatus {
	private int value;

	public IddkCaptureStatus() {
	}

	public int getValue() {
		return value;
	}
}
