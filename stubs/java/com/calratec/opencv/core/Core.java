// Stand-in for OpenCV's Core: the array operations the callers use, on the Mat stand-in.
package com.calratec.opencv.core;

public class Core {
    /**
     * flipCode 0 flips around the x-axis (upside down), a positive one around the y-axis (mirror),
     * a negative one around both. dst may be src.
     */
    public static void flip(Mat src, Mat dst, int flipCode) {
        int rows = src.rows;
        int cols = src.cols;
        int[] flipped = new int[rows * cols];
        for (int y = 0; y < rows; y++) {
            int fromY = flipCode > 0 ? y : rows - 1 - y;
            for (int x = 0; x < cols; x++) {
                int fromX = flipCode == 0 ? x : cols - 1 - x;
                flipped[y * cols + x] = src.data[fromY * cols + fromX];
            }
        }
        dst.rows = rows;
        dst.cols = cols;
        dst.data = flipped;
    }
}
