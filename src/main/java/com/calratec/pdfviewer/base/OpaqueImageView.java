package com.calratec.pdfviewer.base;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView for the rendered page bitmaps, which are always opaque.
 */
public class OpaqueImageView extends ImageView {

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
