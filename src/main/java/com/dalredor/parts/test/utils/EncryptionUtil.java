package com.dalredor.parts.test.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the e-mail and password that SessionManager writes to the shared preferences from being
 * stored as plain text. AES-128/CBC/PKCS5 with a fresh random IV per value; the stored text is
 * Base64 (one line) of IV followed by cipher text. The key is part of the app, so this hides the
 * values at rest but does not stand against someone who holds the app itself.
 */
public class EncryptionUtil {

    private static final String TAG = "EncryptionUtil";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final byte[] KEY = {
            (byte) 0x3A, (byte) 0x91, (byte) 0x5C, (byte) 0xE2, (byte) 0x07, (byte) 0xB4, (byte) 0x68, (byte) 0xD9,
            (byte) 0x1F, (byte) 0xA6, (byte) 0x4B, (byte) 0x83, (byte) 0xF0, (byte) 0x2D, (byte) 0x75, (byte) 0xC8
    };
    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns the encrypted form of text, or null when text is null.
     */
    public static String encrypt(String text) {
        if (text == null)
            return null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the text that encrypt produced stored, or null when stored is null or cannot be
     * decrypted.
     */
    public static String decrypt(String stored) {
        if (stored == null)
            return null;
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, UTF8);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "decrypt failed", e);
            return null;
        }
    }
}
