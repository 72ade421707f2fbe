package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Extra data of a signature, e.g. a face or identity card image; data is Base64.
 */
public class PdfSignatureAdditionalDataModel implements Serializable {

    private String name;
    private String mimeType;
    private String data;

    public PdfSignatureAdditionalDataModel(String name, String mimeType, String data) {
        this.name = name;
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getName() {
        return name;
    }
}
