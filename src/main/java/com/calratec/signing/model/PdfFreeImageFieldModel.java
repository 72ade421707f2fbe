/*
 * Free-image field of a template with a name; isRequired starts as false rather than null, so
 * getRequired gives false unless something sets it.
 */
package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Free-image field of a template.
 */
public class PdfFreeImageFieldModel extends PdfBaseFieldModel implements Serializable {

    private String name;
    private Boolean isRequired = false;

    public String getName() {
        return name;
    }

    public Boolean getRequired() {
        return isRequired;
    }
}
