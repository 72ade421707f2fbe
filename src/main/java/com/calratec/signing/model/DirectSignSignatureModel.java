/*
 * Describes one signature inside a direct signing request: its image and biometric strings, the
 * rectangle it occupies, signer details, GPS coordinates and extra data entries. Location and
 * reason exist here as well as on DirectSignModel, so each signature can carry its own values
 * beside the request-wide ones.
 */
package com.calratec.signing.model;

import java.util.List;

public class DirectSignSignatureModel {
    private String image;
    private String biometric;
    private PdfRectangleModel rectangle;
    private String signerName;
    private String location;
    private String reason;
    private GPSCoordinate gpsCoordinates;
    /**
     * Stored by reference and null until set; getAdditionalDataList returns the same list the
     * setter received.
     */
    private List<PdfSignatureAdditionalDataModel> additionalDataList;
    /**
     * No default, unlike isTiff on DirectSignModel, so getMetaDataEnabled returns null until
     * setMetaDataEnabled is called; unboxing it before then throws NullPointerException.
     */
    private Boolean isMetaDataEnabled;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBiometric() {
        return biometric;
    }

    public void setBiometric(String biometric) {
        this.biometric = biometric;
    }

    public PdfRectangleModel getRectangle() {
        return rectangle;
    }

    public void setRectangle(PdfRectangleModel rectangle) {
        this.rectangle = rectangle;
    }

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public GPSCoordinate getGpsCoordinates() {
        return gpsCoordinates;
    }

    public void setGpsCoordinates(GPSCoordinate gpsCoordinates) {
        this.gpsCoordinates = gpsCoordinates;
    }

    public List<PdfSignatureAdditionalDataModel> getAdditionalDataList() {
        return additionalDataList;
    }

    public void setAdditionalDataList(List<PdfSignatureAdditionalDataModel> additionalDataList) {
        this.additionalDataList = additionalDataList;
    }

    public Boolean getMetaDataEnabled() {
        return isMetaDataEnabled;
    }

    public void setMetaDataEnabled(Boolean metaDataEnabled) {
        isMetaDataEnabled = metaDataEnabled;
    }
}
