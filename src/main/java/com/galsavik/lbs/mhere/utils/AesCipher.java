/*
 * Encrypts text to Base64 and decrypts Base64 back to text with AES, building the key directly
 * from the secret string's bytes in the platform default charset. Both directions get the cipher
 * transformation name by passing the same encoded string through CryptoUtils.getDecodedData, and
 * any failure is printed and rethrown unchecked.
 */
package com.galsavik.lbs.mhere.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption and decryption of text with a key taken from the bytes of the given secret.
 */
public class AesCipher
{
    public static String decrypt(String encryptedText, String secretKey)  {

        byte[] raw = null;
        SecretKeySpec skeySpec = null;

        try {
            // The secret's byte length must be a valid AES key size (16, 24 or 32 bytes);
            // otherwise init throws and the caller gets a RuntimeException.
            skeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(CryptoUtils.getDecodedData("QUVTL0VDQi9QS0NTNVBhZGRpbmc="));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
             raw= decrypted;

        } catch (Exception e) {
            System.out.println(e.toString());
            throw new RuntimeException(e);

        }

        return new String(raw);
    }
    public static String encrypt(String cleartext, String secretKey)
    {

        SecretKeySpec skeySpec = null;
        byte[] raw = null;
        byte[] encrypted = null;

        try {

            skeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(CryptoUtils.getDecodedData("QUVTL0VDQi9QS0NTNVBhZGRpbmc="));
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(cleartext.getBytes());
            raw=encrypted;

        } catch (Exception e) {
            System.out.println(e.toString());
            throw new RuntimeException(e);

        }

        // Apache commons encodeBase64 adds no line breaks, and decrypt's Base64.DEFAULT decoding
        // accepts this output.
        String encryptredText = new String(org.apache.commons.codec.binary.Base64.encodeBase64(raw));
        return encryptredText;
    }
}
