// Stand-in for the IriTech IDDK 2000 SDK's IddkImageKind value, as the iris scanner module passes it.
package com.iritech.iddk.android;

public class IddkImageKind {
	private final int value;

	public IddkImageKind(int value) {
		this.value = value;
	}
}
