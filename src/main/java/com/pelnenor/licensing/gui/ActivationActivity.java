/*
 * Hosts the licensing settings screen as two action-bar tabs: a server preferences tab, and an
 * activation tab that is added only when the native licensing module's title lacks "(Trial)". Both
 * fragments report changes through listener callbacks, which set one flag. On back, that flag is
 * returned in the result intent. If a list of licenses arrived in the extras, back instead starts
 * a background task that obtains components for each license from the configured server, shows a
 * toast with the outcome, and then finishes. The progress and toast helpers post to the UI thread,
 * so the task can call them from any thread.
 */
package com.pelnenor.licensing.gui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pelnenor.licensing.NLicense;
import com.pelnenor.licensing.NLicensing;

import java.io.IOException;
import java.util.List;

public class ActivationActivity extends Activity implements ActivationFragment.OnLicenseStateModifiedListener, LicensingPreferencesFragment.OnLicensePreferencesModifiedListener {

	private static final String TAG = "ActivationActivity";
	/**
	 * Extra key for the license names; when the list is non-empty, back re-obtains components
	 * instead of returning at once.
	 */
	public static final String LICENSES = "extra_licenses";
	/**
	 * Result extra key; its boolean is true once either fragment has reported a change.
	 */
	public static final String MODIFIED_STATE = "extra_modified_state";

	/**
	 * Holds the dialog from the latest showProgress call; hideProgress dismisses it only while it
	 * is still showing.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Set to true by both listener callbacks and never reset in this activity.
	 */
	private boolean mLicesnseModified = false;
	private List<String> mLicenses = null;
	private String mLicenseDirectoryPath = null;

	protected void showProgress(final int resId) {
		// Dismissing first means a repeated call does not stack dialogs; both helpers go through
		// runOnUiThread, so the dismissal runs before the new dialog appears.
		hideProgress();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = ProgressDialog.show(ActivationActivity.this, "", getString(resId));
			}
		});
	}

	protected void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	protected void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastManager.show(ActivationActivity.this, getString(resId));
			}
		});
	}

	/**
	 * Runs the network calls off the UI thread; the task's Boolean is true when at least one
	 * license was obtained.
	 */
	private void reobtainComponents(final List<String> licenses) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(R.string.msg_obtaining_licenses);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					// The server address and port are read once and used for every license in the
					// loop.
					String serverAddress = LicensingPreferencesFragment.getServerAddress(ActivationActivity.this);
					int serverPort = LicensingPreferencesFragment.getServerPort(ActivationActivity.this);
					Log.i(TAG, String.format("Obtaining licenses from server %s:%s", serverAddress, serverPort));
					for (String license : licenses) {
						// A per-license try means an IOException for one license does not stop the
						// others; with three licenses where the first fails, the second throws and
						// the third succeeds, the result is still true.
						try {
							boolean obtained = NLicense.obtainComponents(serverAddress, serverPort, license);
							result |= obtained;
							Log.i(TAG, String.format("Obtaining '%s' license %s.", license, obtained ? "succeeded" : "failed"));
						} catch (IOException e) {
							Log.e(TAG, "Exception", e);
						}
					}
				} catch (Exception e) {
					// Any other exception, such as one thrown while reading the preferences, ends
					// the whole loop; the task then returns what was accumulated so far, or false
					// if the loop never ran.
					Log.e(TAG, "Exception", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				hideProgress();
				if (result) {
					showToast(R.string.msg_licenses_obtained);
				} else {
					showToast(R.string.msg_licenses_not_obtained);
				}
				// Calls Activity's own onBackPressed to finish, because the override would start
				// this task again while mLicenses is still non-empty.
				ActivationActivity.super.onBackPressed();
			}
		}.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras both fields stay null, so back returns the result at once and the
		// activation fragment gets no arguments.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mLicenses = extras.getStringArrayList(LICENSES);
			// The same key passes the path on to ActivationFragment as an argument.
			mLicenseDirectoryPath = extras.getString("licenses_directory_path", null);
		}

		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab tab = actionBar.newTab().setText(R.string.msg_licensing_server);
		tab.setTabListener(new TabListener<LicensingPreferencesFragment>(this, LicensingPreferencesFragment.class));
		// Passing true selects this tab, so the preferences fragment is shown first.
		actionBar.addTab(tab, true);

		if (!NLicensing.nativeModuleOf().getTitle().contains("(Trial)")) {//check if activation is supported
			tab = actionBar.newTab().setText(R.string.msg_activation);
			ActivationFragment aFragment = new ActivationFragment();

			if (mLicenseDirectoryPath != null) {
				Bundle bundle = new Bundle();
				bundle.putString("licenses_directory_path", mLicenseDirectoryPath);
				aFragment.setArguments(bundle);
			}

			// This listener reuses one pre-built fragment instance across tab switches.
			tab.setTabListener(new TabListener<ActivationFragment>(aFragment));
			actionBar.addTab(tab);
		}
	}

	@Override
	public void onBackPressed() {
		// On the async path the activity finishes only after the task's onPostExecute runs.
		if (mLicenses != null && !mLicenses.isEmpty()) {
			reobtainComponents(mLicenses);
		} else {
			Intent result = new Intent();
			result.putExtra(MODIFIED_STATE, mLicesnseModified);
			setResult(RESULT_OK, result);
			super.onBackPressed();
		}
	}

	/**
	 * Works in two modes: with an activity and a class it creates the fragment on first selection,
	 * tagged with the class name; with a ready fragment it only swaps that fragment in. In both
	 * modes the instance is kept, so reselecting the tab re-adds the same fragment.
	 */
	class TabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment mFragment;
		private Activity mActivity;
		private Class<T> mClass;

		public TabListener(Activity activity, Class<T> clz) {
			mActivity = activity;
			mClass = clz;
		}

		public TabListener(Fragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				ft.replace(android.R.id.content, mFragment, mClass.getName());
			} else {
				ft.replace(android.R.id.content, mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				// Keeps mFragment after removing it, so a later selection replaces the content
				// with the same instance.
				ft.remove(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	@Override
	public void onLicensesStateModified() {
		mLicesnseModified = true;
	}

	@Override
	public void onLicensesPreferencesModified() {
		mLicesnseModified = true;
	}
}
