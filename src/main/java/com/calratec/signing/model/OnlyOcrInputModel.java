package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Request body: the image of the identity card, base64-encoded.
 */
public class OnlyOcrInputModel implements Serializable {

    private String image;

    public void setImage(String image) {
        this.image = image;
    }
}
