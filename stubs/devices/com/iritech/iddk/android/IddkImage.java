// Stand-in for the IriTech IDDK 2000 SDK's eye image: 8-bit grayscale, rows of width bytes. With
// no device attached none is ever produced.
package com.iritech.iddk.android;

public class IddkImage {
	private final int imageWidth;
	private final int imageHeight;
	private final byte[] imageData;

	public IddkImage(int imageWidth, int imageHeight, byte[] imageData) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.imageData = imageData;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public byte[] getImageData() {
		return imageData;
	}
}
