/*
 * Bundles a PDF payload with a list of signatures and request-wide options for one direct signing
 * request. Apart from isTiff every field starts null, and the options use boxed types, so a caller
 * can tell an option left unset from one set to zero.
 */
package com.calratec.signing.model;

import java.util.List;

public class DirectSignModel {
    private String pdfData;
    /**
     * Stored by reference; the list passed to setSignatures is the one getSignatures returns.
     */
    private List<DirectSignSignatureModel> signatures;
    private String signatureLevel;
    private String location;
    private String reason;
    private String contactInfo;
    /**
     * Starts false, but setTiff accepts a Boolean, so passing null makes getTiff return null
     * rather than false.
     */
    private Boolean isTiff = false;
    /**
     * dpi, imageType, width and scaling are boxed; unboxing one of them while it is still null
     * throws NullPointerException.
     */
    private Integer dpi;
    private Integer imageType;
    private Integer width;
    private Double scaling;

    public String getPdfData() {
        return pdfData;
    }

    public void setPdfData(String pdfData) {
        this.pdfData = pdfData;
    }

    public List<DirectSignSignatureModel> getSignatures() {
        return signatures;
    }

    public void setSignatures(List<DirectSignSignatureModel> signatures) {
        this.signatures = signatures;
    }

    public String getSignatureLevel() {
        return signatureLevel;
    }

    public void setSignatureLevel(String signatureLevel) {
        this.signatureLevel = signatureLevel;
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

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public Boolean getTiff() {
        return isTiff;
    }

    public void setTiff(Boolean tiff) {
        isTiff = tiff;
    }

    public Integer getDpi() {
        return dpi;
    }

    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    public Integer getImageType() {
        return imageType;
    }

    public void setImageType(Integer imageType) {
        this.imageType = imageType;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Double getScaling() {
        return scaling;
    }

    public void setScaling(Double scaling) {
        this.scaling = scaling;
    }
}
