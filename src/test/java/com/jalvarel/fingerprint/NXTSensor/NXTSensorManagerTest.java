/*
 * Checks that connecting with no sensor attached reports one false status and that terminating the
 * connection unregisters what the manager registered. Host serves as both the context the manager
 * uses and the callback it reports to, recording each reported value in order.
 */
package com.jalvarel.fingerprint.NXTSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXTSensorManagerTest {
	private static class Host extends ContextWrapper implements NXTSensorManager.SensorConnectionCallback {
		final List<Boolean> reports = new ArrayList<>();

		Host() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void onConnectionStatusChanged(boolean connected) {
			reports.add(connected);
		}
	}

	@Test
	public void connectFindsNoSensorAndReportsNotConnected() {
		Host host = new Host();
		// Counted before the manager exists, so receivers registered by its constructor or by
		// connect are included in what must later be removed.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		NXTSensorManager manager = new NXTSensorManager(host);
		manager.connect();
		// Exactly one report, and it is false; a second or a true report would fail this.
		assertEquals(List.of(false), host.reports);
		assertFalse(manager.isConnected());

		manager.terminateConnection();
		// Back to the starting count means every receiver the manager added is gone again.
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
