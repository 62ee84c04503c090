/*
 * Static helpers for symmetric encryption. AES uses 32-byte keys in ECB mode with PKCS5 padding;
 * triple DES uses 24-byte keys in CBC mode with PKCS5 padding and the fixed IV ivZeroes. The
 * public methods only choose the key length, algorithm and transformation, then delegate to the
 * private encrypt and decrypt, which first fit the key to the required length with padKey. Keys
 * can be drawn from SecureRandom, padded from given bytes, or taken from a passphrase's UTF-8
 * bytes. Failures inside the try blocks are caught and turned into a null result instead of an
 * exception.
 */
package com.zalrafen.biometrics;

import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{

    public static final int AES_KEY_LENGTH  = 32;
    public static final int DES3_KEY_LENGTH = 24;
    private static       SecureRandom rnd   = new SecureRandom();
    /**
     * Eight bytes matches the DESede block size, which CBC needs as its IV length; every
     * triple-DES call shares this array.
     */
    private static       byte[] ivZeroes    = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};


    private static byte[] rndKey(int expectedKeyLength)
    {
        byte[] rndKey = new byte[expectedKeyLength];
        // Each call fills a fresh array, so no two keys share storage.
        rnd.nextBytes(rndKey);
        return rndKey;
    }

    // Truncates or zero-pads the key to the expected length.
    private static byte[] padKey(byte[] key, int expectedKeyLength)
    {
        // A key that already has the right length is returned as the same array, not a copy.
        // Otherwise a 5-byte key for DESede becomes its 5 bytes followed by 19 zeros, and a
        // 40-byte key for AES keeps only its first 32 bytes.
        if (expectedKeyLength == key.length)
        {
            return key;
        }
        else
        {
            byte[] keyPad = new byte[expectedKeyLength];
            System.arraycopy(key, 0, keyPad, 0, Math.min(key.length, keyPad.length));
            return keyPad;
        }
    }

    private static byte[] keyFromPhrase(String passphrase, int expectedKeyLength)
    {
        try
        {
            // Length counts bytes, not characters: "abc" gives 3 bytes padded to 32, while a
            // character outside ASCII takes several bytes. A null passphrase throws inside the try
            // and so returns null.
            byte[] key = passphrase.getBytes("UTF-8");
            return padKey(key, expectedKeyLength);
        }
        catch (Exception ex)
        {
        }
        return null;
    }

    private static byte[] encrypt(byte[] key, byte[] clearInput, int expectedKeyLength,
                                  String keyType, String cipherType, byte[] IV)
    {
        // padKey runs outside the try, so a null key throws NullPointerException to the caller
        // instead of returning null.
        byte[] theKey = padKey(key, expectedKeyLength);
        try
        {
            SecretKey sk = new SecretKeySpec(theKey, keyType);
            Cipher cipher = Cipher.getInstance(cipherType);
            // A null IV is the case for AES/ECB, which takes no IV.
            if (IV != null)
            {
                IvParameterSpec ivps = new IvParameterSpec(IV);
                cipher.init(Cipher.ENCRYPT_MODE, sk, ivps);
            }
            else
            {
                cipher.init(Cipher.ENCRYPT_MODE, sk);
            }
            // PKCS5 padding always adds at least one byte, so for AES 20 bytes encrypt to 32 and
            // 16 bytes also to 32; for DESede 10 bytes become 16.
            return cipher.doFinal(clearInput);
        }
        catch (Exception ex)
        {
            // Any failure, such as an unknown transformation or an unsuitable key, is logged and
            // ends in null.
            Log.d("ENCRYPTION ERROR", ex.getMessage());
        }
        return null;
    }

    private static byte[] encrypt(byte[] key, String clearText, int expectedKeyLength,
                                  String keyType, String cipherType, byte[] IV)
    {
        try
        {
            // Text is encoded as UTF-8 before encryption.
            byte[] clearInput = clearText.getBytes("UTF-8");
            return encrypt(key, clearInput, expectedKeyLength, keyType, cipherType, IV);
        }
        catch (Exception e)
        {
        }
        return null;
    }

    private static byte[] decrypt(byte[] key, byte[] cipherInput, int expectedKeyLength,
                                  String keyType, String cipherType, byte[] IV)
    {
        byte[] theKey = padKey(key, expectedKeyLength);
        try
        {
            SecretKey sk = new SecretKeySpec(theKey, keyType);
            Cipher cipher = Cipher.getInstance(cipherType);
            if (IV != null)
            {
                IvParameterSpec ivps = new IvParameterSpec(IV);
                cipher.init(Cipher.DECRYPT_MODE, sk, ivps);
            }
            else
            {
                cipher.init(Cipher.DECRYPT_MODE, sk);
            }
            // A padding error from a wrong key or corrupted input is caught below and yields null.
            return cipher.doFinal(cipherInput);
        }
        catch (Exception ex)
        {
            Log.d("DECRYPTION ERROR: ", ex.getMessage());
        }
        return null;
    }

    private static String decryptToString(byte[] key, byte[] cipherInput, int expectedKeyLength,
                                          String keyType, String cipherType, byte[] IV)
    {
        byte[] clearText = decrypt(key, cipherInput, expectedKeyLength, keyType, cipherType, IV);
        if (clearText == null)
        {
            return null;
        }
        else
        {
            // Bytes are decoded with the platform default charset.
            return new String(clearText);
        }
    }

    public static byte[] aesRandomKey()
    {
        return rndKey(AES_KEY_LENGTH);
    }

    public static byte[] aesPadKey(byte[] key)
    {
        return padKey(key, AES_KEY_LENGTH);
    }

    public static byte[] aesKeyFromPhrase(String passphrase)
    {
        return keyFromPhrase(passphrase, AES_KEY_LENGTH);
    }

    public static boolean aesKeyLengthCorrect(byte[] key)
    {
        // A null key throws here.
        return AES_KEY_LENGTH == key.length;
    }

    public static byte[] aesEncrypt(byte[] key, byte[] clearInput)
    {
        // ECB mode is used with no IV, so a null IV is passed.
        return encrypt(key, clearInput, AES_KEY_LENGTH,
                "AES", "AES/ECB/PKCS5Padding", null);
    }

    public static byte[] aesEncrypt(byte[] key, String clearText)
    {
        return encrypt(key, clearText, AES_KEY_LENGTH,
                "AES", "AES/ECB/PKCS5Padding", null);
    }

    public static byte[] aesDecrypt(byte[] key, byte[] cipherInput)
    {
        return decrypt(key, cipherInput, AES_KEY_LENGTH,
                "AES", "AES/ECB/PKCS5Padding", null);
    }

    public static String aesDecryptToString(byte[] key, byte[] cipherInput)
    {
        return decryptToString(key, cipherInput, AES_KEY_LENGTH,
                "AES", "AES/ECB/PKCS5Padding", null);
    }

    public static byte[] des3RandomKey()
    {
        return rndKey(DES3_KEY_LENGTH);
    }

    public static byte[] des3PadKey(byte[] key)
    {
        return padKey(key, DES3_KEY_LENGTH);
    }

    public static byte[] des3KeyFromPhrase(String passphrase)
    {
        return keyFromPhrase(passphrase, DES3_KEY_LENGTH);
    }

    public static boolean des3KeyLengthCorrect(byte[] key)
    {
        return DES3_KEY_LENGTH == key.length;
    }

    public static byte[] des3Encrypt(byte[] key, byte[] clearInput)
    {
        // CBC mode with the shared ivZeroes, used identically for encryption and decryption.
        return encrypt(key, clearInput, DES3_KEY_LENGTH,
                "DESede", "DESede/CBC/PKCS5Padding", ivZeroes);
    }

    public static byte[] des3Encrypt(byte[] key, String clearText)
    {
        return encrypt(key, clearText, DES3_KEY_LENGTH,
                "DESede", "DESede/CBC/PKCS5Padding", ivZeroes);
    }

    public static byte[] des3Decrypt(byte[] key, byte[] cipherInput)
    {
        return decrypt(key, cipherInput, DES3_KEY_LENGTH,
                "DESede", "DESede/CBC/PKCS5Padding", ivZeroes);
    }

    public static String des3DecryptToString(byte[] key, byte[] cipherInput)
    {
        return decryptToString(key, cipherInput, DES3_KEY_LENGTH,
                "DESede", "DESede/CBC/PKCS5Padding", ivZeroes);
    }
}
