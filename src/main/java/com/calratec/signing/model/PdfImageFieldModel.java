/*
 * Template image field with a name and an owner; isRequired starts as false, unlike the
 * null-by-default Boolean in the date, drop-down and radio fields.
 */
package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Image field of a template.
 */
public class PdfImageFieldModel extends PdfBaseFieldModel implements Serializable {

    private String name;
    private String owner;
    private Boolean isRequired = false;

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public Boolean getRequired() {
        return isRequired;
    }
}
