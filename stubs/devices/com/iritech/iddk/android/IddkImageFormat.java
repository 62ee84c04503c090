// Stand-in for the IriTech IDDK 2000 SDK's IddkImageFormat value, as the iris scanner module passes it.
package com.iritech.iddk.android;

public class IddkImageFormat {
	private final int value;

	public IddkImageFormat(int value) {
		this.value = value;
	}
}
