package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Text field of a template.
 */
public class PdfTextFieldModel extends PdfBaseFieldModel implements Serializable {

    private String owner;

    public String getOwner() {
        return owner;
    }
}
