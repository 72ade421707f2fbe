/*
 * Checked exception that only passes its message on to Exception.
 */
package com.calratec.pdfviewer.exception;

public class MultipleComponentHitException extends Exception {

    public MultipleComponentHitException(String _errorMessage) {
        super(_errorMessage);
    }
}
