// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

import android.graphics.RectF;

import com.calratec.pdfviewer.base.LinkInfoVisitor;

/** A link to a page of the same document; pageNumber is 0-based. */
public class LinkInfoInternal extends LinkInfo {
    public final int pageNumber;

    public LinkInfoInternal(RectF rect, int pageNumber) {
        super(rect);
        this.pageNumber = pageNumber;
    }

    @Override
    public void acceptVisitor(LinkInfoVisitor visitor) {
        visitor.visitInternal(this);
    }
}
