package com.pelnenor.samples.npflpv;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.NCore;
import com.pelnenor.licensing.NLicense;
import com.pelnenor.licensing.gui.LicensingPreferencesFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Verifies the loaded pensioner with one biometric modality: obtains the SDK licences, captures
 * from the device manager's scanner, verifies the capture against the pensioner's stored
 * templates and, on a match, records the verification for the active exercise.
 */
public abstract class BiometricVerificationActivity extends Activity {

	private static final int REQUEST_PERMISSIONS = 1;

	DatabaseHelper myDB;
	TextView textStatus;

	/** The SDK licence components that this modality needs. */
	protected abstract String getLicenseComponents();

	protected abstract NDeviceType getDeviceType();

	/** The run-time permissions that the device modules of this scanner kind check. */
	protected abstract String[] getRequiredPermissions();

	/** Puts the scanner found into the client. */
	protected abstract void setScanner(NBiometricClient client, NDevice scanner);

	/** Adds the empty biometric that the scanner captures into. */
	protected abstract void addBiometric(NSubject subject);

	/** The tbl_pensioner columns that hold the pensioner's templates, in Base64. */
	protected abstract String[] getTemplateColumns();

	/** The verification mode stored with the verification. */
	protected abstract String getVerificationMode();

	/** The app's message for a device on which the biometric SDK can't be used. */
	protected abstract String getNotConfiguredMessage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Lock to Portrait Orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_verification);

		myDB = new DatabaseHelper(this);
		textStatus = (TextView) findViewById(R.id.textStatus);

		for (String permission : getRequiredPermissions()) {
			if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(getRequiredPermissions(), REQUEST_PERMISSIONS);
				return;
			}
		}
		new Verification().execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// no results: the request was interrupted before the user answered
		for (int result : grantResults.length == 0 ? new int[] {PackageManager.PERMISSION_DENIED} : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Permission refused: the scanner can't be used.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		new Verification().execute();
	}

	private String[] getStoredTemplates() {
		String[] columns = getTemplateColumns();
		String[] templates = new String[columns.length];
		Cursor cursor = myDB.getReadableDatabase().query("tbl_pensioner", columns, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < columns.length; i++) {
				templates[i] = cursor.getString(i);
			}
		}
		cursor.close();
		return templates;
	}

	private void insertVerification() {
		Date now = new Date();
		SQLiteDatabase db = myDB.getWritableDatabase();
		db.execSQL("INSERT INTO tbl_verification (ver_id, ver_name, ver_date, ver_time, pen_uid, pen_no, pen_fullname, ver_mode, has_uploaded) "
				+ "SELECT s.vid, s.title, ?, ?, p.id, p.pen_no, TRIM(IFNULL(p.firstname, '') || ' ' || IFNULL(p.surname, '')), ?, 0 "
				+ "FROM tbl_verif_settings s, tbl_pensioner p WHERE s.status = 1",
				new Object[] {
					new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now),
					new SimpleDateFormat("HH:mm:ss", Locale.US).format(now),
					getVerificationMode()});
	}

	private class Verification extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			NBiometricClient client = null;
			try {
				NCore.setContext(BiometricVerificationActivity.this);
				publishProgress("Obtaining licenses...");
				if (!NLicense.obtainComponents(LicensingPreferencesFragment.getServerAddress(BiometricVerificationActivity.this),
						LicensingPreferencesFragment.getServerPort(BiometricVerificationActivity.this), getLicenseComponents())) {
					return getString(R.string.msg_licenses_not_obtained);
				}

				client = new NBiometricClient();
				client.setUseDeviceManager(true);
				client.getDeviceManager().setDeviceTypes(EnumSet.of(getDeviceType()));
				client.initialize();
				if (client.getDeviceManager().getDevices().isEmpty()) {
					return "No scanner found.";
				}
				setScanner(client, client.getDeviceManager().getDevices().get(0));

				publishProgress("Capturing...");
				NSubject subject = new NSubject();
				addBiometric(subject);
				NBiometricStatus status = client.capture(subject);
				if (status == NBiometricStatus.OK) {
					status = client.createTemplate(subject);
				}
				if (status != NBiometricStatus.OK) {
					return "Capture failed: " + status;
				}

				for (String template : getStoredTemplates()) {
					if (template == null || template.isEmpty()) {
						continue;
					}
					NSubject reference = new NSubject();
					reference.setTemplateBuffer(new NBuffer(Base64.decode(template, Base64.DEFAULT)));
					if (client.verify(subject, reference) == NBiometricStatus.OK) {
						insertVerification();
						return "Pensioner verified successfully.";
					}
				}
				return "Verification failed: no match.";
			} catch (LinkageError e) {
				// the native engine can't be loaded on this device
				return getNotConfiguredMessage();
			} catch (Exception e) {
				return e.getMessage();
			} finally {
				if (client != null) {
					client.dispose();
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			textStatus.setText(values[0]);
		}

		@Override
		protected void onPostExecute(String message) {
			Toast.makeText(BiometricVerificationActivity.this, message, Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
