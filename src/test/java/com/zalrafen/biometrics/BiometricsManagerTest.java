/*
 * Tests BiometricsManager against a fake device service: a Handler on the main looper, bound in
 * place of the real service through Robolectric's shadow application. Each request the manager
 * sends is copied into requests, and the service answers through the request's replyTo. Nothing
 * moves until the main looper is idled, so every test idles it after calling the manager. One test
 * runs a blocking call on its own thread for the same reason.
 */
package com.zalrafen.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiometricsManagerTest {
	/**
	 * Copies are kept because the looper recycles each Message once handleMessage returns.
	 */
	private final List<Message> requests = new ArrayList<>();
	private final List<Object> results = new ArrayList<>();
	/**
	 * Reported as VERSION_CODE; 3 makes initialization pass and 2 makes it fail.
	 */
	private int versionCode = 3;

	/** The device's service, answering the configuration request and card commands. */
	private final Handler service = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message request) {
			requests.add(Message.obtain(request));
			// The reply echoes the request's what and sets arg1 to 1.
			Message reply = Message.obtain(null, request.what, 1, 0);
			Bundle data = new Bundle();
			// what 1 is the configuration request; any other what, such as 12 or 47, gets a card
			// reply with data 6F and sw1 90, and sw2 is left unset.
			if (request.what == 1) {
				data.putInt("VERSION_CODE", versionCode);
				data.putString("VERSION_NAME", "1.05");
				data.putBoolean("FINGERPRINT_SCANNER", true);
				data.putString("FINGERPRINT_SCANNER_TYPE", "FAP45");
			} else {
				data.putByteArray("data", new byte[] { 0x6F });
				data.putByte("sw1", (byte) 0x90);
			}
			reply.setData(data);
			try {
				request.replyTo.send(reply);
			} catch (RemoteException e) {
			}
		}
	};

	@Before
	public void bindService() {
		Application app = RuntimeEnvironment.getApplication();
		// Makes bindService for this intent connect to the fake Handler's binder.
		Intent intent = new Intent("com.zalrafen.service.SERVICE").setPackage("com.zalrafen.service");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.zalrafen.service", "com.zalrafen.service.SERVICE"), new Messenger(service).getBinder());
		// No algorithms service is installed.
		shadowOf(app).declareActionUnbindable("com.zalrafen.algorithms.SERVICE");
	}

	private BiometricsManager initialize() {
		BiometricsManager manager = new BiometricsManager(RuntimeEnvironment.getApplication());
		// Records each result as "rc msg data"; the third field is 1.03 whatever the service
		// reports, so it comes from the manager rather than from the reply.
		manager.initializeBiometrics((rc, msg, data) -> results.add(rc + " " + msg + " " + data));
		// Runs the queued binding, the configuration request and its reply, so the listener has
		// been called before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	@Test
	public void initializesFromServiceConfiguration() {
		BiometricsManager manager = initialize();
		assertEquals(List.of("OK 1.05 1.03"), results);
		assertTrue(manager.hasFingerprintScanner());
		assertFalse(manager.hasIrisScanner());
		assertEquals(Biometrics.FingerprintScannerType.FAP45, manager.getFingerprintScannerType());

		// The same configuration with version code 2 must be reported as FAIL.
		versionCode = 2;
		results.clear();
		initialize();
		assertEquals(List.of("FAIL 1.05 1.03"), results);
	}

	@Test
	public void cardCommandGoesToServiceAndReplyToListener() {
		BiometricsManager manager = initialize();
		ApduCommand apdu = new ApduCommand("00B0000001");
		results.clear();
		// The four-argument listener sends what 12, and the APDU and the protocol flag travel in
		// the request bundle.
		manager.cardCommand(apdu, true, (rc, sw1, sw2, data) -> {
			results.add(rc);
			results.add(sw1);
			assertArrayEquals(new byte[] { 0x6F }, data);
		});
		shadowOf(Looper.getMainLooper()).idle();

		Message request = requests.get(requests.size() - 1);
		assertEquals(12, request.what);
		assertEquals(apdu, request.getData().getParcelable("APDU"));
		assertTrue(request.getData().getBoolean("PROTOCOL_T0_T1"));
		// The listener gets OK and the sw1 of 90 that the fake service put in its reply.
		assertEquals(List.of(Biometrics.ResultCode.OK, (byte) 0x90), results);
	}

	@Test
	public void cardCommandReplyReachesTheSyncResultListener() {
		BiometricsManager manager = initialize();
		results.clear();
		// The single-argument listener, which returns the data, sends what 47 instead of 12.
		manager.cardCommand(new ApduCommand("00B0000001"), true, data -> {
			results.add(data[0]);
			return data;
		});
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(47, requests.get(requests.size() - 1).what);
		assertEquals(List.of((byte) 0x6F), results);
	}

	@Test
	public void cardCommandSyncDoesNotReturnAnEarlierReply() throws InterruptedException {
		BiometricsManager manager = initialize();
		ApduCommand apdu = new ApduCommand("00B0000001");
		CardCommandResponse[] first = new CardCommandResponse[1];
		// cardCommandSync blocks its caller until a reply arrives or the timeout passes, and the
		// reply is handled on the main looper, so the call must run on another thread.
		Thread caller = new Thread(() -> first[0] = manager.cardCommandSync(apdu, true, 5000));
		caller.start();
		// Keeps idling the main looper in steps of 10 ms so the fake service can answer while the
		// caller waits.
		while (caller.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			caller.join(10);
		}
		// The first reply came back as the data 6F.
		assertArrayEquals(new byte[] { 0x6F }, first[0].data);
		// The service runs on the main looper, which stays paused now, so this one gets no reply.
		assertNull(manager.cardCommandSync(apdu, true, 50));
	}
}
