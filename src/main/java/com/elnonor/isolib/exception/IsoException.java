package com.elnonor.isolib.exception;

/**
 * Unchecked error for ISO data whose layout cannot be recognised.
 */
public class IsoException extends RuntimeException {

    public IsoException(String message) {
        super(message);
    }
}
