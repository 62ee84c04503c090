/*
 * Checks that ToastManager drops a repeat of a message it has just shown, treating a string
 * resource id and its resolved text as the same message, while a different text still shows.
 */
package com.pelnenor.samples.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

	@Test
	public void sameTextIsShownOnceWithinTheWindow() {
		Context context = RuntimeEnvironment.getApplication();
		ToastManager.show(context, android.R.string.untitled);
		// The id and its text share one entry.
		ToastManager.show(context, context.getString(android.R.string.untitled));
		assertEquals(1, ShadowToast.shownToastCount());

		ToastManager.show(context, "Licences obtained");
		// The new text gets through and raises the count to two.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Licences obtained", ShadowToast.getTextOfLatestToast());
	}
}
