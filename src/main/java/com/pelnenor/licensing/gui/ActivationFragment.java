/*
 * Keeps a sorted list of the *.sn files found in one directory and a set of the rows the user has
 * checked, and runs the chosen activation or deactivation for those files on an AsyncTask. The
 * list is rebuilt by reload on each resume and after each run, which also clears the checks. Each
 * row shows whether a matching *.lic file exists. A run makes the same existence test for each
 * file and skips a file that is already in the requested state. The host activity must implement
 * OnLicenseStateModifiedListener and be an ActivationActivity.
 */
package com.pelnenor.licensing.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenor.licensing.NLicense;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the serial number files (*.sn) of the licenses directory and activates or deactivates the
 * checked ones online. An activated serial number has its license beside it in a *.lic file of
 * the same name.
 */
public class ActivationFragment extends Fragment {

	/**
	 * Implemented by the host activity and called after every activation or deactivation run,
	 * whether it succeeded or not.
	 */
	public interface OnLicenseStateModifiedListener {
		void onLicensesStateModified();
	}

	private static final String TAG = "ActivationFragment";
	/**
	 * Argument key of an optional licenses directory path; without it the "Licenses" folder of the
	 * app's external files directory is used.
	 */
	private static final String LICENSES_DIRECTORY_PATH = "licenses_directory_path";
	private static final String SERIAL_NUMBER_EXTENSION = ".sn";
	private static final String LICENSE_EXTENSION = ".lic";

	private OnLicenseStateModifiedListener mListener;
	private File mDirectory;
	private ArrayAdapter<File> mAdapter;
	/**
	 * Files the user has checked, taken from the adapter's items; every reload empties it, so
	 * checks never outlive the list they came from.
	 */
	private final Set<File> mChecked = new HashSet<File>();

