/*
 * Enumerates four edge options: START, CENTER, END and NONE.
 */
package com.calratec.pdfviewer.util;

public enum SnapEdge {
    START,
    CENTER,
    END,
    NONE
}
