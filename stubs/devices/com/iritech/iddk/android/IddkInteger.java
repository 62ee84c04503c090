// Stand-in for the IriTech IDDK 2000 SDK's integer out-parameter; it stays 0 unless a call fills it.
package com.iritech.iddk.android;

public class IddkInteger {
	private int value;

	public IddkInteger() {
	}

	public int getValue() {
		return value;
	}
}
