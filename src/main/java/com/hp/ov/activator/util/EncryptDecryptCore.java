package com.hp.ov.activator.util;

/**
 * Decrypts the password that another application puts in a link (hpsa_encrypted_password), written
 * as EncryptDecrypt writes it.
 */
public class EncryptDecryptCore {

    public static String urlDecrypt(String encrypted) throws EncryptDecryptException {
        // Same key and format as EncryptDecrypt; failures come back as EncryptDecryptException.
        return EncryptDecrypt.decrypt(encrypted);
    }
}
