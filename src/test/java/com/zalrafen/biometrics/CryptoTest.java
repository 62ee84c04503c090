/*
 * Tests the Crypto AES helpers with a published AES-256 vector, keys built from passphrases, and
 * decryption with a wrong key.
 */
package com.zalrafen.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
	private static byte[] hex(String s) {
		// The "01" prefix keeps leading zero bytes that BigInteger would drop, and that byte is
		// then cut off: "0001" becomes 01 00 01 and then 00 01.
		byte[] b = new BigInteger("01" + s, 16).toByteArray();
		return Arrays.copyOfRange(b, 1, b.length);
	}

	@Test
	public void aesEncryptsWithTheGivenKey() {
		// AES-256 known answer (FIPS-197 C.3); PKCS5 padding adds a second block.
		byte[] key = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
		byte[] clear = hex("00112233445566778899aabbccddeeff");
		byte[] cipher = Crypto.aesEncrypt(key, clear);
		// 16 bytes of clear text plus a full block of padding gives 32.
		assertEquals(32, cipher.length);
		// Only the first block is compared with the known answer; the second block is padding.
		assertArrayEquals(hex("8ea2b7ca516745bfeafc49904b496089"), Arrays.copyOf(cipher, 16));
		assertArrayEquals(clear, Crypto.aesDecrypt(key, cipher));
	}

	@Test
	public void phraseKeyIsZeroPaddedAndWrongKeyFails() {
		byte[] key = Crypto.aesKeyFromPhrase("secret");
		// The six bytes of "secret" are followed by 26 zero bytes, for a 32-byte key.
		assertArrayEquals(Arrays.copyOf("secret".getBytes(), 32), key);
		byte[] cipher = Crypto.aesEncrypt(key, "pensioner 1001");
		// The raw six-byte phrase also decrypts, so the decrypt path accepts an unpadded phrase
		// key.
		assertEquals("pensioner 1001", Crypto.aesDecryptToString("secret".getBytes(), cipher));
		// A wrong key gives null rather than an exception.
		assertNull(Crypto.aesDecryptToString(Crypto.aesKeyFromPhrase("other"), cipher));
	}
}
