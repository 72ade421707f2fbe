/*
 * Checked exception for a pad reporting more than one touch at once, with a fixed or count-based
 * message.
 */
package com.calratec.signing.exception;

public class SignatureMultipleTouchException extends Exception {
    public SignatureMultipleTouchException() {
        super("SignatureWord Pad detected multiple touch at a time");
    }

    /**
     * Formats the count with %d, so 3 gives "...detected 3 touch at a time".
     */
    public SignatureMultipleTouchException(int pointerCount) {
        super(String.format("SignatureWord Pad detected %d touch at a time", pointerCount));
    }
}
