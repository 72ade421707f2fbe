/*
 * Read-only drop-down field of a template with its preselected value and options. getRequired can
 * return null when nothing sets it, and getOptionList hands out the stored list itself.
 */
package com.calratec.signing.model;

import java.io.Serializable;
import java.util.List;

/**
 * Drop-down field of a template.
 */
public class PdfDropDownFieldModel extends PdfBaseFieldModel implements Serializable {

    private Boolean isRequired;
    private String owner;
    private String selected;
    private List<String> optionList;

    public Boolean getRequired() {
        return isRequired;
    }

    public String getOwner() {
        return owner;
    }

    public String getSelected() {
        return selected;
    }

    public List<String> getOptionList() {
        return optionList;
    }
}
