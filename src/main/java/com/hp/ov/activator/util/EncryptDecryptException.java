package com.hp.ov.activator.util;

/** A value could not be encrypted or decrypted. */
public class EncryptDecryptException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The cause carries the underlying cipher or Base64 failure.
     */
    public EncryptDecryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
