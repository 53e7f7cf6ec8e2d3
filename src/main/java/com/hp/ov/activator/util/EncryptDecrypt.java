package com.hp.ov.activator.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts passwords as they are stored and passed around: AES (ECB, PKCS5 padding)
 * under a 128-bit key, written as URL-safe Base64.
 */
public class EncryptDecrypt {

    /**
     * The key: the system property mwfm.password.key (16, 24 or 32 characters), by default the key
     * that the seeded users' passwords are stored under.
     */
    private static final byte[] KEY = System.getProperty("mwfm.password.key", "hpsa-pwd-key-128").getBytes(StandardCharsets.US_ASCII);

    public static String encrypt(String plain) throws EncryptDecryptException {
        try {
            return Base64.getUrlEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new EncryptDecryptException("Cannot encrypt the value: " + e.getMessage(), e);
        }
    }

    public static String decrypt(String encrypted) throws EncryptDecryptException {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new EncryptDecryptException("Cannot decrypt the value: " + e.getMessage(), e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
