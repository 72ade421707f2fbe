/*
 * Single-method callback that receives a PdfPageView and a name string.
 */
package com.calratec.pdfviewer.listener;

import com.calratec.pdfviewer.view.PdfPageView;

public interface OnClickImageField {
    void onClick(PdfPageView _pageView, String _name);
}
