/*
 * Mutable id and image pair for a free-image entry. Unlike PdfImageDataModel, it overrides neither
 * equals nor hashCode, so two entries compare by identity.
 */
package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Free-image field entry in PdfDataModel; image is Base64.
 */
public class PdfFreeImageDataModel implements Serializable {

    private String id;
    private String image;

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
}
