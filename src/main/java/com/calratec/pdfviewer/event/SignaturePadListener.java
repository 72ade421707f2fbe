/*
 * Signature pad callbacks: opened, closed with a Base64 image, or closed by back.
 */
package com.calratec.pdfviewer.event;

public interface  SignaturePadListener {
    void opened(String _name);
    void closedByDone(String _signedBase64Image);
    void closedByBack(String _name);
}
