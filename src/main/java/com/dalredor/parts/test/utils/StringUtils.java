package com.dalredor.parts.test.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and AES helpers for the request signature (NewAPIController), the encrypted username
 * header and the encrypted space answer (LoginController).
 */
public class StringUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";

    /**
     * HMAC-SHA1 of data keyed with key, Base64 encoded on one line.
     */
    public static String sha1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA1"));
            byte[] raw = mac.doFinal(data.getBytes(UTF8));
            return Base64.encodeToString(raw, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the UTF-8 bytes of text as 32 lower-case hex characters.
     */
    public static String getMd5Hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES-128/CBC/PKCS5 of data, with the 16 characters of key as both key and IV, Base64 encoded on
     * one line.
     */
    public static String AES128EncryptWithKey(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        byte[] k = key.getBytes(UTF8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    /**
     * Inverse of AES128EncryptWithKey: decodes base64Text (line breaks allowed), decrypts it with key
     * as key and IV, and returns the UTF-8 text.
     */
    public static String decryptAESBase64(String key, String base64Text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        byte[] k = key.getBytes(UTF8);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        byte[] plain = cipher.doFinal(Base64.decode(base64Text, Base64.DEFAULT));
        return new String(plain, UTF8);
    }
}
