/*
 * Describes a biometric signature field on a PDF with a name, a signature id and key-value
 * properties. It adds these to the base id and rectangle and defines equality over all of them
 * except the clickable flag.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;

import java.io.Serializable;
import java.util.List;

public class PdfBiometricFieldModel extends PdfBaseFieldModel implements Serializable{
    private String name;
    private String signatureId;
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

    public List<PdfKeyValuePair> getProperties() {
        return properties;
    }

    public void setProperties(List<PdfKeyValuePair> properties) {
        this.properties = properties;
    }

    /**
     * Returns false for null or any other type. Otherwise it compares id, rectangle, name and
     * signatureId with ModelUtils.checkNullOrEquals, and compares properties with
     * ModelUtils.checkEqualSet. The && chain stops at the first mismatch, so properties are only
     * compared when the four earlier fields match. The clickable flag is not compared, so two
     * fields that differ only in clickability are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            result = false;
        }

        else if (obj instanceof PdfBiometricFieldModel) {
            PdfBiometricFieldModel model = (PdfBiometricFieldModel) obj;
            result = ModelUtils.checkNullOrEquals(getId(), model.getId()) &&
                    ModelUtils.checkNullOrEquals(getRectangle(), model.getRectangle()) &&
                    ModelUtils.checkNullOrEquals(name, model.name) &&
                    ModelUtils.checkNullOrEquals(signatureId, model.signatureId) &&
                    ModelUtils.checkEqualSet(properties, model.properties);
        }

        return result;
    }
}
