// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

import android.graphics.RectF;

/** An annotation of a page: its box in page units and its PDF subtype. */
public class Annotation extends RectF {
    public enum Type {
        HIGHLIGHT, UNDERLINE, SQUIGGLY, STRIKEOUT, INK, UNKNOWN
    }

    public final Type type;

    public Annotation(RectF rect, Type type) {
        super(rect);
        this.type = type;
    }
}
