package com.elnonor.isolib.exception;

/**
 * Unchecked error raised when ISO data cannot be parsed into a signature.
 */
public class SignatureParseException extends RuntimeException {

    public SignatureParseException(String message, Exception cause) {
        super(message, cause);
    }
}
