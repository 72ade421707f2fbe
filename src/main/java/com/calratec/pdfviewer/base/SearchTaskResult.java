package com.calratec.pdfviewer.base;

import android.graphics.RectF;

/**
 * The current search result, shared by the whole process: the page and its hit boxes in page units.
 */
public class SearchTaskResult {
    public int pageNumber;
    public RectF[] searchBoxes;
    private static SearchTaskResult singleton;

    public static SearchTaskResult get() {
        return singleton;
    }

    public static void set(SearchTaskResult result) {
        singleton = result;
    }
}
