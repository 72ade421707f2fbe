/*
 * Callback for a tap on a free image field, given its page view and image id.
 */
package com.calratec.pdfviewer.view;

public interface OnClickFreeImageField {
    void onClick(PdfPageView pdfPageView,String imageId);
}
