/*
 * Shows long toasts at the bottom of the screen and suppresses repeats of a message within a time
 * window; the resource overload resolves the text and delegates, and both synchronize on the class
 * to guard the shared map.
 */
package com.pelnenor.samples.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public final class ToastManager {

	private static final int DURATION = 4000;

	private static final Map<Object, Long> sLastShown = new HashMap<Object, Long>();

	private ToastManager() {

	}

	private static boolean isRecent(Object message) {
		Long time = sLastShown.get(message);
		if (time == null) {
			return false;
		}
		long now = System.currentTimeMillis();
		// The bound is inclusive, so a message shown at 1000 ms is still suppressed at 5000 ms and
		// is shown again from 5001.
		return (time + DURATION >= now);
	}

	public static synchronized void show(Context context, int messageResourceId) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		show(context, context.getString(messageResourceId));
	}

	public static synchronized void show(Context context, String message) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		if (isRecent(message)) {
			return;
		}
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 10, 10);
		toast.show();
		sLastShown.put(message, System.currentTimeMillis());
	}
}
