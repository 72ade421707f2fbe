/*
 * Operations a page view offers the viewer that drives it: finding hits and links at view
 * coordinates, search-box and link highlighting, change reporting through a Runnable, scale and
 * high-quality rendering control, bitmap release, and work on the current selection or annotation.
 */
package com.calratec.pdfviewer.view;

import android.graphics.RectF;

import com.calratec.pdfviewer.base.Hit;
import com.calratec.pdfviewer.core.Annotation;
import com.calratec.pdfviewer.core.LinkInfo;

/**
 * A page view as the viewer drives it.
 */
public interface PdfView {
    Hit passClickEvent(float x, float y);

    LinkInfo hitLink(float x, float y);

    void setSearchBoxes(RectF[] searchBoxes);

    void setLinkHighlighting(boolean f);

    void setChangeReporter(Runnable reporter);

    void update();

    void updateHq(boolean update);

    void removeHq();

    void releaseResources();

    void releaseBitmaps();

    void setScale(float scale);

    void deselectAnnotation();

    boolean copySelection();

    boolean markupSelection(Annotation.Type type);

    void deleteSelectedAnnotation();
}
