/*
 * Lists the fit choices: by width, by height, or by both.
 */
package com.calratec.pdfviewer.util;

public enum FitPolicy {
    WIDTH,
    HEIGHT,
    BOTH
}
