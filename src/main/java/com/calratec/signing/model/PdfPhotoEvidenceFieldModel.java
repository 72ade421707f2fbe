/*
 * Defines a photo-evidence field by a name, a signature id, a required flag and key/value
 * properties, on top of the base id and rectangle. equals compares the id, rectangle, name,
 * properties and signature id through ModelUtils.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;

import java.io.Serializable;
import java.util.List;

public class PdfPhotoEvidenceFieldModel extends PdfBaseFieldModel implements Serializable {

    private String name;
    private String signatureId;
    /**
     * The only field here that equals does not compare, so two definitions that differ only in
     * this flag are equal.
     */
    private Boolean isRequired;
    private List<PdfKeyValuePair> properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    public Boolean getRequired() {
        return isRequired;
    }

    public void setRequired(Boolean required) {
        isRequired = required;
    }

    public List<PdfKeyValuePair> getProperties() {
        return properties;
    }

    public void setProperties(List<PdfKeyValuePair> properties) {
        this.properties = properties;
    }

    /**
     * Returns false for null or another type, and otherwise checks the five fields in order,
     * stopping at the first mismatch. properties goes through checkEqualSet, the rest through
     * checkNullOrEquals.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj == null || !(obj instanceof PdfPhotoEvidenceFieldModel)) {
            return result;
        }

        PdfPhotoEvidenceFieldModel other = (PdfPhotoEvidenceFieldModel) obj;

        result = ModelUtils.checkNullOrEquals(this.getId(), other.getId()) &&
                ModelUtils.checkNullOrEquals(this.getRectangle(), other.getRectangle()) &&
                ModelUtils.checkNullOrEquals(this.name, other.name) &&
                ModelUtils.checkEqualSet(this.properties, other.properties) &&
                ModelUtils.checkNullOrEquals(this.signatureId, other.signatureId);

        return result;
    }
}
