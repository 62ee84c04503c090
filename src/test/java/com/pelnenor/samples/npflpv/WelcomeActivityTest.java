/*
 * Exercises the welcome screen's download from a local SyncServer. Typing a pension number and
 * pressing Load fetches the active exercise, the pensioner and that pensioner's verification
 * history into the database, then starts the main screen. Each failure (unknown pensioner, no
 * active exercise, server down, no network) must show a toast, store no pensioner and start
 * nothing. A second load must replace the first pensioner's rows rather than add to them.
 */
package com.pelnenor.samples.npflpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private SyncServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = new SyncServer();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(WelcomeActivity.PREF_SYNC_SERVER, server.address()).commit();
		// Background work runs inline, so idling the main looper after a click completes the
		// download.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Pensioner 1001 is on the server from the start; 2002 has a verification below but is
		// added as a pensioner inside one test only.
		server.addPensioner(new JSONObject("{\"id\":7,\"pen_no\":1001,\"surname\":\"Okafor\",\"phone\":\"08012345678\",\"pstatus\":\"Retiree\",\"picture\":\"\"}"));
		// Two verifications in exercise 3 by different pensioners, so a load must keep only the
		// loaded pensioner's row.
		server.addVerification(new JSONObject("{\"ver_id\":3,\"ver_name\":\"2025 exercise\",\"pen_no\":1001,\"ver_mode\":\"Finger\",\"has_uploaded\":1}"));
		server.addVerification(new JSONObject("{\"ver_id\":3,\"ver_name\":\"2025 exercise\",\"pen_no\":2002,\"ver_mode\":\"Iris\",\"has_uploaded\":1}"));
	}

	@After
	public void tearDown() {
		server.stop();
		ShadowPausedAsyncTask.reset();
	}

	private WelcomeActivity load(String penNo) {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editPenNo)).setText(penNo);
		activity.findViewById(R.id.buttonLoad).performClick();
		// Idling delivers the download results, including the toast and the next activity, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private int count(WelcomeActivity activity, String table) {
		Cursor cursor = activity.myDB.getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void launcherStartsAtWelcomeScreen() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void loadsPensionerExerciseAndHistoryThenOpensMain() throws Exception {
		// Only the status 1 setting is active; the status 0 one must not be stored.
		server.addSetting(new JSONObject("{\"vid\":2,\"title\":\"2024 exercise\",\"status\":0}"));
		server.addSetting(new JSONObject("{\"vid\":3,\"title\":\"2025 exercise\",\"date_from\":\"2025-01-01\",\"date_to\":\"2025-03-31\",\"status\":1}"));
		WelcomeActivity activity = load("1001");

		assertEquals("Verification history data downloaded successfully.", ShadowToast.getTextOfLatestToast());
		// A cross join of the two tables gives a single row only when each holds exactly one row,
		// so this query checks both counts and both values at once.
		Cursor cursor = activity.myDB.getReadableDatabase().rawQuery("SELECT a.title, b.surname FROM tbl_verif_settings a, tbl_pensioner b", null);
		cursor.moveToFirst();
		assertEquals("2025 exercise", cursor.getString(0));
		assertEquals("Okafor", cursor.getString(1));
		assertEquals(1, cursor.getCount());
		cursor.close();
		// Only 1001's row of the two server verifications is kept.
		assertEquals(1, count(activity, "tbl_verification"));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// loading another pensioner replaces the previous one's rows
		server.addPensioner(new JSONObject("{\"id\":8,\"pen_no\":2002,\"surname\":\"Bello\",\"phone\":\"08087654321\",\"pstatus\":\"Retiree\",\"picture\":\"\"}"));
		load("2002");
		// The counts stay at one, so the earlier pensioner and settings rows were removed before
		// the new ones were written.
		assertEquals(1, count(activity, "tbl_pensioner"));
		assertEquals(1, count(activity, "tbl_verif_settings"));
		Cursor history = activity.myDB.getPensionersVerificationHistory();
		history.moveToFirst();
		// The single history row is 2002's Iris entry, not 1001's Finger one.
		assertEquals("Iris", history.getString(history.getColumnIndex("ver_mode")));
		assertEquals(1, history.getCount());
		history.close();
	}

	@Test
	public void unknownPensionerIsNotFound() throws Exception {
		// An active exercise exists, so the failure can only come from pension number 9999 having
		// no pensioner on the server.
		server.addSetting(new JSONObject("{\"vid\":3,\"title\":\"2025 exercise\",\"status\":1}"));
		WelcomeActivity activity = load("9999");

		assertEquals("Unable to download verification history data from server. No existing record", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(activity, "tbl_pensioner"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noActiveExerciseStopsTheDownload() throws Exception {
		// Only an inactive setting exists, so the download stops before any pensioner is stored.
		server.addSetting(new JSONObject("{\"vid\":2,\"title\":\"2024 exercise\",\"status\":0}"));
		WelcomeActivity activity = load("1001");

		assertEquals("Unable to download verification data from server. No active verification exercise at the moment.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(activity, "tbl_pensioner"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverFailureIsShown() {
		// With the server stopped, the request fails; only the fixed prefix of the message is
		// checked, not the rest.
		server.stop();
		WelcomeActivity activity = load("1001");

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to download verification data from server. "));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noInternetStopsTheDownload() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the app refuse the load.
		shadowOf(connectivityManager).setActiveNetworkInfo(null);
		WelcomeActivity activity = load("1001");

		assertEquals("No internet available. Process terminated.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
