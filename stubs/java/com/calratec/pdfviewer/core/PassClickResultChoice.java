// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

/** A combo or list widget took the focus; options are the values to choose from. */
public class PassClickResultChoice extends PassClickResult {
    public final String[] options;

    public PassClickResultChoice(boolean changed, String[] options) {
        super(changed);
        this.options = options;
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitChoice(this);
    }
}
