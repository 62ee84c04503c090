// Stand-in for the Norlezo BioMini SDK's capture callback. With no scanner attached it is never
// called.
package com.norlezo;

import android.graphics.Bitmap;

public abstract class CaptureResponder {
	public boolean onCaptureEx(Object context, Bitmap image, IBioMiniDevice.TemplateData template, IBioMiniDevice.FingerState fingerState) {
		return false;
	}
}
