// Stand-in for the ID-card detection library's OcrListener: what the detection fragment reports.
package com.calratec.detection.idcard.ocr;

import com.calratec.detection.idcard.model.OcrResultModel;

public interface OcrListener {
    void cardScanCompleted(OcrResultModel result);

    void cardDetected();

    void cardDetectionFailed(boolean show);

    void cardDetectionIdle();
}
