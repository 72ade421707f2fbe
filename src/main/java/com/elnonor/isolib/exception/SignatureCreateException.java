package com.elnonor.isolib.exception;

/**
 * Unchecked error raised when a signature cannot be encoded as ISO data.
 */
public class SignatureCreateException extends RuntimeException {

    public SignatureCreateException(String message, Exception cause) {
        super(message, cause);
    }
}
