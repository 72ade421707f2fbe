package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Server reply: the signed PDF, base64-encoded.
 */
public class DirectSignResultModel implements Serializable {

    private String pdfData;

    public String getPdfData() {
        return pdfData;
    }
}
