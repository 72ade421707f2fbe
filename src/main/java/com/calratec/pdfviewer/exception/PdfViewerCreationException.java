/*
 * Checked exception built either from a message or by wrapping another exception as its cause.
 */
package com.calratec.pdfviewer.exception;

public class PdfViewerCreationException extends Exception {

    public PdfViewerCreationException(String _errorMessage) {
        super(_errorMessage);
    }

    public PdfViewerCreationException(Exception _ex) {
        super(_ex);
    }

}
