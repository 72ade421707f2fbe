package com.calratec.pdfviewer.base;

import android.graphics.RectF;

/**
 * The current search result, shared by the whole process: the page and its hit boxes in page units.
 */
public class SearchTaskResult {
    public final int pageNumber;
    public final RectF[] searchBoxes;
    private static SearchTaskResult singleton;

    public SearchTaskResult(int pageNumber, RectF[] searchBoxes) {
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return singleton;
    }

    public static void set(SearchTaskResult result) {
        singleton = result;
    }
}
