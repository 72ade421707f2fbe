package com.calratec.pdfviewer.util;

/**
 * Position of a keyword found on a page: page units, page one-based.
 */
public class PdfTagModel {

    private String tag;
    private float x;
    private float y;
    private int page;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
