// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

import android.graphics.RectF;

/** A whitespace-separated word of page text and its box in page units. */
public class TextWord extends RectF {
    public String w = "";

    public String getText() {
        return w;
    }
}
