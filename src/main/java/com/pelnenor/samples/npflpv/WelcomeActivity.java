/*
 * Chains two AsyncTasks after a click on the Load button. The first downloads the verification
 * settings and replaces tbl_verif_settings, and only when it succeeds does its onPostExecute start
 * the second. The second downloads the pensioner for the typed pension number with that
 * pensioner's history, replaces tbl_pensioner and tbl_verification, and then opens MainActivity.
 * Both tasks fetch through download, store rows through insertRows and post their toasts to the UI
 * thread. The pension number reaches the second task through the penno field, which each click
 * sets.
 */
package com.pelnenor.samples.npflpv;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen: takes a pension number, downloads the active verification exercise, then the
 * pensioner and his verification history from the sync server, and opens MainActivity.
 */
public class WelcomeActivity extends Activity {

	/** Preference key of the sync server's base address; R.string.sync_server is its default. */
	public static final String PREF_SYNC_SERVER = "sync_server";

	EditText editPenNo;
	Button buttonLoad;

	DatabaseHelper myDB;

	/**
	 * Read by GetVerificationHistory when it builds its URL, so it holds the number from the
	 * latest click.
	 */
	String penno = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Lock to Portrait Orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_welcome);

		myDB = new DatabaseHelper(this);

		editPenNo = (EditText) findViewById(R.id.editPenNo);
		buttonLoad = (Button) findViewById(R.id.buttonLoad);

		buttonLoad.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only trimmed; an empty number is still sent to the server.
					penno = editPenNo.getText().toString().trim();
					new GetActiveVerificationSetting(WelcomeActivity.this).execute();
				}
			}
		);
	}

	/**
	 * Returns 1 only when an active network is both connected and available, and 0 in every other
	 * case.
	 */
	int checkConnectivity() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// If activeNetwork is null, it means there is no connection
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
			return 1;
		}

		return 0;
	}

	/** Address of one of the sync server's endpoints under /modules/sync/api/. */
	static String apiUrl(Context context, String endpoint) {
		String server = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_SYNC_SERVER, context.getString(R.string.sync_server));
		return server + "/modules/sync/api/" + endpoint;
	}

	private static String download(String url) throws IOException {
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are in milliseconds: 55 s to connect and 50 s between reads.
		urlConnection.setReadTimeout(50000);
		urlConnection.setConnectTimeout(55000);
		StringBuilder response = new StringBuilder();
		try {
			// HttpURLConnection throws IOException here for an HTTP error status, which the
			// callers report as a failed download.
			BufferedReader input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
			String line;
			while ((line = input.readLine()) != null) {
				// Lines are joined without their line breaks, which the JSON parsing does not
				// need.
				response.append(line);
			}
		} finally {
			urlConnection.disconnect();
		}
		return response.toString();
	}

	/** Inserts each JSON object as a row; its keys are the table's column names. */
	private void insertRows(String table, JSONArray rows) throws JSONException {
		SQLiteDatabase db = myDB.getWritableDatabase();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ContentValues contentValues = new ContentValues();
			for (Iterator<String> keys = row.keys(); keys.hasNext();) {
				String key = keys.next();
				// Each non-null value is stored in its string form, and JSON null as SQL NULL; if
				// a key is not a column, insert returns -1 instead of throwing, so that row is not
				// stored and the loop goes on.
				contentValues.put(key, row.isNull(key) ? null : row.getString(key));
			}
			db.insert(table, null, contentValues);
		}
	}

	/**
	 * An inner class, so it can reach myDB and insertRows; it returns true only when the settings
	 * were stored.
	 */
	class GetActiveVerificationSetting extends AsyncTask<Void, Void, Boolean> {
		final WelcomeActivity activity;

		GetActiveVerificationSetting(WelcomeActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (activity.checkConnectivity() == 0) {
				// Toasts must be shown on the UI thread, hence runOnUiThread from this background
				// method.
				activity.runOnUiThread(new NoInternetRunnable(this));
				return false;
			}
			try {
				JSONArray settings = new JSONArray(download(apiUrl(activity, "cloud_to_android_get_verification_settings.php")));
				// An empty array means there is no active exercise, and the stored settings are
				// left as they were.
				if (settings.length() == 0) {
					activity.runOnUiThread(new NoActiveExerciseRunnable(this));
					return false;
				}
				// Old settings are deleted only after a non-empty response has parsed.
				myDB.deleteVerificationSettings();
				insertRows("tbl_verif_settings", settings);
				activity.runOnUiThread(new DownloadSuccessRunnable(this));
				return true;
			} catch (JSONException e) {
				activity.runOnUiThread(new JsonErrorRunnable(this, e));
			} catch (final IOException e) {
				Log.e("WelcomeActivity", "Verification settings download failed", e);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Unable to download verification data from server. " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
			// Reached after a JSON or I/O failure, which has already been reported to the user.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean downloaded) {
			if (downloaded) {
				new GetVerificationHistory(activity).execute();
			}
		}
	}

	class GetVerificationHistory extends AsyncTask<Void, Void, Boolean> {
		final WelcomeActivity activity;

		GetVerificationHistory(WelcomeActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (activity.checkConnectivity() == 0) {
				activity.runOnUiThread(new HistoryNoInternetRunnable(this));
				return false;
			}
			try {
				// The pension number is URL-encoded, e.g. "PN 12/3" becomes "PN+12%2F3".
				JSONObject data = new JSONObject(download(apiUrl(activity, "cloud_to_android_get_verification_history.php?pen_no=" + URLEncoder.encode(penno, "UTF-8"))));
				JSONObject pensioner = data.optJSONObject("pensioner");
				// A missing or non-object "pensioner" means there is no record for that number; no
				// table is changed.
				if (pensioner == null) {
					activity.runOnUiThread(new HistoryNoRecordRunnable(this));
					return false;
				}
				myDB.deleteSinglePensioner();
				insertRows("tbl_pensioner", new JSONArray().put(pensioner));
				// The old history is deleted before "history" is read, so a response without that
				// array throws JSONException after the new pensioner has been stored, and leaves
				// the history table empty.
				myDB.deleteVerificationHistory();
				insertRows("tbl_verification", data.getJSONArray("history"));
				activity.runOnUiThread(new HistoryDownloadSuccessRunnable(this));
				return true;
			} catch (JSONException e) {
				activity.runOnUiThread(new HistoryJsonErrorRunnable(this, e));
			} catch (final IOException e) {
				Log.e("WelcomeActivity", "Verification history download failed", e);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Unable to download verification history data from server. " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean downloaded) {
			if (downloaded) {
				// Calls the enclosing activity's startActivity, and only after both downloads have
				// succeeded.
				startActivity(new Intent(activity, MainActivity.class));
			}
		}
	}

	/**
	 * Like the runnables below, it holds the task only to reach the task's activity when it runs
	 * on the UI thread.
	 */
	static class NoInternetRunnable implements Runnable {
		final WelcomeActivity.GetActiveVerificationSetting task;

		NoInternetRunnable(WelcomeActivity.GetActiveVerificationSetting task) {
			this.task = task;
		}

		@Override
		public void run() {
			// Connectivity is tested again on the UI thread, and the toast appears only if the
			// connection is still missing.
			if (task.activity.checkConnectivity() == 0) {
				Toast.makeText(task.activity, "No internet available. Process terminated.", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	static class DownloadSuccessRunnable implements Runnable {
		final WelcomeActivity.GetActiveVerificationSetting task;

		DownloadSuccessRunnable(WelcomeActivity.GetActiveVerificationSetting task) {
			this.task = task;
		}

		@Override
		public void run() {
			Toast.makeText(task.activity.getApplicationContext(), "Verification data downloaded successfully.", Toast.LENGTH_SHORT).show();
		}
	}

	static class JsonErrorRunnable implements Runnable {
		final WelcomeActivity.GetActiveVerificationSetting task;
		final JSONException error;

		JsonErrorRunnable(WelcomeActivity.GetActiveVerificationSetting task, JSONException error) {
			this.task = task;
			this.error = error;
		}

		@Override
		public void run() {
			Toast.makeText(task.activity.getApplicationContext(), "Json parsing error: " + error.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	static class NoActiveExerciseRunnable implements Runnable {
		final WelcomeActivity.GetActiveVerificationSetting task;

		NoActiveExerciseRunnable(WelcomeActivity.GetActiveVerificationSetting task) {
			this.task = task;
		}

		@Override
		public void run() {
			Toast.makeText(task.activity, "Unable to download verification data from server. No active verification exercise at the moment.", Toast.LENGTH_SHORT).show();
		}
	}

	static class HistoryNoInternetRunnable implements Runnable {
		final WelcomeActivity.GetVerificationHistory task;

		HistoryNoInternetRunnable(WelcomeActivity.GetVerificationHistory task) {
			this.task = task;
		}

		@Override
		public void run() {
			// Tests connectivity again on the UI thread and shows the toast only if the connection
			// is still missing.
			if (task.activity.checkConnectivity() == 0) {
				Toast.makeText(task.activity, "No internet available. Process terminated.", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	static class HistoryDownloadSuccessRunnable implements Runnable {
		final WelcomeActivity.GetVerificationHistory task;

		HistoryDownloadSuccessRunnable(WelcomeActivity.GetVerificationHistory task) {
			this.task = task;
		}

		@Override
		public void run() {
			Toast.makeText(task.activity.getApplicationContext(), "Verification history data downloaded successfully.", Toast.LENGTH_SHORT).show();
		}
	}

	static class HistoryJsonErrorRunnable implements Runnable {
		final WelcomeActivity.GetVerificationHistory task;
		final JSONException error;

		HistoryJsonErrorRunnable(WelcomeActivity.GetVerificationHistory task, JSONException error) {
			this.task = task;
			this.error = error;
		}

		@Override
		public void run() {
			Toast.makeText(task.activity.getApplicationContext(), "Json parsing error: " + error.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	static class HistoryNoRecordRunnable implements Runnable {
		final WelcomeActivity.GetVerificationHistory task;

		HistoryNoRecordRunnable(WelcomeActivity.GetVerificationHistory task) {
			this.task = task;
		}

		@Override
		public void run() {
			Toast.makeText(task.activity, "Unable to download verification history data from server. No existing record", Toast.LENGTH_SHORT).show();
		}
	}
}
