/*
 * Receives either the entered password string or a cancellation.
 */
package com.calratec.pdfviewer.security;

public interface PinPadPasswordListener {
    public void entered(String _password);
    public void canceled();
}
