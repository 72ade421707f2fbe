// Stand-in for the ID-card detection library's OcrResultModel: what a scan read from the card
// (null when OCR was skipped) and the card's picture.
package com.calratec.detection.idcard.model;

import android.graphics.Bitmap;

public class OcrResultModel {
    private final IdInformation idInformation;
    private final Bitmap cardPhoto;

    public OcrResultModel(IdInformation idInformation, Bitmap cardPhoto) {
        this.idInformation = idInformation;
        this.cardPhoto = cardPhoto;
    }

    public IdInformation getIdInformation() {
        return idInformation;
    }

    public Bitmap getCardPhoto() {
        return cardPhoto;
    }
}
