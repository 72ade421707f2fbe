// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

/** Answer to a tap on a page: whether a widget's value changed (check box toggled, radio selected). */
public class PassClickResult {
    public final boolean changed;

    public PassClickResult(boolean changed) {
        this.changed = changed;
    }

    public void acceptVisitor(PassClickResultVisitor visitor) {
    }
}