	/**
	 * Swaps the ".sn" ending for ".lic" in the same directory, e.g. Licenses/ABC.sn gives
	 * Licenses/ABC.lic; the name must end in ".sn", which the listing filter in reload ensures.
	 */
	private static File licenseFileOf(File serialNumberFile) {
		String name = serialNumberFile.getName();
		return new File(serialNumberFile.getParentFile(), name.substring(0, name.length() - SERIAL_NUMBER_EXTENSION.length()) + LICENSE_EXTENSION);
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Surrounding whitespace, such as a trailing newline in a serial number file, is
			// trimmed before the text reaches the licensing calls.
			return out.toString("UTF-8").trim();
		} finally {
			in.close();
		}
	}

	private static void write(File file, String text) throws IOException {
		// Creates the file or overwrites an existing one.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that lacks the listener interface fails here with ClassCastException, at attach
		// time rather than after a run.
		mListener = (OnLicenseStateModifiedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activation_view, container, false);
		String path = getArguments() == null ? null : getArguments().getString(LICENSES_DIRECTORY_PATH);
		mDirectory = path != null ? new File(path) : new File(getActivity().getExternalFilesDir(null), "Licenses");

		mAdapter = new ArrayAdapter<File>(getActivity(), R.layout.license_list_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row view when the list offers one.
				View item = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.license_list_item, parent, false);
				final File serialNumberFile = getItem(position);
				String name = serialNumberFile.getName();
				((TextView) item.findViewById(R.id.list_item_license_text)).setText(name.substring(0, name.length() - SERIAL_NUMBER_EXTENSION.length()));
				((ImageView) item.findViewById(R.id.list_item_license_image)).setImageResource(licenseFileOf(serialNumberFile).exists()
						? android.R.drawable.presence_online : android.R.drawable.presence_offline);
				CheckBox checkBox = (CheckBox) item.findViewById(R.id.list_item_license_check_box);
				// Detached first, so a recycled row does not report its old file.
				checkBox.setOnCheckedChangeListener(null);
				// The check state comes from mChecked, not from the view, so checks survive
				// scrolling.
				checkBox.setChecked(mChecked.contains(serialNumberFile));
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							mChecked.add(serialNumberFile);
						} else {
							mChecked.remove(serialNumberFile);
						}
					}
				});
				return item;
			}
		};
		((ListView) view.findViewById(R.id.list_view_serial_numbers)).setAdapter(mAdapter);

		view.findViewById(R.id.button_activate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(true);
			}
		});
		view.findViewById(R.id.button_deactivate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(false);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the directory on every resume, so files added or removed while the fragment was
		// hidden show up.
		reload();
	}

	private void reload() {
		mAdapter.clear();
		mChecked.clear();
		String state = Environment.getExternalStorageState();
		// Reading needs mounted storage, read-only included; otherwise the list stays empty and a
		// toast explains why.
		if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			ToastManager.show(getActivity(), R.string.msg_sdcard_not_ready_for_reading);
			return;
		}
		File[] files = mDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(SERIAL_NUMBER_EXTENSION);
			}
		});
		// listFiles gives null when the directory is missing or unreadable; that case and an empty
		// directory get the same message.
		if (files == null || files.length == 0) {
			ToastManager.show(getActivity(), R.string.msg_no_licenses);
			return;
		}
		// Sorted in File order, that is by path, so ABC.sn comes before ABD.sn.
		Arrays.sort(files);
		mAdapter.addAll(files);
	}

	private boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	private void confirm(final boolean activate) {
		if (mChecked.isEmpty()) {
			ToastManager.show(getActivity(), R.string.msg_no_licenses);
			return;
		}
		int message;
		// Without a network the user is warned but may still go on; the run then stops at its
		// first online call.
		if (!isConnected()) {
			message = R.string.msg_no_internet_connection_still_proceed;
		} else {
			message = activate ? R.string.msg_proceed_activation_online : R.string.msg_proceed_deactivation_online;
		}
		new AlertDialog.Builder(getActivity())
			.setTitle(activate ? R.string.msg_activate : R.string.msg_deactivate)
			.setMessage(message)
			.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A copy, so the reload that follows the run cannot change the list while the
					// task walks it.
					run(activate, new ArrayList<File>(mChecked));
				}
			})
			.setNegativeButton(R.string.msg_no, null)
			.show();
	}

	/**
	 * Stops at the first failure and shows its message; files done before it keep their new state.
	 */
	private void run(final boolean activate, final List<File> serialNumberFiles) {
		// Taken on the UI thread before the task starts; the task uses it for the progress display
		// and its toasts.
		final ActivationActivity activity = (ActivationActivity) getActivity();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				activity.showProgress(activate ? R.string.msg_activating : R.string.msg_deactivating);
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					for (File serialNumberFile : serialNumberFiles) {
						File licenseFile = licenseFileOf(serialNumberFile);
						// Activation skips files that already have a license, and deactivation
						// skips those that don't.
						if (activate && !licenseFile.exists()) {
							String license = NLicense.activateOnline(NLicense.generateID(read(serialNumberFile)));
							// The license is written before NLicense.add, so a failure in add
							// still leaves the file on disk, and the row then shows as activated.
							write(licenseFile, license);
							NLicense.add(license);
						} else if (!activate && licenseFile.exists()) {
							NLicense.deactivateOnline(read(licenseFile));
							// The license has already been deactivated online at this point; a
							// failed delete stops the run with its own message.
							if (!licenseFile.delete()) {
								throw new IOException("Cannot delete " + licenseFile);
							}
						}
					}
					return null;
				} catch (Throwable th) {
					// Also catches the failure to load the licensing library.
					Log.e(TAG, "Exception", th);
					// The exception's message, or its string form when it has none, becomes the
					// toast text.
					return th.getMessage() != null ? th.getMessage() : th.toString();
				}
			}

			@Override
			protected void onPostExecute(String error) {
				activity.hideProgress();
				if (error == null) {
					ToastManager.show(activity, activate ? R.string.msg_activation_succeeded : R.string.msg_deactivation_succeeded);
				} else {
					ToastManager.show(activity, error);
				}
				// Reported even after a failure, since files handled before the failure have
				// changed state.
				mListener.onLicensesStateModified();
				// reload calls getActivity, so it runs only while the fragment is still attached.
				if (isAdded()) {
					reload();
				}
			}
		}.execute();
	}
}
