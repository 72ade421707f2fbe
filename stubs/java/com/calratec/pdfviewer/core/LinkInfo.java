// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

import android.graphics.RectF;

import com.calratec.pdfviewer.base.LinkInfoVisitor;

/** A link area of a page, in page units. */
public abstract class LinkInfo {
    public final RectF rect;

    protected LinkInfo(RectF rect) {
        this.rect = rect;
    }

    public abstract void acceptVisitor(LinkInfoVisitor visitor);
}
