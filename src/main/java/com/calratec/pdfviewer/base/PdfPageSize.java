package com.calratec.pdfviewer.base;

/**
 * Page size in PDF points (real units), as the template rectangles use them.
 */
public class PdfPageSize {
    private final float width;
    private final float height;

    public PdfPageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
