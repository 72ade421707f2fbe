/*
 * Holds a signing template's fields as thirteen lists grouped by field kind, plus free-form maps
 * in additionalData. Accessors store and return the lists by reference, so callers and the
 * template share them. equals passes both objects to PdfUtil.nonNullArrays, then compares all
 * fourteen list pairs with ModelUtils.checkEqualSet. hashCode folds a set hash of each list into
 * one value.
 */
package com.calratec.signing.model;

import com.calratec.pdfviewer.util.PdfUtil;
import com.calratec.signing.utils.ModelUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Serializable, so writing an instance out succeeds only if every non-null list and all of its
 * elements can be serialized too.
 */
public class Template implements Serializable {

    /**
     * Each list may be null; no code in this class creates, copies or checks it.
     */
    private List<PdfImageFieldModel> imageFields;
    private List<PdfFreeImageFieldModel> freeImageFields;
    private List<PdfOcrFieldModel> ocrFields;
    private List<PdfBiometricFieldModel> biometricFields;
    private List<PdfPhotoEvidenceFieldModel> photoEvidenceFields;
    private List<PdfTextFieldModel> textFields;
    private List<PdfSignatureFieldModel> signatures;
    private List<PdfEditTextFieldModel> editTextFields;
    private List<PdfDropDownFieldModel> dropDownFields;
    private List<PdfRadioButtonFieldModel> radioButtonFields;
    private List<PdfCheckBoxFieldModel> checkBoxFields;
    private List<PdfDateFieldModel> dateFields;
    private List<PdfButtonFieldModel> buttonFields;
    /**
     * Maps from String keys to any values; they count in equals and hashCode like the field lists,
     * so each value's own equals and hashCode shape the result.
     */
    private List<Map<String, Object>> additionalData;

    /**
     * Returns the stored list itself, not a copy: adding to or removing from it changes this
     * template, including its hashCode.
     */
    public List<PdfImageFieldModel> getImageFields() {
        return imageFields;
    }

    public void setImageFields(List<PdfImageFieldModel> imageFields) {
        this.imageFields = imageFields;
    }

    public List<PdfFreeImageFieldModel> getFreeImageFields() {
        return freeImageFields;
    }

    public void setFreeImageFields(List<PdfFreeImageFieldModel> freeImageFields) {
        this.freeImageFields = freeImageFields;
    }

    public List<PdfOcrFieldModel> getOcrFields() {
        return ocrFields;
    }

    public void setOcrFields(List<PdfOcrFieldModel> ocrFields) {
        this.ocrFields = ocrFields;
    }

    public List<PdfBiometricFieldModel> getBiometricFields() {
        return biometricFields;
    }

    public void setBiometricFields(List<PdfBiometricFieldModel> biometricFields) {
        this.biometricFields = biometricFields;
    }

    public List<PdfPhotoEvidenceFieldModel> getPhotoEvidenceFields() {
        return photoEvidenceFields;
    }

    public void setPhotoEvidenceFields(List<PdfPhotoEvidenceFieldModel> photoEvidenceFields) {
        this.photoEvidenceFields = photoEvidenceFields;
    }

    public List<PdfTextFieldModel> getTextFields() {
        return textFields;
    }

    public void setTextFields(List<PdfTextFieldModel> textFields) {
        this.textFields = textFields;
    }

    public List<PdfSignatureFieldModel> getSignatures() {
        return signatures;
    }

    public void setSignatures(List<PdfSignatureFieldModel> signatures) {
        this.signatures = signatures;
    }

    public List<PdfEditTextFieldModel> getEditTextFields() {
        return editTextFields;
    }

    public void setEditTextFields(List<PdfEditTextFieldModel> editTextFields) {
        this.editTextFields = editTextFields;
    }

    public List<PdfDropDownFieldModel> getDropDownFields() {
        return dropDownFields;
    }

    public void setDropDownFields(List<PdfDropDownFieldModel> dropDownFields) {
        this.dropDownFields = dropDownFields;
    }

    public List<PdfRadioButtonFieldModel> getRadioButtonFields() {
        return radioButtonFields;
    }

    public void setRadioButtonFields(List<PdfRadioButtonFieldModel> radioButtonFields) {
        this.radioButtonFields = radioButtonFields;
    }

    public List<PdfCheckBoxFieldModel> getCheckBoxFields() {
        return checkBoxFields;
    }

    public void setCheckBoxFields(List<PdfCheckBoxFieldModel> checkBoxFields) {
        this.checkBoxFields = checkBoxFields;
    }

    public List<PdfDateFieldModel> getDateFields() {
        return dateFields;
    }

    public void setDateFields(List<PdfDateFieldModel> dateFields) {
        this.dateFields = dateFields;
    }

    public List<PdfButtonFieldModel> getButtonFields() {
        return buttonFields;
    }

    public void setButtonFields(List<PdfButtonFieldModel> buttonFields) {
        this.buttonFields = buttonFields;
    }

    public List<Map<String, Object>> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(List<Map<String, Object>> additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * Two templates are equal when every one of the fourteen list pairs passes
     * ModelUtils.checkEqualSet; the checks run in a fixed order and stop at the first pair that
     * fails.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof accepts subclasses, so a subclass instance can compare equal to a plain
        // Template.
        if (obj == null || !(obj instanceof Template)) return false;
        Template model = (Template) obj;

        // Both objects go through PdfUtil.nonNullArrays on every call, the argument as well as
        // this, before any list is read.
        PdfUtil.nonNullArrays(this);
        PdfUtil.nonNullArrays(model);

        // Any list field added to the class needs a check here and an entry in hashCode, or equal
        // templates could hash differently.
        return ModelUtils.checkEqualSet(textFields, model.textFields)
                && ModelUtils.checkEqualSet(signatures, model.signatures)
                && ModelUtils.checkEqualSet(editTextFields, model.editTextFields)
                && ModelUtils.checkEqualSet(dropDownFields, model.dropDownFields)
                && ModelUtils.checkEqualSet(radioButtonFields, model.radioButtonFields)
                && ModelUtils.checkEqualSet(checkBoxFields, model.checkBoxFields)
                && ModelUtils.checkEqualSet(dateFields, model.dateFields)
                && ModelUtils.checkEqualSet(ocrFields, model.ocrFields)
                && ModelUtils.checkEqualSet(biometricFields, model.biometricFields)
                && ModelUtils.checkEqualSet(photoEvidenceFields, model.photoEvidenceFields)
                && ModelUtils.checkEqualSet(imageFields, model.imageFields)
                && ModelUtils.checkEqualSet(freeImageFields, model.freeImageFields)
                && ModelUtils.checkEqualSet(buttonFields, model.buttonFields)
                && ModelUtils.checkEqualSet(additionalData, model.additionalData);
    }

    /**
     * Hashes each list as a set, as equals compares them; a null list and an empty one both give 0.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (List<?> list : Arrays.asList(textFields, signatures, editTextFields, dropDownFields, radioButtonFields,
                checkBoxFields, dateFields, ocrFields, biometricFields, photoEvidenceFields, imageFields,
                freeImageFields, buttonFields, additionalData)) {
            // A HashSet's hash is the sum of its elements' hashes, so order and repeats within a
            // list don't count: [a, a, b] and [b, a] hash alike. Each list adds in as hash = 31 *
            // hash + setHash, wrapping on overflow, so position matters: a set hashing to 5 in
            // textFields alone ends as 5 * 31^13 (wrapped), but in signatures alone as 5 * 31^12.
            hash = 31 * hash + (list == null ? 0 : new HashSet<>(list).hashCode());
        }
        return hash;
    }

}
