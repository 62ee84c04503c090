// Stand-in for the IriTech IDDK 2000 SDK's IddkEyeSubType value, as the iris scanner module passes it.
package com.iritech.iddk.android;

public class IddkEyeSubType {
	private final int value;

	public IddkEyeSubType(int value) {
		this.value = value;
	}
}
