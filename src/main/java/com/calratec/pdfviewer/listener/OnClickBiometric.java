/*
 * Single-method callback that receives a PdfPageView, a name and an id.
 */
package com.calratec.pdfviewer.listener;

import com.calratec.pdfviewer.view.PdfPageView;

public interface OnClickBiometric {
    void onClick(PdfPageView _pageView, String _name, String _id);
}
