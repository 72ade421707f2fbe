// Stand-in for OpenCV's Mat: an image of rows x cols pixels, each held as one packed ARGB int
// (where OpenCV keeps four RGBA bytes).
package com.calratec.opencv.core;

public class Mat {
    int rows;
    int cols;
    int[] data = new int[0];

    public Mat() {
    }

    public Mat(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        data = new int[rows * cols];
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    /** Copies pixels from (row, col) on, row after row, into argb; returns how many. */
    public int get(int row, int col, int[] argb) {
        int count = Math.min(argb.length, data.length - (row * cols + col));
        System.arraycopy(data, row * cols + col, argb, 0, count);
        return count;
    }

    /** Writes argb from (row, col) on, row after row; returns how many pixels. */
    public int put(int row, int col, int[] argb) {
        int count = Math.min(argb.length, data.length - (row * cols + col));
        System.arraycopy(argb, 0, data, row * cols + col, count);
        return count;
    }

    public void release() {
        rows = 0;
        cols = 0;
        data = new int[0];
    }
}
