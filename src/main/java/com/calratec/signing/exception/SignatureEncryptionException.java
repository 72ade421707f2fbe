/*
 * Checked exception that keeps a message and the exception passed in as its cause.
 */
package com.calratec.signing.exception;

public class SignatureEncryptionException extends Exception {
    public SignatureEncryptionException(String message, Exception e) {
        super(message, e);
    }
}
