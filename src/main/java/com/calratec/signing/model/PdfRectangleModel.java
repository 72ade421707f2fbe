/*
 * Places a box on one page by its left-top and right-bottom points. PdfDataModel compares this
 * page with a 0-based index plus one, so page numbers here are treated as 1-based.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class PdfRectangleModel implements Serializable {

    private PdfPointModel leftTop;
    private PdfPointModel rightBottom;
    private int page;

    /**
     * Leaves both corners null and the page at 0.
     */
    public PdfRectangleModel() {

    }


    /**
     * Builds both corner points from the four coordinates as given, without checking that left-top
     * lies above and left of right-bottom.
     */
    public PdfRectangleModel(float ltx, float lty, float brx, float bry, int page) {
        PdfPointModel lt = new PdfPointModel(ltx, lty);
        PdfPointModel br = new PdfPointModel(brx, bry);
        this.leftTop = lt;
        this.rightBottom = br;
        this.page = page;

    }

    public PdfPointModel getLeftTop() {
        return leftTop;
    }

    public void setLeftTop(PdfPointModel leftTop) {
        this.leftTop = leftTop;
    }

    public PdfPointModel getRightBottom() {
        return rightBottom;
    }

    public void setRightBottom(PdfPointModel rightBottom) {
        this.rightBottom = rightBottom;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

}
