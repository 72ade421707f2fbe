/*
 * Holds one signature field's settings on top of the id and rectangle from PdfBaseFieldModel: an
 * owner, a signing type, Boolean flags, key-value properties, and two strings named biometric and
 * image that start with fixed defaults. Besides the accessors, only toString, hashCode and equals
 * hold logic, and equals hands each field comparison to ModelUtils.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;

import java.io.Serializable;
import java.util.List;

public class PdfSignatureFieldModel extends PdfBaseFieldModel implements Serializable {
    private String signingType;
    private String owner;
    private String name;
    /**
     * The Boolean flags start non-null: metadata, click and draw default to false and required to
     * true, so a new field counts as required until setRequired changes it; setters still accept
     * null.
     */
    private Boolean isMetaDataEnabled = false;
    private Boolean clickToSign = false;
    private Boolean drawToSign = false;
    private Boolean isRequired = true;
    /**
     * Starts with a fixed non-empty default instead of null, so a newly built field already
     * carries a value here, and equals compares it.
     */
    private String biometric = "U0RJACAxMADAoID5mID5mIDPoAAAAAAACIqehnkAAAAAip6GeQAAAAGKp4ZwAfsAAYqxhnAATwABirqGcAAZAAGKw4ZwABAAAYrNhnAAGAABis2GcAHaAAE=";
    private String image = "/9j/4AAQSkZJRgABAQEBQAFAAAD/2wBDAAEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQH/2wBDAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQH/wAARCAARABsDASIAAhEBAxEB/8QAGgAAAgIDAAAAAAAAAAAAAAAAAAsJCgUGCP/EACgQAAEDBAIBAQkAAAAAAAAAAAUEBgcBAgMIAAkKEhMVFjg5d3i1t//EABQBAQAAAAAAAAAAAAAAAAAAAAD/xAAUEQEAAAAAAAAAAAAAAAAAAAAA/9oADAMBAAIRAxEAPwCGTvW7190NpNz55iKIZ6kyEtWYSkx9xEwWDET7LMlO/EzJLK2Uef7/ADzLVhyL5+OiIdcdChDq4iAawAiiFi0VV3vgwYwPWj5PnYLoLa4WrJ7hO7vRGXRKMgZlT9I7jXO1kOS+9N7Eq0pbJona8U4G9PhvTrmOWqXbVLr7VoBO3COUmrJ7V5MfULLOjO5cobTs9rHXJqHtbI7kk1vyAhTZSY2M5WfpRW5n5Ej5VpU9mNtKMrnXmDsYZCePAhcrJV4RIgmbcLMelg2sdwGAzC849FkXhUUodcCpGLyK7bHE5GFtDhIr0iC6+vqUBWU4YKFpyKvDj9NLUS5/i8Km+lbqr0ttaW0tz659qmg2z0JR3PMfbKRkGaUkBLzA4HIjtbjEfQFQkILQxkA62obLY1ok2CNjSQldZjvWC1eZHVeDKFwioeVWJEuT2a2eNb2u7UQbHWwccQ21xDDlINncLSTSK9U7DdigFaVIDR5hY2DY7GRRDnBgQWnm4sy21wG20SEHUN+RCSTZLwZ6dvf0tOwf8Q54/nh3iR/hw4HbfW789mrP3jZ/7LFx47w4cD//2Q==";
    /**
     * Starts null and is the one field equals checks with ModelUtils.checkEqualSet instead of
     * checkNullOrEquals.
     */
    private List<PdfKeyValuePair> properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getMetaDataEnabled() {
        return isMetaDataEnabled;
    }

    public void setMetaDataEnabled(Boolean metaDataEnabled) {
        isMetaDataEnabled = metaDataEnabled;
    }

    /**
     * Prints only id, name, rectangle and the metadata flag; the other flags, owner, properties
     * and both long strings are left out.
     */
    public String toString() {
        return "PdfSignatureFieldModel{id='" + getId() + "', name='" + name + "', rectangle=" + getRectangle() + ", isMetaDataEnabled=" + isMetaDataEnabled + "}";
    }

    /**
     * Uses only the id, with 0 for a null id, while equals looks at many more fields, so models
     * that differ elsewhere but share an id get the same hash.
     */
    public int hashCode() {
        return (this.getId() != null ? this.getId().hashCode() : 0);
    }

    public String getBiometric() {
        return biometric;
    }

    public void setBiometric(String biometric) {
        this.biometric = biometric;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Boolean getClickToSign() {
        return clickToSign;
    }

    public void setClickToSign(Boolean clickToSign) {
        this.clickToSign = clickToSign;
    }

    public Boolean getDrawToSign() {
        return drawToSign;
    }

    public void setDrawToSign(Boolean drawToSign) {
        this.drawToSign = drawToSign;
    }

    public List<PdfKeyValuePair> getProperties() {
        return properties;
    }

    public void setProperties(List<PdfKeyValuePair> properties) {
        this.properties = properties;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is already false for null, and subclass instances pass this check.
        if (obj == null || !(obj instanceof PdfSignatureFieldModel)) {
            return false;
        }
        PdfSignatureFieldModel pdfSignatureFieldModelComparing = (PdfSignatureFieldModel) obj;
        // The && chain stops at the first pair that fails; signingType and drawToSign are not
        // compared, so two models that differ only in those are equal.
        return ModelUtils.checkNullOrEquals(this.getId(), pdfSignatureFieldModelComparing.getId()) &&
                ModelUtils.checkNullOrEquals(this.getRectangle(), pdfSignatureFieldModelComparing.getRectangle()) &&
                ModelUtils.checkNullOrEquals(this.name, pdfSignatureFieldModelComparing.name) &&
                ModelUtils.checkNullOrEquals(this.isMetaDataEnabled, pdfSignatureFieldModelComparing.isMetaDataEnabled) &&
                ModelUtils.checkNullOrEquals(this.biometric, pdfSignatureFieldModelComparing.biometric) &&
                ModelUtils.checkNullOrEquals(this.image, pdfSignatureFieldModelComparing.image) &&
                ModelUtils.checkEqualSet(this.properties, pdfSignatureFieldModelComparing.properties) &&
                ModelUtils.checkNullOrEquals(this.clickToSign, pdfSignatureFieldModelComparing.clickToSign) &&
                ModelUtils.checkNullOrEquals(this.isRequired, pdfSignatureFieldModelComparing.isRequired) &&
                ModelUtils.checkNullOrEquals(this.owner, pdfSignatureFieldModelComparing.owner);

    }

    public String getSigningType() {
        return signingType;
    }

    public void setSigningType(String signingType) {
        this.signingType = signingType;
    }

    public Boolean getRequired() {
        return isRequired;
    }

    public void setRequired(Boolean required) {
        isRequired = required;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
