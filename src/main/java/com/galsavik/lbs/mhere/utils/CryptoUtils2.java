/*
 * Encrypts and decrypts strings with AES in GCM mode under one static key. The exchanged text is
 * Base64 of a 12-byte random IV followed by the ciphertext with its 16-byte authentication tag
 * appended. encrypt and decrypt are inverses over that layout, so any change to the IV or tag
 * length must be made in both. Checked exceptions from either path are rethrown unchanged through
 * sneakyThrow rather than wrapped.
 */
package com.galsavik.lbs.mhere.utils;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils2 {

    /**
     * Length of the IV in bytes; decrypt splits the decoded buffer at this offset.
     */
    private static final int GCM_IV_LENGTH=12;
    /**
     * Tag length in bytes; GCMParameterSpec takes bits, so 16 * 8 = 128.
     */
    private static final int GCM_TAG_LENGTH=16;

    // placeholder key bytes
    private static final byte[] keyBytes=new byte[16];
    private static final SecretKey key =new SecretKeySpec(keyBytes,"AES");

    public static String decrypt(String encText) {

        try {
            byte[] combined=Base64.decode(encText,Base64.NO_WRAP|Base64.DEFAULT);

            byte[] iv= Arrays.copyOfRange(combined,0,GCM_IV_LENGTH);
            // Everything after the IV, ciphertext plus tag, goes to doFinal as one block.
            byte[] enc=Arrays.copyOfRange(combined,GCM_IV_LENGTH,combined.length);

            Cipher cipher=Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec ivSpec=new GCMParameterSpec(GCM_TAG_LENGTH*8,iv);
            cipher.init(Cipher.DECRYPT_MODE, key,ivSpec);


            // doFinal checks the tag, so altered input or a different key throws here.
            byte[] dec=cipher.doFinal(enc);
            return new String(dec,"UTF8");
        } catch (final Exception e) {
            // The method never returns; writing "throw" lets the compiler accept the catch block
            // as ending the method.
            throw sneakyThrow(e);
        }
    }

    public static String encrypt(String text) {

        try {
            final byte[] iv = new byte[GCM_IV_LENGTH];
            // A fresh IV is drawn per call, so encrypting the same text twice gives different
            // output.
            new SecureRandom().nextBytes(iv);

            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            final GCMParameterSpec ivSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

            final byte[] encrypted = cipher.doFinal(text.getBytes("UTF8"));

            // Layout is iv || ciphertext+tag, the order decrypt expects.
            final byte[] myCombine = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, myCombine, 0, iv.length);
            System.arraycopy(encrypted, 0, myCombine, iv.length, encrypted.length);

            return Base64.encodeToString(myCombine,Base64.NO_WRAP|Base64.DEFAULT);
        } catch (final Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception, checked or not,
        // propagates as is.
        throw (T) thrown;
    }
}
