/*
 * Opens an RFCOMM serial link to a Bluetooth fingerprint scanner and exchanges AES-encrypted,
 * checksummed frames with it. The constructor sets up the cipher, then calls open, updateInfo and
 * setSessionKey in that order, so the streams exist before the first command. Each command goes
 * through execute, which sends a frame with writeData, reads replies with readCommand and reopens
 * the link after I/O errors. A static lock is shared by every instance and serialises socket
 * creation in open and isAvailable. capture turns the delta-coded image reply into one byte per
 * pixel.
 */
package com.pelnenor.devices.fscanners.bluefin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

class BlueFinConnection {

	/**
	 * A null device throws NullPointerException instead of returning false.
	 */
	public static boolean isBlueFin(BluetoothDevice device) {
		if (device == null)
			throw new NullPointerException("device");
		return device.getName().contains("BlueFin");
	}
	
	
	/**
	 * Connects a throwaway socket, first through the insecure SPP service record and then through
	 * the reflective createRfcommSocket on channel 1, and closes it in both cases. It returns true
	 * only if one of the two connects, and it holds lockObject so the probe cannot overlap open().
	 */
	public static boolean isAvailable(BluetoothDevice device) {
		boolean available = false;
		synchronized (lockObject) {	
			BluetoothSocket tmp = null;
			try {
				tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				tmp.connect();
			} catch (Exception e) {
				Method m;
				try {
					m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
					tmp = (BluetoothSocket) m.invoke(device, 1);
					tmp.connect();
				} catch (Exception e2) {
					try {
						if (tmp != null)
							tmp.close();					
					} catch (Exception e5) {}
					// available is still false here.
					return available;
				}
			}
			try {
				if (tmp != null)
					tmp.close();					
			} catch (Exception e5) {}			
			available = true;
		}
		return available;
	}

	/**
	 * capture writes IMAGE_WIDTH * IMAGE_HEIGHT = 92160 bytes, one per pixel.
	 */
	static final int IMAGE_WIDTH = 256;
	static final int IMAGE_HEIGHT = 360;
	static final int IMAGE_RESOLUTION = 508;

	private String mDeviceName;
	private int mSerialNumber;
	private int mVersionHigh, mVersionLow;

