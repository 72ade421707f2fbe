// Stand-in for OpenCV's OpenCVLoader: the Java Core and Mat stand-ins need no native library, so
// loading always succeeds.
package com.calratec.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() {
        return true;
    }
}
