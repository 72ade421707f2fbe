/*
 * Checked exception for an unavailable signature, with a default or caller-supplied message.
 */
package com.calratec.signing.exception;

public class SignatureEmptyException extends Exception{
    public SignatureEmptyException() {
        super("Signature is not available");
    }

    public SignatureEmptyException(String message) {
        super(message);
    }
}
