// Stand-in for the ID-card detection library's ocr.Util. There is no OCR engine here (the
// detection fragment stand-in reads the card it holds), so there is no Tesseract pool to create.
package com.calratec.detection.idcard.ocr;

import android.content.Context;

public class Util {
    public static void createTesseractPool(Context context) {
    }
}
