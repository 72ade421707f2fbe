/*
 * Mutable bean that places one field on a PDF page: its id and name, its rectangle in page units,
 * its page number, and that page's own width and height. Keeping the page size beside the
 * rectangle makes ratios such as x / pageWidth available without the page itself. Unlike most
 * models here it does not implement Serializable.
 */
package com.calratec.signing.model;

/**
 * Area of a field on a page, in page units, with the page's real size.
 */
public class PdfSignArea {

    private String id;
    private String name;
    /**
     * x and y share the page units of width and height; this class fixes neither which corner they
     * mark nor the direction of the axes.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * Page number as an int; this class does not fix whether counting starts at 0 or 1.
     */
    private int page;
    private float pageWidth;
    private float pageHeight;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(float pageHeight) {
        this.pageHeight = pageHeight;
    }
}
