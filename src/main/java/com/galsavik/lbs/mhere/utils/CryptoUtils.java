/*
 * Encrypts and decrypts strings with AES-GCM as lowercase hex, and holds the hex, Base64 and
 * Caesar helpers they use. The key is a Caesar-shifted value stored in the user-data preferences
 * when present; otherwise it is the argument to encrypt and decrypt, or, for encryptX and
 * decryptX, whatever SKey an earlier call left. Encryption pads the text with spaces to a multiple
 * of 16 characters and puts a random 12-byte nonce ahead of the cipher text. Decryption splits
 * them again, falls back to the fixed iv, and strips trailing spaces. Each public call resets the
 * static cipher, keyspec and ivspec that decryptNonceAndCipherText reads.
 */
package com.galsavik.lbs.mhere.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.MHereConstants;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    // Data Encyption / decryption
    private static String salt;
    private static int iterations = 65536;
    private static int keySize = 128;
    private static byte[] ivBytes;
    /**
     * Decoded from Base64 once at class load; its bytes form the fallback GCM iv for values that
     * lack their own nonce.
     */
    private static String iv = getDecodedData("ZmVkY2JhOTg3NjU0MzIxMA==");
    private static SecretKeySpec keyspec;
    private static IvParameterSpec ivspec;
    private static SecretKey secretKey;
    private static Cipher cipher;
    /**
     * Starts empty and keeps the last key set by any call; encryptX and decryptX use it as is when
     * no key is stored in preferences.
     */
    private static String SKey = "";
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";
    private static final int NONCE_LENGTH = 12;

    /// Convert Bytes to Hex data
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }

        int len = data.length;
        String str = "";
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF turns a negative byte into 0-255, and values below 16 get a
            // leading zero so every byte yields two characters: byte -1 gives "ff" and byte 10
            // gives "0a".
            if ((data[i] & 0xFF) < 16)
                str = str + "0" + java.lang.Integer.toHexString(data[i] & 0xFF);
            else
                str = str + java.lang.Integer.toHexString(data[i] & 0xFF);
        }
        return str;
    }

    public static String crossPlatformDecrypt(String encrypted) {
        return AesCipher.decrypt(encrypted, getDecodedData("ZmVkY2JhOTg3NjU0MzIxMA=="));
    }

    public static String crossPlatformEncryption(String textToEncrypt) {
        return AesCipher.encrypt(textToEncrypt, getDecodedData("ZmVkY2JhOTg3NjU0MzIxMA=="));
    }

    public static String decrypt(String encrypted, String DEncodeData) {
        // The argument is only the default key; a key stored in preferences overrides it.
        SKey = DEncodeData;
        SharedPreferences userSettings = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0);
        String exKey = userSettings.getString(MHApplication.getContext().getString(R.string.sharepref_KEY), "");
        // The stored key is kept Caesar-shifted by MHereConstants.SHIFT, so decryptCaesar undoes
        // the shift before use.
        if (!exKey.equals("")) {
            SKey = decryptCaesar(exKey, MHereConstants.SHIFT);
        }
        ivspec = new IvParameterSpec(iv.getBytes());
        // The key bytes must have a length AES accepts (16, 24 or 32). Otherwise cipher.init
        // throws inside the helper and the call ends in IllegalStateException.
        keyspec = new SecretKeySpec(SKey.getBytes(), "AES");

        // Blank or whitespace-only input returns an empty string without touching the cipher.
        if (encrypted.trim().equals("")) {
            return "";
        } else {
            try {
                // If getInstance fails, the error is only logged and the helper uses whatever
                // cipher an earlier call left, or null on the first call.
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
            } catch (NoSuchAlgorithmException e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
            } catch (NoSuchPaddingException e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
            }

            byte[] original = null;
            try {
                // Non-hex text, too short an array, or a tag that matches neither the stored nonce
                // nor the fixed iv is logged and rethrown as IllegalStateException.
                original = decryptNonceAndCipherText(hexToBytes(encrypted));
            } catch (Exception e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
                throw new IllegalStateException(e);
            }

            // Bytes decode in the platform default charset. The regex removes the spaces padString
            // added, and also any trailing spaces the original text had.
            return new String(original).replaceAll(" +$", "");
        }
    }

    public static String decryptCaesar(String input, int key) {
        String output = "";

        input = input.toLowerCase();
        for (int i = 0; i < input.length(); i++) {
            // With key 3, 'a' gives (0 - 3) % 26 = -3, which is corrected to 23, 'x'. A character
            // outside a-z has index -1, so '1' becomes 'w'.
            int x = ALPHABET.indexOf(input.charAt(i));
            int decrypt = (x - key) % 26;
            if (decrypt < 0) {
                decrypt += 26;
            }
            output += ALPHABET.charAt(decrypt);
        }
        return output;
    }

    /**
     * Same steps as decrypt but with no key argument. Without a stored key, SKey is reused, and
     * while it is still empty the SecretKeySpec constructor throws.
     */
    public static String decryptX(String encrypted) {
        SharedPreferences userSettings = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0);
        String exKey = userSettings.getString(MHApplication.getContext().getString(R.string.sharepref_KEY), "");
        if (!exKey.equals("")) {
            SKey = decryptCaesar(exKey, MHereConstants.SHIFT);
        }
        ivspec = new IvParameterSpec(iv.getBytes());

        keyspec = new SecretKeySpec(SKey.getBytes(), "AES");

        if (encrypted.trim().equals("")) {
            return "";
        } else {
            try {
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
            } catch (NoSuchAlgorithmException e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
            } catch (NoSuchPaddingException e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
            }

            byte[] original = null;
            try {
                original = decryptNonceAndCipherText(hexToBytes(encrypted));
            } catch (Exception e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
                throw new IllegalStateException(e);
            }

            return new String(original).replaceAll(" +$", "");
        }
    }

    /** Reads the nonce stored in front of the cipher text; keyspec and ivspec are set by the caller. */
    private static byte[] decryptNonceAndCipherText(byte[] ed) throws Exception {
        try {
            // The first 12 bytes are the nonce and the rest is cipher text followed by the 128-bit
            // (16-byte) tag, which doFinal checks before returning anything.
            cipher.init(Cipher.DECRYPT_MODE, keyspec, new GCMParameterSpec(128, ed, 0, NONCE_LENGTH));
            return cipher.doFinal(ed, NONCE_LENGTH, ed.length - NONCE_LENGTH);
        } catch (AEADBadTagException e) {
            // A value stored before each one got its own nonce was encrypted with the fixed iv.
            // A new Cipher takes it, since one set up for a 12-byte nonce refuses another length.
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            return cipher.doFinal(ed);
        }
    }

    public static String encrypt(String plainText, String DEncodeData) {
        SKey = DEncodeData;
        SharedPreferences userSettings = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0);
        String exKey = userSettings.getString(MHApplication.getContext().getString(R.string.sharepref_KEY), "");
        if (!exKey.equals("")) {
            SKey = decryptCaesar(exKey, MHereConstants.SHIFT);
        }
        ivspec = new IvParameterSpec(iv.getBytes());

        keyspec = new SecretKeySpec(SKey.getBytes(), "AES");

        if (plainText.trim().equals("")) {
            return "";
        } else {
            try {
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
            } catch (NoSuchAlgorithmException e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
            } catch (NoSuchPaddingException e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
            }

            byte[] cipherText = null;
            // Each value gets a fresh random nonce, stored in front of its cipher text.
            byte[] nonce = new byte[NONCE_LENGTH];
            new SecureRandom().nextBytes(nonce);
            try {
                // The tag length is 128 bits, so the cipher text is 16 bytes longer than the
                // padded input.
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, new GCMParameterSpec(128, nonce));
                cipherText = cipher.doFinal(padString(plainText).getBytes());
            } catch (Exception e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
                throw new IllegalStateException(e);
            }
            // For "abc", padding gives 16 characters, and 16 bytes plus a 16-byte tag make 32
            // bytes, or 64 hex characters. The 24-character nonce in front brings the total to 88.
            return bytesToHex(nonce) + bytesToHex(cipherText);
        }
    }

    public static String encryptCaesar(String input, int key) {
        String output = "";

        input = input.toLowerCase();
        for (int i = 0; i < input.length(); i++)
            output += ALPHABET.charAt((ALPHABET.indexOf(input.charAt(i)) + key) % 26);
        return output;
    }

    public static String encryptX(String plainText) {
        SharedPreferences userSettings = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0);
        String exKey = userSettings.getString(MHApplication.getContext().getString(R.string.sharepref_KEY), "");
        if (!exKey.equals("")) {
            SKey = decryptCaesar(exKey, MHereConstants.SHIFT);
        }

        ivspec = new IvParameterSpec(iv.getBytes());

        keyspec = new SecretKeySpec(SKey.getBytes(), "AES");

        if (plainText.trim().equals("")) {
            return "";
        } else {
            try {
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
            } catch (NoSuchAlgorithmException e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
            } catch (NoSuchPaddingException e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
            }

            byte[] cipherText = null;
            // Each value gets a fresh random nonce, stored in front of its cipher text.
            byte[] nonce = new byte[NONCE_LENGTH];
            new SecureRandom().nextBytes(nonce);
            try {
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, new GCMParameterSpec(128, nonce));
                cipherText = cipher.doFinal(padString(plainText).getBytes());
            } catch (Exception e) {
                DebugLog.logError(CryptoUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
                throw new IllegalStateException(e);
            }
            return bytesToHex(nonce) + bytesToHex(cipherText);
        }
    }

    public static String getDecodedData(String dData) {
        byte[] Cryptdata;
        // Android Base64 decoding, then UTF-8 text with leading and trailing whitespace trimmed;
        // malformed Base64 throws IllegalArgumentException.
        Cryptdata = Base64.decode(dData, Base64.DEFAULT);

        String text = "";
        try {
            text = new String(Cryptdata, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        text = text.trim();
        return text;
    }

    public static String hex(String str) {

        String ret = new String();
        try {
            // Bytes come from the platform default charset; each becomes two uppercase hex digits
            // followed by a space, so "A" gives "41 ".
            byte[] cp1252bytes = str.getBytes();
            for (int i = 0; i < cp1252bytes.length; i++) {
                ret += "0123456789ABCDEF".charAt(0xf & (cp1252bytes[i] >> 4));
                ret += "0123456789ABCDEF".charAt(0xf & cp1252bytes[i]) + " ";

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return (ret);
    }

    public static byte[] hexToBytes(String hexString) {
        if (hexString == null)
            return null;

        // Null or fewer than two characters returns null. An odd length drops the last character,
        // "0aff" gives {10, -1}, and non-hex pairs throw NumberFormatException.
        if (hexString.length() < 2)
            return null;

        byte[] d = new byte[hexString.length() / 2];

        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return d;
    }

    private static String padString(String source) {
        char paddingChar = ' ';
        int size = 16;
        int x = source.length() % size;
        // Always adds 1 to 16 spaces: 5 characters get 11 to reach 16, while exactly 16 get a full
        // extra 16 to reach 32.
        int padLength = size - x;

        for (int i = 0; i < padLength; i++) {
            source += paddingChar;
        }

        return source;
    }
}