	private static final byte[] DEFAULT_AES_KEY = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'A', 'E',
			'S', '_', 'K', 'E', 'Y', '_', '3', '2', '_','B', 'Y', 'T', 'E', 'S', '_', 'X', 'X', 'X' };

	/**
	 * The cipher is set up with this key, and the constructor sends it to the device as the
	 * session key.
	 */
	private byte[] mKey = DEFAULT_AES_KEY;

	private static final String TAG = BlueFinConnection.class.getSimpleName();

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static Object lockObject = new Object();
	private BluetoothDevice mDevice;
	private BluetoothSocket mSocket;
	private DataInputStream mIn;
	private DataOutputStream mOut;
	private Cipher mCipher;
	private SecretKeySpec mSecretKey;

	/**
	 * Only cipher setup failures are wrapped in IOException. Exceptions from open, updateInfo and
	 * setSessionKey propagate unchanged.
	 */
	BlueFinConnection(BluetoothDevice device) throws Exception {
		try {
			mDevice = device;
			mCipher = Cipher.getInstance("AES/ECB/NoPadding");
			mSecretKey = new SecretKeySpec(mKey, "AES");
		} catch (Exception e) {
			Log.e(TAG, "Initialization failed", e);
			throw new IOException("Failed to create communication with BlueFin device.", e);
		}
		open();
		updateInfo();
		setSessionKey(mKey);
	}

	/**
	 * Any existing socket is closed first. If both connect methods fail, or the streams cannot be
	 * obtained, the socket is closed again and the last error is rethrown.
	 */
	private void open() throws Exception {
		synchronized (lockObject) {
			close();
			Exception err = null;
			try {
				mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
			} catch (Exception e) {
				Method m;
				try {
					m = mDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
					mSocket = (BluetoothSocket) m.invoke(mDevice, 1);
					mSocket.connect();
				} catch (Exception e2) {
					err = e2;
				}
			}
			if (err == null) {
				try {
					mIn = new DataInputStream(mSocket.getInputStream());
					mOut = new DataOutputStream(mSocket.getOutputStream());
					return;
				} catch (Exception e) {
					err = e;
				}
			}
			close();
			if (err != null)
				throw err;
		}
	}

	private static final int NEW_FINGERPRINT = 2;

	/**
	 * The 6-byte header is the big-endian clear length, then the sum of the encrypted bytes, then
	 * the sum of header bytes 0 to 3, each as a 16-bit value. For example, the one-byte command 3
	 * gives length bytes 0x00 0x01 followed by 16 encrypted bytes.
	 */
	private void writeData(byte[] data) throws IOException {
		if (null == data || 0 == data.length)
			return;
		int tmp;
		int sum;
		byte[] hdrData = new byte[6];
		int size = data.length;
		hdrData[0] = (byte) (size / 256);
		hdrData[1] = (byte) (size % 256);
		byte[] data_enc = performEncrypt(data);
		sum = 0;
		for (tmp = 0; tmp < data_enc.length; ++tmp) {
			sum += data_enc[tmp] & 0xff;
		}
		hdrData[2] = (byte) (sum / 256);
		hdrData[3] = (byte) (sum % 256);
		sum = 0;
		for (tmp = 0; tmp < 4; ++tmp) {
			sum += hdrData[tmp] & 0xff;
		}
		hdrData[4] = (byte) (sum / 256);
		hdrData[5] = (byte) (sum % 256);
		mOut.write(hdrData);
		mOut.write(data_enc);
		mOut.flush();
	}

	/**
	 * The 8-byte header holds a 32-bit big-endian length, a 16-bit payload checksum and a 16-bit
	 * sum of header bytes 0 to 5. The method returns null if the header does not arrive or the
	 * cipher cannot be initialised.
	 */
	private byte[] readCommand() throws IOException {
		byte[] header = readRaw(8);
		if (null == header)
			return null;
		int responseLength = (header[0] & 0xff) * 256 * 256 * 256 + (header[1] & 0xff) * 256 * 256 + (header[2] & 0xff)
				* 256 + (header[3] & 0xff);
		int payloadChecksumExpected = ((header[4] & 0xff) * 256 + (header[5] & 0xff)) & 0xffff;
		int headerChecksumExpected = (header[6] & 0xff) * 256 + (header[7] & 0xff);
		headerChecksumExpected &= 0xffff;
		int headerChecksumCalculated = 0;
		for (int i = 0; i < 6; ++i) {
			headerChecksumCalculated += header[i] & 0xff;
		}
		headerChecksumCalculated &= 0xffff;
		if (headerChecksumCalculated != headerChecksumExpected) {
			Log.e(TAG, " hchk " + Integer.toHexString(headerChecksumExpected));
			Log.e(TAG, " tmp " + Integer.toHexString(headerChecksumCalculated));
			Log.e(TAG, " len " + header.length);
			Log.e(TAG, "Header chk fail");
			throw new IOException("Header checksum invalid for read data.");
		}

		// Rounds up to whole AES blocks, so a length of 33 becomes 48.
		int blockLength = (responseLength + 15) / 16 * 16;
		int dataLen = blockLength;
		byte[] data = new byte[dataLen];
		int offset = 0;
		int outputOffset = 0;
		int dataRead;
		int retryCount = 0;
		int payloadChecksumCalculated = 0;
		// The checksum covers the whole padded block, except when the block length is 34576, where
		// only responseLength bytes count.
		int payloadLength = (blockLength == 34576) ? responseLength : blockLength;
		try {
			mCipher.init(Cipher.DECRYPT_MODE, mSecretKey);
		} catch (InvalidKeyException e1) {
			Log.e(TAG, "Failed to initialize decryption", e1);
			return null;
		}
		// The loop gives up after 20 consecutive empty polls 10 ms apart. The dataLen check after
		// doFinal then throws.
		while (dataLen > 0) {
			if (mIn.available() <= 0) {
				++retryCount;
				if (retryCount < 20) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
					continue;
				}
				break;
			}
			dataRead = mIn.read(data, offset, dataLen);
			if (dataRead == -1)
				break;
			// Bytes are summed while still ciphertext, because the update below decrypts over the
			// same array.
			for (int j = 0; j < dataRead; ++j) {
				if (j + offset < payloadLength) {
					payloadChecksumCalculated += data[j + offset] & 0xff;
					payloadChecksumCalculated &= 0xffff;
				}
			}

			try {
				// Decrypts in place. The output position never passes the input position, so
				// unread ciphertext is not overwritten.
				outputOffset += mCipher.update(data, offset, dataRead, data, outputOffset);
				offset += dataRead;
				dataLen -= dataRead;
				retryCount = 0;
			} catch (ShortBufferException e) {
				Log.e(TAG, "Failed to update cypher: buffer too short", e);
				return null;
			}
		}
		try {
			mCipher.doFinal(data, outputOffset);
		} catch (Exception e) {
			Log.e(TAG, "Failed to finalize decryption", e);
			return null;
		}
		if (dataLen > 0)
			throw new IOException("Failed to read payload after reading header.");
		if (payloadChecksumCalculated != payloadChecksumExpected) {
			Log.e(TAG, " fchk " + Integer.toHexString(payloadChecksumExpected));
			Log.e(TAG, " tmp " + Integer.toHexString(payloadChecksumCalculated));
			Log.e(TAG, " reslen " + responseLength);
			Log.e(TAG, " len " + blockLength);
			System.out.println("Body chk fail");
			throw new IOException("Payload checksum invalid for read data.");
		}
		return data;
	}

	/**
	 * Returns null after 50 consecutive empty polls 5 ms apart. At end of stream it returns the
	 * array with its unfilled tail left as zeros.
	 */
	private byte[] readRaw(int dataLen) throws IOException {
		byte[] data = new byte[dataLen];
		int offset = 0;
		int retryCount = 0;
		while (dataLen > 0) {
			if (mIn.available() <= 0) {
				++retryCount;
				if (retryCount < 50) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
					continue;
				} else
					return null;
			}
			int dataRead = mIn.read(data, offset, dataLen);
			if (dataRead == -1)
				break;
			offset += dataRead;
			dataLen -= dataRead;
			retryCount = 0;
		}
		return data;
	}

	/**
	 * Stale input is drained first. A reply matches when its first byte equals the command code
	 * plus 0x80, for example 3 gives 0x83. Mismatched replies are skipped, and each mismatch also
	 * advances the attempt counter i. An IOException reopens the socket, and if reopening throws,
	 * that exception escapes. When no reply is left, the saved IOException or a "Too many retries"
	 * error is thrown.
	 */
	private byte[] execute(byte[] command) throws Exception {
		byte[] res = null;
		int count = mIn.available();
		if (count > 0)
			mIn.skipBytes(count);
		IOException savedException = null;
		for (int i = 0; i < 3; i++) {
			try {
				writeData(command);
				while ((res = readCommand()) != null) {
					if ((res[0] & 0xff) != (command[0] & 0xff) + 0x80) {
						Log.d(TAG, "Command mismatch: " + (res[0] & 0xff));
						if (++i > 3)
							break;
					} else
						break;
				}
				if (res != null)
					break;
				Log.d(TAG, "Command failed, retrying. Failed command: " + command[0]);
			}
			catch (IOException e) {
				savedException = e;
				close();
				open();
			}
		}
		if (null == res) {
			if (null != savedException)
				throw savedException;
			throw new IOException("Too many retries.");
		}
		return res;
	}

	/**
	 * Zero-pads the input to a multiple of 16 for ECB with no padding. Errors are logged, and rv
	 * stays null if they happen before it is allocated.
	 */
	private byte[] performEncrypt(byte[] clearText) {
		byte[] tmp = new byte[(clearText.length + 15) / 16 * 16];
		byte[] rv = null;
		try {
			mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
			rv = new byte[mCipher.getOutputSize(tmp.length)];
			for (int i = 0; i < clearText.length; i++) {
				tmp[i] = clearText[i];
			}
			int oLen = mCipher.update(tmp, 0, tmp.length, rv, 0);
			mCipher.doFinal(rv, oLen);
		} catch (Exception ce) {
			Log.e(TAG, "Encryption error", ce);
		}
		return rv;
	}

	/**
	 * Sends command 5 followed by the key bytes. mSecretKey is replaced only after reply byte 12
	 * is 1, so that reply is still decrypted with the previous key.
	 */
	private void setSessionKey(byte[] key) throws Exception {
		byte[] cmd = new byte[33];
		cmd[0] = 5;
		for (int i = 0; i < key.length; ++i)
			cmd[i + 1] = key[i];
		byte[] data = execute(cmd);
		if (data[12] != 1)
			throw new IOException("Failed to set AES key");
		mSecretKey = new SecretKeySpec(key, "AES");
	}

	/**
	 * Sends command 3. Reply bytes 1 to 7 are the name, bytes 8 to 11 form the big-endian serial
	 * number, and bytes 12 and 13 are the version.
	 */
	private void updateInfo() throws Exception {
		byte[] cmd = new byte[1];
		cmd[0] = 3;
		byte[] res = execute(cmd);
		char[] deviceName = new char[7];
		for (int i = 0; i < deviceName.length; ++i)
			deviceName[i] = (char) (res[i + 1]);
		mDeviceName = new String(deviceName);
		mSerialNumber = res[8] * 256 * 256 * 256 + res[9] * 256 * 256 + res[10] * 256 + res[11];
		mVersionHigh = res[12];
		mVersionLow = res[13];
	}

	public boolean isOpened() {
		return (mSocket != null) && mSocket.isConnected();
	}

	/**
	 * Only the socket is released. mIn and mOut keep their references until open replaces them.
	 */
	public void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "Failed to close socket", e);
			}
			mSocket = null;
		}
	}

	public boolean isFingerprintPresent() throws Exception {
		byte[] cmd = new byte[] { 9 };
		// Sends command 9. Reply byte 13 equal to NEW_FINGERPRINT (2) means a finger is present.
		return execute(cmd)[13] == NEW_FINGERPRINT;
	}

	/**
	 * data must hold at least 92160 bytes. The reply is read from offset 12 as 34560 packed bytes,
	 * three per eight pixels.
	 */
	public void capture(byte[] data) throws Exception {
		byte[] cmd = new byte[6];
		cmd[0] = 16;
		cmd[3] = 33;
		byte[] res = execute(cmd);
		Log.d(TAG, "res.length = " + res.length);
		// Each pixel is the previous one plus a step. Nothing is clamped, so a stored byte is the
		// low 8 bits of the running value: 128 + 64 + 64 = 256 stores 0.
		int lastValue = 128;
		int imagePosition = IMAGE_HEIGHT * IMAGE_WIDTH;
		int inputPos = 12;
		int[] steps = new int[] { -64, -22, -8, -3, 3, 8, 22, 64 };
		int rawData, stepPos;
		int KCA;
		// Every 3 input bytes hold eight 3-bit step codes; pixels are written from the end of the image
		for (int i = 0; i < IMAGE_HEIGHT * IMAGE_WIDTH / 8; ++i) {
			// Three bytes are assembled little-endian into 24 bits.
			KCA = res[inputPos++] & 0xff;
			KCA += (res[inputPos++] & 0xff) << 8;
			KCA += (res[inputPos++] & 0xff) << 16;
			for (int x = 0; x < 8; ++x) {
				// Codes are taken from the low 3 bits upward. With a first group of 0x05 0x00
				// 0x00, code 5 gives step 8, which writes 136 at index 92159, and the next code 0
				// gives 72.
				stepPos = KCA & 0x7;
				rawData = lastValue + steps[stepPos];
				lastValue = rawData;
				data[--imagePosition] = (byte) (rawData & 0xff);
				KCA = KCA >> 3;
			}
		}
	}

	/**
	 * The name, serial number and versions are filled by updateInfo during construction.
	 */
	public String getDeviceName() {
		return mDeviceName;
	}

	public int getSerialNumber() {
		return mSerialNumber;
	}

	public int getVersionHigh() {
		return mVersionHigh;
	}

	public int getVersionLow() {
		return mVersionLow;
	}

}
