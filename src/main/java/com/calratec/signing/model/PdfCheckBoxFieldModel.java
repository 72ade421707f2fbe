/*
 * Describes a checkbox field on a PDF with its selected and required flags, an owner and key-value
 * properties. Equality covers these fields plus the base id and rectangle.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;

import java.io.Serializable;
import java.util.List;

public class PdfCheckBoxFieldModel extends PdfBaseFieldModel implements Serializable{
    /**
     * isSelected starts as false while isRequired starts as null, so getRequired can return null
     * on a new instance.
     */
    private Boolean isSelected=false;
    private Boolean isRequired;
    private String owner;
    private List<PdfKeyValuePair> properties;

    public Boolean getRequired() {
        return isRequired;
    }

    public void setRequired(Boolean required) {
        isRequired = required;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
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
     * Returns false for null or a non-checkbox object. Otherwise it compares id, rectangle,
     * isSelected, isRequired and owner with ModelUtils.checkNullOrEquals, and compares properties
     * with ModelUtils.checkEqualSet. The chain stops at the first mismatch in that order, so owner
     * is checked last. The base clickable flag is not part of the comparison.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj == null){
            result = false;
        } else if(obj instanceof  PdfCheckBoxFieldModel){
            PdfCheckBoxFieldModel model = (PdfCheckBoxFieldModel) obj;
            result = ModelUtils.checkNullOrEquals(getId(), model.getId()) &&
                    ModelUtils.checkNullOrEquals(getRectangle(), model.getRectangle()) &&
                    ModelUtils.checkNullOrEquals(isSelected, model.isSelected) &&
                    ModelUtils.checkNullOrEquals(isRequired, model.isRequired)  &&
                    ModelUtils.checkEqualSet(properties, model.properties)  &&
                    ModelUtils.checkNullOrEquals(owner, model.owner);
        }
        return result;
    }
}
