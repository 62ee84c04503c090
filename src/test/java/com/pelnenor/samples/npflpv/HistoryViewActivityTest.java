/*
 * Checks the verification history screen against rows written straight into the local database.
 * Each row must appear in the HTML handed to the WebView, with markup in titles escaped and the
 * upload flag shown as Yes or No. With no rows, the screen must show a toast and load nothing into
 * the WebView, and its close button must still start the main screen.
 */
package com.pelnenor.samples.npflpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryViewActivityTest {

	@Test
	public void listsVerificationsWithEscapedText() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// The angle brackets in this title test escaping: the page must carry &lt;exercise&gt;
		// rather than a tag.
		db.execSQL("INSERT INTO tbl_verification (ver_name, ver_date, ver_time, ver_mode, has_uploaded) VALUES ('2025 <exercise>', '2025-02-01', '10:15', 'Finger', 0)");
		db.execSQL("INSERT INTO tbl_verification (ver_name, ver_date, ver_time, ver_mode, has_uploaded) VALUES ('2024 exercise', '2024-02-01', '09:00', 'Iris', 1)");
		HistoryViewActivity activity = Robolectric.buildActivity(HistoryViewActivity.class).setup().get();

		// Robolectric records the last loadDataWithBaseURL call, so its data is the whole page the
		// activity built.
		String page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<b>Title:</b> 2025 &lt;exercise&gt;<br><b>Date:</b> 2025-02-01<br><b>Time:</b> 10:15<br><b>Mode:</b> Finger<br><b>Uploaded:</b> No<br>"));
		assertTrue(page, page.contains("<b>Mode:</b> Iris<br><b>Uploaded:</b> Yes<br>"));
	}

	@Test
	public void emptyHistoryToastsAndCloseStillReturnsToMain() {
		HistoryViewActivity activity = Robolectric.buildActivity(HistoryViewActivity.class).setup().get();

		assertEquals("No pensioner verification history is found on this device.", ShadowToast.getTextOfLatestToast());
		// Null means loadDataWithBaseURL was never called for the empty history.
		assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
		activity.findViewById(R.id.buttonClose).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
