/*
 * Checks that getServerPort falls back to the default for a missing or non-numeric value and
 * accepts one padded with spaces, and that the reset preference restores the defaults and tells
 * the host. The host records each notification in modified.
 */
package com.pelnenor.licensing.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicensingPreferencesFragmentTest {

	public static class Host extends Activity implements LicensingPreferencesFragment.OnLicensePreferencesModifiedListener {
		/**
		 * Set by the callback and cleared by the test between steps.
		 */
		boolean modified;

		@Override
		public void onLicensesPreferencesModified() {
			modified = true;
		}
	}

	@Test
	public void portThatIsNotANumberFallsBackToTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Nothing is stored yet, so the default comes back.
		assertEquals(LicensingPreferencesFragment.DEFAULT_SERVER_PORT, LicensingPreferencesFragment.getServerPort(context));

		// " 5100 " reads as 5100, so surrounding spaces are tolerated.
		preferences.edit().putString(LicensingPreferencesFragment.KEY_SERVER_PORT, " 5100 ").commit();
		assertEquals(5100, LicensingPreferencesFragment.getServerPort(context));
		// Both a word and an empty string give the default instead of throwing.
		preferences.edit().putString(LicensingPreferencesFragment.KEY_SERVER_PORT, "port").commit();
		assertEquals(LicensingPreferencesFragment.DEFAULT_SERVER_PORT, LicensingPreferencesFragment.getServerPort(context));
		preferences.edit().putString(LicensingPreferencesFragment.KEY_SERVER_PORT, "").commit();
		assertEquals(LicensingPreferencesFragment.DEFAULT_SERVER_PORT, LicensingPreferencesFragment.getServerPort(context));
	}

	@Test
	public void resetPutsBackTheDefaultsAndReportsTheChange() {
		// setup runs the activity through create, start and resume.
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		LicensingPreferencesFragment fragment = new LicensingPreferencesFragment();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// As the edit dialogs store them.
		((EditTextPreference) fragment.findPreference(LicensingPreferencesFragment.KEY_SERVER_ADDRESS)).setText("10.0.0.9");
		((EditTextPreference) fragment.findPreference(LicensingPreferencesFragment.KEY_SERVER_PORT)).setText("6000");
		// Runs whatever the preference changes posted to the main thread before checking.
		shadowOf(Looper.getMainLooper()).idle();
		// The value stored through the preference is read back by the static getter.
		assertEquals(6000, LicensingPreferencesFragment.getServerPort(host));
		// The edits alone notify the host.
		assertTrue(host.modified);
		// Cleared so the next assertion proves that the reset itself sent a notification.
		host.modified = false;

		Preference reset = fragment.findPreference(LicensingPreferencesFragment.KEY_RESET_TO_DEFAULTS);
		// The click listener is invoked directly instead of through a view.
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(LicensingPreferencesFragment.DEFAULT_SERVER_ADDRESS, LicensingPreferencesFragment.getServerAddress(host));
		assertEquals(LicensingPreferencesFragment.DEFAULT_SERVER_PORT, LicensingPreferencesFragment.getServerPort(host));
		// The reset must notify the host as well.
		assertTrue(host.modified);
	}
}
