package com.calratec.pdfviewer;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The view a ScrollHandle attaches to.
 */
public class NewPdfViewer extends RelativeLayout {

    public NewPdfViewer(Context context) {
        super(context);
    }
}
