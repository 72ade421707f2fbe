// Stand-in for OpenCV's JavaCameraView: the concrete camera view that a layout names.
package com.calratec.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

public class JavaCameraView extends CameraBridgeViewBase {
    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
