/*
 * Places a rectangle on a page by its lowerLeft and upperRight RectanglePointModel corners, with a
 * page number and field name.
 */
package com.calratec.signing.model;

public class SignatureRectangleModel {

    private RectanglePointModel lowerLeft;
    private RectanglePointModel upperRight;
    private int page;
    private String fieldName;

    /**
     * Leaves both corners and fieldName null and page at 0.
     */
    public SignatureRectangleModel() {

    }

    /**
     * Stores everything as given: nothing checks that lowerLeft lies below and left of upperRight
     * or that page is in range.
     */
    public SignatureRectangleModel(RectanglePointModel lowerLeft, RectanglePointModel upperRight, int page, String fieldName){
        this.lowerLeft = lowerLeft;
        this.upperRight = upperRight;
        this.page = page;
        this.fieldName = fieldName;
    }

    public RectanglePointModel getLowerLeft() {
        return lowerLeft;
    }

    public void setLowerLeft(RectanglePointModel lowerLeft) {
        this.lowerLeft = lowerLeft;
    }

    public RectanglePointModel getUpperRight() {
        return upperRight;
    }

    public void setUpperRight(RectanglePointModel upperRight) {
        this.upperRight = upperRight;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
