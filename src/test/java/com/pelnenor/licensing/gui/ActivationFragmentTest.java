/*
 * Checks that ActivationFragment lists one row per .sn file with an online icon where a matching
 * .lic exists, and that activating with nothing checked shows the no-licences toast. The fragment
 * reads the directory from its arguments and fills its list once the main looper has run.
 */
package com.pelnenor.licensing.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationFragmentTest {

	public static class Host extends Activity implements ActivationFragment.OnLicenseStateModifiedListener {
		@Override
		public void onLicensesStateModified() {
		}
	}

	@Test
	public void serialNumbersAreListedWithTheirLicenceState() throws IOException {
		File directory = Files.createTempDirectory("licences").toFile();
		// Registered before the files; deleteOnExit deletes in reverse order, so the files go
		// first and the directory is empty when it is deleted.
		directory.deleteOnExit();
		// face has a .lic and fingers does not; readme.txt matches neither extension and must not
		// become a row.
		for (String name : new String[] { "fingers.sn", "face.sn", "face.lic", "readme.txt" }) {
			File file = new File(directory, name);
			file.createNewFile();
			file.deleteOnExit();
		}
		// Set to mounted before the fragment is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ActivationFragment fragment = new ActivationFragment();
		Bundle arguments = new Bundle();
		arguments.putString("licenses_directory_path", directory.getPath());
		fragment.setArguments(arguments);
		// commitNow attaches the fragment at once; idling the main looper then runs the work it
		// posted before the views are read.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) fragment.getView().findViewById(R.id.list_view_serial_numbers);
		ListAdapter adapter = list.getAdapter();
		// Only the two .sn files become rows.
		assertEquals(2, adapter.getCount());
		String[] names = { "face", "fingers" };
		int[] icons = { android.R.drawable.presence_online, android.R.drawable.presence_offline };
		for (int i = 0; i < names.length; i++) {
			// A null convertView makes the adapter build a new row.
			View row = adapter.getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.list_item_license_text)).getText().toString());
			// The icon is identified by the resource id its drawable was created from.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.list_item_license_image)).getDrawable()).getCreatedFromResId());
		}

		// Nothing is checked, so nothing is asked of the licence server.
		fragment.getView().findViewById(R.id.button_activate).performClick();
		// The toast text must match the msg_no_licenses string.
		assertEquals(host.getString(R.string.msg_no_licenses), ShadowToast.getTextOfLatestToast());
	}
}
