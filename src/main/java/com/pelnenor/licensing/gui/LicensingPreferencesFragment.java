/*
 * Offers static getters that read the licensing server address and port from the default shared
 * preferences, for use by other classes, and lets the user edit or reset both values. While the
 * fragment is resumed, each preference change is reported to the host activity, which must
 * implement OnLicensePreferencesModifiedListener.
 */
package com.pelnenor.licensing.gui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * Edits the licensing server address and port, kept in the default shared preferences. Any change
 * is reported to the hosting activity.
 */
public class LicensingPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public interface OnLicensePreferencesModifiedListener {
		void onLicensesPreferencesModified();
	}

	// Keys and defaults also written in res/xml/licensing_service_preferences.xml.
	public static final String KEY_SERVER_ADDRESS = "licensing_server_address";
	/**
	 * Its EditTextPreference stores it as text, which is why getServerPort parses it.
	 */
	public static final String KEY_SERVER_PORT = "licensing_server_port";
	public static final String KEY_RESET_TO_DEFAULTS = "licensing_reset_to_defaults";
	public static final String DEFAULT_SERVER_ADDRESS = "127.0.0.1";
	public static final int DEFAULT_SERVER_PORT = 5000;

	private OnLicensePreferencesModifiedListener mListener;

	public static String getServerAddress(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
	}

	/**
	 * A stored port that is not a number gives the default port.
	 */
	public static int getServerPort(Context context) {
		String port = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SERVER_PORT, null);
		try {
			// Surrounding blanks are trimmed, so " 5001 " gives 5001, while "abc" or "" throws
			// NumberFormatException and gives 5000; a missing key also gives 5000.
			return port == null ? DEFAULT_SERVER_PORT : Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			return DEFAULT_SERVER_PORT;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that lacks the listener interface fails here with ClassCastException.
		mListener = (OnLicensePreferencesModifiedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.licensing_service_preferences);
		// findPreference gives null, and this line throws, if the XML resource has no entry with
		// this key.
		findPreference(KEY_RESET_TO_DEFAULTS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// setText stores the value and refreshes the shown text; the change listener
				// reports it.
				((EditTextPreference) findPreference(KEY_SERVER_ADDRESS)).setText(DEFAULT_SERVER_ADDRESS);
				((EditTextPreference) findPreference(KEY_SERVER_PORT)).setText(String.valueOf(DEFAULT_SERVER_PORT));
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only from resume to pause, so changes made while the screen is hidden are not
		// reported.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Called for any key, each of the reset entry's writes included; the listener is still
		// null if no activity has been attached yet.
		if (mListener != null) {
			mListener.onLicensesPreferencesModified();
		}
	}
}
