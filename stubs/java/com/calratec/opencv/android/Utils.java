// Stand-in for OpenCV's android Utils: a Mat's pixels into a Bitmap of its size.
package com.calratec.opencv.android;

import android.graphics.Bitmap;

import com.calratec.opencv.core.Mat;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int[] pixels = new int[mat.rows() * mat.cols()];
        mat.get(0, 0, pixels);
        bitmap.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
