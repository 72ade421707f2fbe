/*
 * Scroll handle contract for a NewPdfViewer: layout setup and teardown, float positioning,
 * showing, hiding and page number.
 */
package com.calratec.pdfviewer.scroll;

import com.calratec.pdfviewer.NewPdfViewer;

public interface ScrollHandle {

    void setupLayout(NewPdfViewer _pdfView);

    void destroyLayout();

    void setScroll(float _position);

    void show();

    void hide();

    void hideDelayed();

    void setPageNum(int _pageNum);

    boolean shown();

}
