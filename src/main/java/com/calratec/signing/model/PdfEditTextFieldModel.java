/*
 * Describes a text-entry field's layout and rules: default text, font and size, required and
 * multiline flags, a validation name, key/value properties and an owner, on top of the base id and
 * rectangle. equals treats two definitions as the same when the base id and rectangle and each of
 * these fields match through ModelUtils.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Each field is reachable through its getter and setter, with no checks on what is set.
 */
public class PdfEditTextFieldModel extends PdfBaseFieldModel implements Serializable {

    //true or false
    private Boolean isRequired;

    //default text
    private String defaultText;

    //font name
    private String font;

    //font size
    private Float fontSize;

    //true or false
    private Boolean isMultiline = false;

    //which predefined validation will be used
    private String validation;

    /**
     * Compared in equals through ModelUtils.checkEqualSet, while every other field goes through
     * checkNullOrEquals.
     */
    private List<PdfKeyValuePair> properties;

    /**
     * Compared in equals like the layout fields, so definitions with different owners are never
     * equal.
     */
    private String owner;

    public Boolean getRequired() {
        return isRequired;
    }

    public void setRequired(Boolean required) {
        isRequired = required;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public Float getFontSize() {
        return fontSize;
    }

    public void setFontSize(Float fontSize) {
        this.fontSize = fontSize;
    }

    public Boolean getMultiline() {
        return isMultiline;
    }

    public void setMultiline(Boolean multiline) {
        isMultiline = multiline;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public List<PdfKeyValuePair> getProperties() {
        return properties;
    }

    public void setProperties(List<PdfKeyValuePair> properties) {
        this.properties = properties;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * A null argument or another type gives false. Otherwise the id and rectangle from the base
     * class and all eight fields declared here must match, checked in order and stopping at the
     * first mismatch.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj == null || !(obj instanceof PdfEditTextFieldModel)) {
            return result;
        }

        PdfEditTextFieldModel other = (PdfEditTextFieldModel) obj;

        result = ModelUtils.checkNullOrEquals(this.getId(), other.getId()) &&
                ModelUtils.checkNullOrEquals(this.getRectangle(), other.getRectangle()) &&
                ModelUtils.checkNullOrEquals(this.defaultText, other.defaultText) &&
                ModelUtils.checkNullOrEquals(this.font, other.font) &&
                ModelUtils.checkNullOrEquals(this.fontSize, other.fontSize) &&
                ModelUtils.checkNullOrEquals(this.isRequired, other.isRequired) &&
                ModelUtils.checkNullOrEquals(this.isMultiline, other.isMultiline) &&
                ModelUtils.checkNullOrEquals(this.validation, other.validation) &&
                ModelUtils.checkEqualSet(this.properties, other.properties) &&
                ModelUtils.checkNullOrEquals(this.owner, other.owner);

        return result;
    }

}
