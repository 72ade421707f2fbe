/*
 * Read-only radio group of a template. selected is a String, matching PdfRadioButtonDataModel,
 * whose value is the chosen option's id. getRadioList returns the stored list, not a copy, and
 * isRequired may be null.
 */
package com.calratec.signing.model;

import java.io.Serializable;
import java.util.List;

/**
 * Radio group of a template; each option has its own rectangle.
 */
public class PdfRadioButtonFieldModel extends PdfBaseFieldModel implements Serializable {

    private Boolean isRequired;
    private String owner;
    private String selected;
    private List<PdfRadioButtonOptionModel> radioList;

    public Boolean getRequired() {
        return isRequired;
    }

    public String getOwner() {
        return owner;
    }

    public String getSelected() {
        return selected;
    }

    public List<PdfRadioButtonOptionModel> getRadioList() {
        return radioList;
    }
}
