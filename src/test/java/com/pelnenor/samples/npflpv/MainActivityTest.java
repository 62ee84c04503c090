/*
 * Drives the main screen against a local SyncServer and a database seeded with one pensioner and
 * one active exercise. It checks the details and flags shown, the upload of pending verifications,
 * the refusals when nothing is pending or no network exists, and the navigation buttons.
 * Background tasks run inline, and the main looper is idled so that results land before the
 * assertions. The verifyFrom helper follows a biometric button into the screen it starts, answers
 * any permission request and returns the final toast; the finger and iris tests build on it.
 */
package com.pelnenor.samples.npflpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private SyncServer server;
	private Context context;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = new SyncServer();
		// The app reads the server address from this preference, so its requests go to the server
		// started above.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(WelcomeActivity.PREF_SYNC_SERVER, server.address()).commit();
		// AsyncTask work runs on the calling thread, so once the main looper is idled a task
		// started by a click has finished.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG, Base64-encoded below, lets the picture column decode into a drawable for
		// the ImageView check.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		db = new DatabaseHelper(context).getWritableDatabase();
		ContentValues pensioner = new ContentValues();
		pensioner.put("id", 7);
		pensioner.put("pen_no", 1001);
		pensioner.put("surname", "Okafor");
		pensioner.put("phone", "08012345678");
		pensioner.put("pstatus", "Retiree");
		pensioner.put("picture", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		db.insert("tbl_pensioner", null, pensioner);
		// Status 1 marks vid 3 as the active exercise, whose title and dates the screen shows.
		db.execSQL("INSERT INTO tbl_verif_settings (vid, title, date_from, date_to, status) VALUES (3, '2025 exercise', '2025-01-01', '2025-03-31', 1)");
	}

	@After
	public void tearDown() {
		server.stop();
		// Resetting removes the executor override so that it does not carry into other tests.
		ShadowPausedAsyncTask.reset();
	}

	private void addVerification(int hasUploaded) {
		// Adds a verification by pensioner 1001 in exercise 3; hasUploaded 0 leaves it pending
		// upload, and 1 marks it as already sent.
		db.execSQL("INSERT INTO tbl_verification (ver_id, ver_name, pen_no, ver_mode, has_uploaded) VALUES (3, '2025 exercise', 1001, 'Finger', ?)", new Object[] {hasUploaded});
	}

	private String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPensionerExerciseAndFlags() {
		addVerification(0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(" Pension No.: 1001", text(activity, R.id.textPenNo));
		assertEquals(" Surname: Okafor", text(activity, R.id.textSurname));
		// The 11-digit phone keeps only its last four digits: 11 - 4 = 7 asterisks, then 5678.
		assertEquals(" Phone: *******5678", text(activity, R.id.textPhone));
		assertEquals(" Category: Retiree", text(activity, R.id.textCategory));
		// Shows Yes because a verification row exists; the next line shows No because that row's
		// has_uploaded is 0.
		assertEquals(" Has Verified: Yes", text(activity, R.id.textVerified));
		assertEquals(" Has Upload: No", text(activity, R.id.textUpload));
		assertEquals(" Active verification: 2025 exercise", text(activity, R.id.textVExercise));
		assertEquals(" Start Date: 2025-01-01", text(activity, R.id.textVDateStart));
		assertEquals(" End Date: 2025-03-31", text(activity, R.id.textVDateEnd));
		assertNotNull(((ImageView) activity.findViewById(R.id.imageViewPicture)).getDrawable());
	}

	@Test
	public void flagsShowDashesWithoutVerificationOrExercise() {
		// With no settings row and no verification row, each flag and the exercise title fall back
		// to --.
		db.execSQL("DELETE FROM tbl_verif_settings");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(" Has Verified: --", text(activity, R.id.textVerified));
		assertEquals(" Has Upload: --", text(activity, R.id.textUpload));
		assertEquals(" Active verification: --", text(activity, R.id.textVExercise));
	}

	@Test
	public void uploadSendsPendingVerificationsAndMarksThemUploaded() {
		addVerification(0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.buttonUpload).performClick();
		// Idling delivers what the upload task posted back, such as its toast, before the checks
		// run.
		shadowOf(Looper.getMainLooper()).idle();

		List<JSONObject> held = server.verifications();
		assertEquals(1, held.size());
		assertEquals("1001", held.get(0).optString("pen_no"));
		assertEquals("Finger", held.get(0).optString("ver_mode"));
		// An empty pending cursor shows that the sent row was marked uploaded.
		Cursor pending = activity.myDB.getVerifiedPensionersForSync();
		assertEquals(0, pending.getCount());
		pending.close();
		assertEquals("Pensioner(s) verification data uploaded successfully.", ShadowToast.getTextOfLatestToast());
		// A fresh activity reads the flag from the database again, so Yes proves the change was
		// stored.
		assertEquals(" Has Upload: Yes", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.textUpload));
	}

	@Test
	public void uploadWithNothingPendingSendsNothing() {
		// A has_uploaded of 1 leaves no row pending, so the click must stop before anything is
		// sent.
		addVerification(1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.buttonUpload).performClick();

		assertEquals("There is no Pensioner verification data pending upload on this device.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.verifications().size());
	}

	@Test
	public void uploadWithoutInternetSendsNothing() {
		addVerification(0);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's connectivity check report no internet.
		shadowOf(connectivityManager).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.buttonUpload).performClick();

		assertEquals("No internet available. Process terminated.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.verifications().size());
	}

	@Test
	public void closeReturnsToWelcomeAndHistoryOpensHistory() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.buttonClose).performClick();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity hands out started intents in order, so once the close intent has
		// been taken, the next one comes from the history button.
		activity.findViewById(R.id.buttonHistory).performClick();
		assertEquals(HistoryViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the screen from Main's button; answers its permission request, if any, with grant. */
	private String verifyFrom(int button, int grant) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(button).performClick();
		// The intent Main fires names the verification screen, which is then built with that same
		// intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Null when the screen asked for nothing; otherwise the answer below carries one result,
		// matching the single permission the finger screen requests.
		PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		if (request != null) {
			requested = Arrays.asList(request.requestedPermissions);
			screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant});
		}
		// Idling delivers anything the screen posted after the permission answer, before its
		// finishing state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * JUnit builds a new test instance for each method, so this starts empty in every test and
	 * stays empty when no permission is requested.
	 */
	private List<String> requested = Collections.emptyList();

	@Test
	public void fingerVerificationAsksForStorageThenEndsWhereTheSdkCannotLoad() throws Exception {
		assertEquals("Biometric SDK not configured on this device. Fingerprint operations is terminated", verifyFrom(R.id.buttonFingerVerif, PackageManager.PERMISSION_GRANTED));
		// Exactly one permission, storage, is requested before the SDK step.
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), requested);
		// declared, as Android grants no permission that the manifest lacks
		assertTrue(Arrays.asList(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
				.containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
	}

	@Test
	public void fingerVerificationEndsWhenStorageIsRefused() throws Exception {
		// Denying storage ends the screen with this toast instead of the SDK message.
		assertEquals("Permission refused: the scanner can't be used.", verifyFrom(R.id.buttonFingerVerif, PackageManager.PERMISSION_DENIED));
	}

	@Test
	public void irisVerificationAsksNothingAndEndsWhereTheSdkCannotLoad() throws Exception {
		// DENIED is passed but never used, since the iris screen requests no permission.
		assertEquals("Biometric SDK not configured on this device. Iris operation is terminated", verifyFrom(R.id.buttonIrisVerif, PackageManager.PERMISSION_DENIED));
		assertTrue(requested.isEmpty());
	}
}
