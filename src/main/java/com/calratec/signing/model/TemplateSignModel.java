/*
 * Gathers the values a template signing request carries: document data, a list of template
 * signatures, location, reason and contact strings, ids, optional JSON data and image settings
 * with defaults. Every field has a getter and setter, and addSignature appends signatures one at a
 * time.
 */
package com.calratec.signing.model;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TemplateSignModel implements Serializable {
    private String id;
    private PdfDataModel pdfData;
    /**
     * Starts as an empty ArrayList so addSignature works on a new instance; after
     * setSignatures(null), addSignature throws NullPointerException.
     */
    private List<TemplatePdfSignature> signatures = new ArrayList<>();
    private String location;
    private String reason;
    private String contactInfo;
    private String docID;
    /**
     * Defaults hold only for fields a caller never sets: isTiff false, dpi 288, imageType 2, width
     * null, scaling 0.7 and deviceId "DEFAULT". Because these are boxed types, each can also be
     * set to null.
     */
    private Boolean isTiff = false;
    private Integer dpi = 288;
    private Integer imageType=2;
    private Integer width=null;
    private Double scaling=.7;
    private String deviceId ="DEFAULT";
    private JsonObject optionalData;
    private String documentName;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PdfDataModel getPdfData() {
        return pdfData;
    }

    public void setPdfData(PdfDataModel pdfData) {
        this.pdfData = pdfData;
    }

    public List<TemplatePdfSignature> getSignatures() {
        return signatures;
    }

    public void setSignatures(List<TemplatePdfSignature> signatures) {
        this.signatures = signatures;
    }

    /**
     * Adds to whatever list is stored, including one passed in through setSignatures, so that
     * caller's list changes too.
     */
    public void addSignature(TemplatePdfSignature signature) {
        this.signatures.add(signature);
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

    /**
     * Reads the isTiff field; this accessor pair drops the is prefix.
     */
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

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public JsonObject getOptionalData() {
        return optionalData;
    }

    public void setOptionalData(JsonObject optionalData) {
        this.optionalData = optionalData;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }
}
