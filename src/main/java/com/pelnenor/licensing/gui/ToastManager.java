/*
 * Shows long toasts near the bottom of the screen and drops a message if the same text was shown
 * within the last 4000 ms. A static map keyed by message text records when each message was last
 * shown. Both show methods are synchronized on the class, so only one thread reads or writes the
 * map at a time.
 */
package com.pelnenor.licensing.gui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

final class ToastManager {

	private ToastManager() {

	}

	private static final int DURATION = 4000;

	private static final Map<Object, Long> sLastShown = new HashMap<Object, Long>();

	private static boolean isRecent(Object object) {
		Long lastShown = sLastShown.get(object);
		if (lastShown == null) {
			return false;
		}
		long now = System.currentTimeMillis();
		// Example: a message shown at 10000 ms is suppressed for calls up to and including 14000
		// ms and shown again from 14001 ms.
		return (lastShown.longValue() + DURATION) >= now;
	}

	public static synchronized void show(Context context, int resId) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		show(context, context.getString(resId));
	}

	public static synchronized void show(Context context, String msg) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		if (isRecent(msg)) {
			return;
		}

		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 10, 10);
		toast.show();

		sLastShown.put(msg, System.currentTimeMillis());

	}
}
