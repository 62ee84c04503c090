// Stand-in for the IriTech IDDK 2000 SDK's IddkQualityMode value, as the iris scanner module passes it.
package com.iritech.iddk.android;

public class IddkQualityMode {
	private final int value;

	public IddkQualityMode(int value) {
		this.value = value;
	}
}
