/*
 * Tests SmartCapture3 against two fake sensors, one absent and one that reports a finger on its
 * touch chip and returns flat frames of one gray level, wrapped in an 8 by 6 FakeDetect. Each test
 * calls Start with a level and then GetImage. It then checks the returned code and what the sensor
 * recorded: the LED state, how many frames were captured and any brightness that was set.
 */
package ValdaTor.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SmartCapture3Test {
	/**
	 * Both the fake sensor and FakeDetect use this frame size, so every image is W * H = 48 bytes.
	 */
	private static final int W = 8, H = 6;

	/** A sensor with a finger on it that returns frames of one gray level. */
	private static class Sensor implements ISensor {
		/**
		 * finger sets what the touch chip reports, led keeps the last setLedOnEx value, and irOn
		 * is reported as the IR LED state.
		 */
		boolean finger = true, led, irOn = true;
		/**
		 * gray fills every frame, captures counts captureImage calls, and brightness stays -1
		 * until setBrightnessEx is called.
		 */
		int gray = 128, captures, brightness = -1;

		public long getStatusOfTouchChip(boolean[] live) { live[0] = finger; return 0; }
		public long setLedOnEx(boolean on) { led = on; return 0; }
		public long captureImage(byte[] dest, boolean modify, int[] w, int[] h, boolean[] invert) {
			captures++;
			// Every pixel of a frame is the same, so any average over it equals gray.
			Arrays.fill(dest, 0, W * H, (byte) gray);
			w[0] = W; h[0] = H; invert[0] = false;
			return 0;
		}
		public long HowToDetectFinger() { return 1; }
		public long setExposureEx(long exposure, long reserved) { return 0; }
		public long setIRLedOn() { return 0; }
		public long dumpFrame() { return 0; }
		public long setBrightnessEx(int b, boolean save) { brightness = b; return 0; }
		public long getStatusOfIRLed(boolean[] on) { on[0] = irOn; return 0; }
		public long WriteFWData(byte[] buffer, int length, boolean write) { return 0; }
	}

	/**
	 * Start is called before GetImage, and tests pass the same level again as GetImage's second
	 * argument.
	 */
	private static SmartCapture3 capture(ISensor sensor, int level) {
		SmartCapture3 capture = new SmartCapture3(new FakeDetect(sensor, 1, W, H, 30));
		capture.Start(level);
		return capture;
	}

	@Test
	public void captureOnAbsentSensorEndsWithDeviceNotFound() {
		byte[] image = new byte[W * H];
		// Both levels are checked, since level 0 is the one that leaves the LED on after a
		// capture.
		assertEquals(55L, capture(new AbsentSensor(), 1).GetImage(image, 1, 30, 100, true, false, false));
		assertEquals(55L, capture(new AbsentSensor(), 0).GetImage(image, 0, 30, 100, true, false, false));
	}

	@Test
	public void noFingerOnTouchChipIsReportedWithoutCapturing() {
		Sensor sensor = new Sensor();
		sensor.finger = false;
		// The touch chip's no-finger answer ends GetImage before any frame is taken, so captures
		// stays 0.
		assertEquals(57L, capture(sensor, 1).GetImage(new byte[W * H], 1, 30, 100, true, false, false));
		assertEquals(0, sensor.captures);
	}

	@Test
	public void fingerIsCapturedAndLedLeftOnOnlyAtLevelZero() {
		Sensor sensor = new Sensor();
		byte[] image = new byte[W * H];
		assertEquals(0L, capture(sensor, 1).GetImage(image, 1, 30, 100, true, false, false));
		// The last byte shows that the whole 48-byte frame reached the caller's image.
		assertEquals((byte) 128, image[W * H - 1]);
		assertFalse(sensor.led);

		sensor = new Sensor();
		// A fresh sensor starts with led false; at level 0 it must end true.
		assertEquals(0L, capture(sensor, 0).GetImage(image, 0, 30, 100, true, false, false));
		assertTrue(sensor.led);
	}

	@Test
	public void smartCaptureSetsBrightnessFromGrayLevelAndRecaptures() {
		Sensor sensor = new Sensor();
		sensor.gray = 64;
		// Initial brightness 30 gave a mean gray of 64: target 128 asks for 30 * 128 / 64 = 60.
		assertEquals(0L, capture(sensor, 1).GetImage(new byte[W * H], 1, 30, 100, true, false, true));
		assertEquals(60, sensor.brightness);
		// The first frame at gray 64 leads to brightness 60 and a second capture.
		assertEquals(2, sensor.captures);

		sensor = new Sensor();
		// Already at the target: the first image is kept.
		assertEquals(0L, capture(sensor, 1).GetImage(new byte[W * H], 1, 30, 100, true, false, true));
		assertEquals(1, sensor.captures);
	}
}
