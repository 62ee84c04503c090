/*
 * Forwards debug messages with their tag to Android's Log.d.
 */
package com.quatanex.btsdk;

import android.util.Log;

public class SmufsLog {
	public static void d(String TAG, String strInfo) {
		Log.d(TAG, strInfo);
	}
}
