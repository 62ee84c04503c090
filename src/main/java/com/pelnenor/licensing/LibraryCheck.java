package com.pelnenor.licensing;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class LibraryCheck {
	private static final String TAG = LibraryCheck.class.getSimpleName();
	private static final String DLL_NAME = "NService";

	private LibraryCheck() {
	}

	/**
	 * Scans executable memory mappings of the current process and reports shared libraries loaded
	 * from application data or ASEC locations other than the NService library.
	 *
	 * @return {@code false} if such a library was detected, {@code true} otherwise.
	 */
	public static boolean check() {
		boolean retval = true;

		// Each root can be overridden by the environment; the Android default is used when the
		// variable is unset.
		final String SYSTEM_PATH = getEnvValue("ANDROID_ROOT", "/system");
		final String DATA_PATH = getEnvValue("ANDROID_DATA", "/data");
		final String ASEC_PATH = getEnvValue("ASEC_MOUNTPOINT", "/mnt/asec");

		DataInputStream in = null;
		BufferedReader br = null;
		try {
			FileInputStream fstream = new FileInputStream("/proc/self/maps");
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String line = null;
			String[] tokens = null;
			boolean ok = false;

			while ((line = br.readLine()) != null) {
				// A limit of 6 keeps a path containing spaces whole in tokens[5]. Lines with no
				// path field (anonymous mappings) give fewer tokens and are skipped.
				tokens = line.trim().split("\\s+", 6);
				// Only mappings with exactly the permissions r-xp (readable, executable, private)
				// are examined.
				if (tokens.length < 6 || !tokens[1].matches("r-xp")) {
					continue;
				}

				ok = false;

				// Mappings from system locations are always allowed
				String[] whiteList = { SYSTEM_PATH + "/lib/", SYSTEM_PATH + "/bin/", "/dev/" };
				for (String path : whiteList) {
					if (tokens[5].matches(path + ".*")) {
						ok = true;
						break;
					}
				}

				if (ok) {
					continue;
				}

				String[] blackList = { ASEC_PATH + "/", DATA_PATH + "/" };

				for (String path : blackList) {
					// Only shared objects under the data or ASEC roots are flagged. The trailing
					// ".*" also matches suffixes such as " (deleted)".
					if (tokens[5].matches(path + ".*\\.so.*")) {
						ok = true;
						break;
					}
				}

				if (ok) {
					if (!tokens[5].matches(".*/lib" + DLL_NAME + ".so.*")) {
						Log.d(TAG, "Error: unable to start - detected loaded library '" + tokens[5].replace("(deleted)", "") + "'. Please make sure this library is not being loaded and try again.");
						// The loop keeps going after a hit, so every offending library is logged.
						retval = false;
					}
				}
			}
			in.close();
		} catch (Exception e) {//Catch exception if any
			e.printStackTrace();
		}

		return retval;
	}

	private static String getEnvValue(String key, String defValue) {
		String ret = System.getenv(key);
		if (ret == null) {
			ret = defValue;
		}
		return ret;
	}
}
