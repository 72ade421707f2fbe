/*
 * Collects a PDF string, location, reason, contact info and a list of PdfSignature entries.
 */
package com.calratec.signing.model;

import java.util.ArrayList;
import java.util.List;

public class SignModel {
    private String pdf;
    private String location;
    private String reason;
    private String contactInfo;
    private List<PdfSignature> signatureList;

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public List<PdfSignature> getSignatureList() {
        return signatureList;
    }

    public void setSignatureList(List<PdfSignature> signatureList) {
        this.signatureList = signatureList;
    }

    public void addSignature(PdfSignature signature) {
        // The list is created only on the first add, so getSignatureList returns null until
        // addSignature or setSignatureList runs; a list given through the setter is appended to
        // directly.
        if(signatureList == null)  {
            signatureList = new ArrayList<>();
        }
        signatureList.add(signature);

    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }
}
