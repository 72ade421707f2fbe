/*
 * Checked exception with one fixed message for input that is not a pen.
 */
package com.calratec.signing.exception;

public class SignaturePointerIsNotPenException extends Exception {
    public SignaturePointerIsNotPenException() {
        super("Used Device is not pen.");
    }
}
