// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

/** A signature widget was tapped. */
public class PassClickResultSignature extends PassClickResult {
    public PassClickResultSignature(boolean changed) {
        super(changed);
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitSignature(this);
    }
}
