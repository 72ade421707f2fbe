// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

import android.graphics.RectF;

import com.calratec.pdfviewer.base.LinkInfoVisitor;

/** A link to a URI. */
public class LinkInfoExternal extends LinkInfo {
    public final String url;

    public LinkInfoExternal(RectF rect, String url) {
        super(rect);
        this.url = url;
    }

    @Override
    public void acceptVisitor(LinkInfoVisitor visitor) {
        visitor.visitExternal(this);
    }
}
