/*
 * Serializable holder for one signature's fields, all starting null. Biometric, location, reason,
 * signer name and GPS coordinates have setters but no getters here, while id, image, transaction
 * id and the additional-data list can be both set and read back.
 */
package com.calratec.signing.model;

import java.io.Serializable;
import java.util.List;

/**
 * One signature of a signing request; image and biometric are Base64.
 */
public class TemplatePdfSignature implements Serializable {

    private String id;
    private String image;
    private String biometric;
    private String location;
    private String reason;
    private String signerName;
    private GPSCoordinate gpsCoordinates;
    private String transactionId;
    /**
     * Stored as the reference given, with no copy, so later changes the caller makes to the list
     * show through getAdditionalData; null is kept as null.
     */
    private List<PdfSignatureAdditionalDataModel> additionalData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setBiometric(String biometric) {
        this.biometric = biometric;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public void setGpsCoordinates(GPSCoordinate gpsCoordinates) {
        this.gpsCoordinates = gpsCoordinates;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public List<PdfSignatureAdditionalDataModel> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(List<PdfSignatureAdditionalDataModel> additionalData) {
        this.additionalData = additionalData;
    }
}
