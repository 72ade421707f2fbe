/*
 * Defines an OCR field by a name, key/value properties and a signature id, on top of the base id
 * and rectangle. Two definitions are equal when the id, rectangle and these three fields all match
 * through ModelUtils.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;

import java.io.Serializable;
import java.util.List;

public class PdfOcrFieldModel extends PdfBaseFieldModel implements Serializable {

    private String name;
    private List<PdfKeyValuePair> properties;
    private String signatureId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PdfKeyValuePair> getProperties() {
        return properties;
    }

    public void setProperties(List<PdfKeyValuePair> properties) {
        this.properties = properties;
    }


    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    /**
     * Returns false for null or another type. properties is compared with checkEqualSet and the
     * other fields with checkNullOrEquals, stopping at the first mismatch.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj == null || !(obj instanceof PdfOcrFieldModel)) {
            return result;
        }

        PdfOcrFieldModel other = (PdfOcrFieldModel) obj;

        result = ModelUtils.checkNullOrEquals(this.getId(), other.getId()) &&
                ModelUtils.checkNullOrEquals(this.getRectangle(), other.getRectangle()) &&
                ModelUtils.checkNullOrEquals(this.name, other.name) &&
                ModelUtils.checkEqualSet(this.properties, other.properties) &&
                ModelUtils.checkNullOrEquals(this.signatureId, other.signatureId);

        return result;
    }
}
