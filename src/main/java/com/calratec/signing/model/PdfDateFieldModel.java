/*
 * Read-only date field of a template. With no setters or constructor arguments, its fields can
 * only be filled reflectively, e.g. by Gson. getRequired returns a Boolean that stays null when
 * nothing sets it.
 */
package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Date field of a template; defaultValue is epoch millis.
 */
public class PdfDateFieldModel extends PdfBaseFieldModel implements Serializable {

    private Boolean isRequired;
    private String owner;
    private Long defaultValue;
    private String format;

    public Boolean getRequired() {
        return isRequired;
    }

    public String getOwner() {
        return owner;
    }

    public Long getDefaultValue() {
        return defaultValue;
    }

    public String getFormat() {
        return format;
    }
}
