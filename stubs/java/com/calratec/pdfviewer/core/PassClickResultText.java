// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

/** A text widget took the focus; text is its current value. */
public class PassClickResultText extends PassClickResult {
    public final String text;

    public PassClickResultText(boolean changed, String text) {
        super(changed);
        this.text = text;
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitText(this);
    }
}
