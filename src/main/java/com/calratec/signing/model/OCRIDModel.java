package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Request body: the identity data to validate.
 */
public class OCRIDModel implements Serializable {

    private IDInformationModel idInformation;

    public void setIdInformation(IDInformationModel idInformation) {
        this.idInformation = idInformation;
    }
}
