/*
 * Static helpers that prepare a signing Template and its PdfDataModel for one user. The
 * owner-based methods either mark other users' fields non-clickable or strip those fields out.
 * They change the passed Template in place and return the same instance. OCR, biometric and photo
 * evidence fields are checked through the owner of the signature their signature id points to. The
 * populate methods build PdfDataModel entries, keyed by field id, from the template's default or
 * selected values, and the nonNullArrays overloads replace null lists with empty ones so other
 * loops can iterate and append without null checks. The ById lookups scan linearly and return null
 * rather than throwing.
 */
package com.calratec.pdfviewer.util;

import com.calratec.signing.model.PdfBiometricFieldModel;
import com.calratec.signing.model.PdfCheckBoxDataModel;
import com.calratec.signing.model.PdfCheckBoxFieldModel;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfDateDataModel;
import com.calratec.signing.model.PdfDateFieldModel;
import com.calratec.signing.model.PdfDropDownDataModel;
import com.calratec.signing.model.PdfDropDownFieldModel;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PdfEditTextFieldModel;
import com.calratec.signing.model.PdfImageDataModel;
import com.calratec.signing.model.PdfImageFieldModel;
import com.calratec.signing.model.PdfOcrFieldModel;
import com.calratec.signing.model.PdfPhotoEvidenceFieldModel;
import com.calratec.signing.model.PdfRadioButtonDataModel;
import com.calratec.signing.model.PdfRadioButtonFieldModel;
import com.calratec.signing.model.PdfRadioButtonOptionModel;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.calratec.signing.model.PdfTextFieldModel;
import com.calratec.signing.model.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every method is static and works only on the objects passed in, so results reach
 * callers only through the returned or mutated Template and PdfDataModel.
 */
public class PdfUtil {

    /**
     * Makes all fields that are not owned by the given user non clickable, while keeping them visible.
     * OCR, biometric and photo evidence fields follow the owner of their signature.
     */
    public static Template disableClickablesForNonOwner(Template template, String ownerUsername) {
        // Each list and each field in it must be non-null, because equals is called directly on
        // the owner; a null ownerUsername matches no owner, so every owned field gets disabled.
        // Fields owned by the user are left as they are, not set to clickable.
        for (PdfTextFieldModel textFieldModel : template.getTextFields()) {
            if (!textFieldModel.getOwner().equals(ownerUsername)) {
                textFieldModel.setClickable(false);
            }
        }

        for (PdfEditTextFieldModel editTextFieldModel : template.getEditTextFields()) {
            if (!editTextFieldModel.getOwner().equals(ownerUsername)) {
                editTextFieldModel.setClickable(false);
            }
        }

        // Only the signature's own clickable flag changes here; the signature-linked loops below
        // read these signatures' owners, not this flag.
        for (PdfSignatureFieldModel signatureFieldModel : template.getSignatures()) {
            if (!signatureFieldModel.getOwner().equals(ownerUsername)) {
                signatureFieldModel.setClickable(false);
            }

        }

        for (PdfDropDownFieldModel dropDownFieldModel : template.getDropDownFields()) {
            if (!dropDownFieldModel.getOwner().equals(ownerUsername)) {
                dropDownFieldModel.setClickable(false);
            }
        }

        // Radio buttons are disabled per option rather than on the field model, so every option of
        // a foreign radio field is switched off; its radio list must be non-null.
        for (PdfRadioButtonFieldModel radioButtonFieldModel : template.getRadioButtonFields()) {
            if (!radioButtonFieldModel.getOwner().equals(ownerUsername)) {
                for (PdfRadioButtonOptionModel optionModel : radioButtonFieldModel.getRadioList()) {
                    optionModel.setClickable(false);
                }
            }
        }

        for (PdfCheckBoxFieldModel checkBoxFieldModel : template.getCheckBoxFields()) {
            if (!checkBoxFieldModel.getOwner().equals(ownerUsername)) {
                checkBoxFieldModel.setClickable(false);
            }
        }


        for (PdfDateFieldModel dateFieldModel : template.getDateFields()) {
            if (!dateFieldModel.getOwner().equals(ownerUsername)) {
                dateFieldModel.setClickable(false);
            }
        }

        for (PdfImageFieldModel imageFieldModel : template.getImageFields()) {
            if (!imageFieldModel.getOwner().equals(ownerUsername)) {
                imageFieldModel.setClickable(false);
            }
        }

        // Each OCR field is matched to its signature by id, scanning the full signature list per
        // field. A field whose signature id matches no signature is left untouched, and its
        // signature id must be non-null because equals is called on it.
        for (PdfOcrFieldModel ocrFieldModel : template.getOcrFields()) {
            for (PdfSignatureFieldModel signatureFieldModel : template.getSignatures()) {
                if (ocrFieldModel.getSignatureId().equals(signatureFieldModel.getId())) {
                    if (!signatureFieldModel.getOwner().equals(ownerUsername)) {
                        ocrFieldModel.setClickable(false);
                    }
                    // The first signature with a matching id decides, and the scan stops there
                    // whether or not the field was disabled.
                    break;
                }
            }
        }

        // Biometric fields follow the same signature-owner rule as OCR fields.
        for (PdfBiometricFieldModel biometricFieldModel : template.getBiometricFields()) {
            for (PdfSignatureFieldModel signatureFieldModel : template.getSignatures()) {
                if (biometricFieldModel.getSignatureId().equals(signatureFieldModel.getId())) {
                    if (!signatureFieldModel.getOwner().equals(ownerUsername)) {
                        biometricFieldModel.setClickable(false);
                    }
                    break;
                }
            }
        }

        // For example, if signature S1 belongs to another user, every photo evidence field whose
        // signature id is S1 becomes non-clickable.
        for (PdfPhotoEvidenceFieldModel photoEvidenceFieldModel : template.getPhotoEvidenceFields()) {
            for (PdfSignatureFieldModel signatureFieldModel : template.getSignatures()) {
                if (photoEvidenceFieldModel.getSignatureId().equals(signatureFieldModel.getId())) {
                    if (!signatureFieldModel.getOwner().equals(ownerUsername)) {
                        photoEvidenceFieldModel.setClickable(false);
                    }
                    break;
                }
            }
        }
        // Returns the same instance it was given, already mutated, so callers may ignore the
        // result.
        return template;
    }

    /**
     * Returns template with fields of certain user. All other users' fields are removed.
     * OCR, biometric and photo evidence fields are kept when their signature belongs to the user.
     */
    public static Template filterTemplateByOwner(Template template, String username) {
        // Each kind is filtered into a new list that keeps the template's order. The old lists are
        // not modified; the setters at the end replace them.
        List<PdfTextFieldModel> filteredTextFieldModels = new ArrayList<>();
        for (PdfTextFieldModel textFieldModel : template.getTextFields()) {
            if (textFieldModel.getOwner().equals(username)) {
                filteredTextFieldModels.add(textFieldModel);
            }
        }

        List<PdfEditTextFieldModel> filteredEditTextFieldModels = new ArrayList<>();
        for (PdfEditTextFieldModel editTextFieldModel : template.getEditTextFields()) {
            if (editTextFieldModel.getOwner().equals(username)) {
                filteredEditTextFieldModels.add(editTextFieldModel);
            }
        }

        // The kept signatures collected here are what the OCR, biometric and photo evidence
        // filters below compare against, so this list must be complete before those loops run.
        List<PdfSignatureFieldModel> filteredSignatureFieldModels = new ArrayList<>();
        for (PdfSignatureFieldModel signatureFieldModel : template.getSignatures()) {
            if (signatureFieldModel.getOwner().equals(username)) {
                filteredSignatureFieldModels.add(signatureFieldModel);
            }
        }

        List<PdfDropDownFieldModel> filteredDropDownFieldModels = new ArrayList<>();
        for (PdfDropDownFieldModel dropDownFieldModel : template.getDropDownFields()) {
            if (dropDownFieldModel.getOwner().equals(username)) {
                filteredDropDownFieldModels.add(dropDownFieldModel);
            }
        }

        // Radio button fields are kept or dropped whole, options included, unlike the option-level
        // change in disableClickablesForNonOwner.
        List<PdfRadioButtonFieldModel> filteredRadioButtonFieldModels = new ArrayList<>();
        for (PdfRadioButtonFieldModel radioButtonFieldModel : template.getRadioButtonFields()) {
            if (radioButtonFieldModel.getOwner().equals(username)) {
                filteredRadioButtonFieldModels.add(radioButtonFieldModel);
            }
        }

        List<PdfCheckBoxFieldModel> filteredCheckboxFieldModels = new ArrayList<>();
        for (PdfCheckBoxFieldModel checkBoxFieldModel : template.getCheckBoxFields()) {
            if (checkBoxFieldModel.getOwner().equals(username)) {
                filteredCheckboxFieldModels.add(checkBoxFieldModel);
            }
        }


        List<PdfDateFieldModel> filteredDateFieldModels = new ArrayList<>();
        for (PdfDateFieldModel dateFieldModel : template.getDateFields()) {
            if (dateFieldModel.getOwner().equals(username)) {
                filteredDateFieldModels.add(dateFieldModel);
            }
        }

        List<PdfImageFieldModel> filteredImageFieldModels = new ArrayList<>();
        for (PdfImageFieldModel imageFieldModel : template.getImageFields()) {
            if (imageFieldModel.getOwner().equals(username)) {
                filteredImageFieldModels.add(imageFieldModel);
            }
        }

        // A signature-linked field survives only if its signature id equals the id of a kept
        // signature. For example, with signature S1 owned by the user and S2 by another, an OCR
        // field on S2 or on an unknown id is dropped.
        List<PdfOcrFieldModel> filteredOcrFieldModels = new ArrayList<>();
        for (PdfOcrFieldModel ocrFieldModel : template.getOcrFields()) {
            for (PdfSignatureFieldModel signatureFieldModel : filteredSignatureFieldModels) {
                if (ocrFieldModel.getSignatureId().equals(signatureFieldModel.getId())) {
                    filteredOcrFieldModels.add(ocrFieldModel);
                    // Stops after the first match so the field is not added twice when two kept
                    // signatures share an id.
                    break;
                }
            }
        }

        // Biometric fields use the same kept-signature check.
        List<PdfBiometricFieldModel> filteredBiometricFieldModels = new ArrayList<>();
        for (PdfBiometricFieldModel biometricFieldModel : template.getBiometricFields()) {
            for (PdfSignatureFieldModel signatureFieldModel : filteredSignatureFieldModels) {
                if (biometricFieldModel.getSignatureId().equals(signatureFieldModel.getId())) {
                    filteredBiometricFieldModels.add(biometricFieldModel);
                    break;
                }
            }
        }

        // Photo evidence fields use the same kept-signature check.
        List<PdfPhotoEvidenceFieldModel> filteredPhotoEvidenceFieldModels = new ArrayList<>();
        for (PdfPhotoEvidenceFieldModel photoEvidenceFieldModel : template.getPhotoEvidenceFields()) {
            for (PdfSignatureFieldModel signatureFieldModel : filteredSignatureFieldModels) {
                if (photoEvidenceFieldModel.getSignatureId().equals(signatureFieldModel.getId())) {
                    filteredPhotoEvidenceFieldModels.add(photoEvidenceFieldModel);
                    break;
                }
            }
        }

        // The lists are swapped in only after all filtering, so the loops above read the
        // template's full field lists while comparing against the filtered signatures. Lists not
        // set here, such as free image fields, stay unchanged.
        template.setTextFields(filteredTextFieldModels);
        template.setSignatures(filteredSignatureFieldModels);
        template.setEditTextFields(filteredEditTextFieldModels);
        template.setDropDownFields(filteredDropDownFieldModels);
        template.setRadioButtonFields(filteredRadioButtonFieldModels);
        template.setCheckBoxFields(filteredCheckboxFieldModels);
        template.setDateFields(filteredDateFieldModels);
        template.setImageFields(filteredImageFieldModels);
        template.setOcrFields(filteredOcrFieldModels);
        template.setBiometricFields(filteredBiometricFieldModels);
        template.setPhotoEvidenceFields(filteredPhotoEvidenceFieldModels);

        // The returned template is the argument itself with its lists replaced.
        return template;
    }

    /**
     * Builds a fresh model holding values for five kinds: edit text, date, drop-down, radio button
     * and check box. Image and free image data lists are not set here; callers that need them
     * non-null can pass the result to nonNullArrays(PdfDataModel). A null template gives null, not
     * an empty model.
     */
    public static PdfDataModel populatePdfDataModel(Template template) {
        if (template == null) {
            return null;
        }
        // Each helper returns a new list, so the data model never shares list objects with the
        // template.
        PdfDataModel pdfData = new PdfDataModel();
        pdfData.setEditTextFields(populateEditTextDataModel(template.getEditTextFields()));
        pdfData.setDateFields(populateDateDataModel(template.getDateFields()));
        pdfData.setDropDownFields(populateDropDownDataModel(template.getDropDownFields()));
        pdfData.setRadioButtonFields(populateRadioButtonDataModel(template.getRadioButtonFields()));
        pdfData.setCheckBoxFields(populateCheckBoxDataModel(template.getCheckBoxFields()));

        return pdfData;
    }

    /**
     * Copies each field's id and default text into a new entry, in list order. A null list gives
     * an empty list and null entries are skipped, so the result may be shorter than the input but
     * is never null. Duplicate ids produce duplicate entries.
     */
    public static List<PdfEditTextDataModel> populateEditTextDataModel(List<PdfEditTextFieldModel> editTextFieldModels) {
        List<PdfEditTextDataModel> editTextDataModels = new ArrayList<>();
        if (editTextFieldModels == null) {
            return editTextDataModels;
        }
        for (PdfEditTextFieldModel editTextFieldModel : editTextFieldModels) {
            if (editTextFieldModel == null) {
                continue;
            }
            PdfEditTextDataModel editTextDataModel = new PdfEditTextDataModel();
            editTextDataModel.setId(editTextFieldModel.getId());
            editTextDataModel.setValue(editTextFieldModel.getDefaultText());
            editTextDataModels.add(editTextDataModel);
        }

        return editTextDataModels;
    }

    /**
     * Date entries take their value from getDefaultValue and follow the same null handling as the
     * edit text variant.
     */
    public static List<PdfDateDataModel> populateDateDataModel(List<PdfDateFieldModel> dateFieldModels) {
        List<PdfDateDataModel> dateDataModels = new ArrayList<>();
        if (dateFieldModels == null) {
            return dateDataModels;
        }
        for (PdfDateFieldModel dateFieldModel : dateFieldModels) {
            if (dateFieldModel == null) {
                continue;
            }
            PdfDateDataModel dateDataModel = new PdfDateDataModel();
            dateDataModel.setId(dateFieldModel.getId());
            dateDataModel.setValue(dateFieldModel.getDefaultValue());
            dateDataModels.add(dateDataModel);
        }

        return dateDataModels;
    }

    /**
     * Drop-down entries take the field's selected value as their value, not a separate default.
     */
    public static List<PdfDropDownDataModel> populateDropDownDataModel(List<PdfDropDownFieldModel> dropDownFieldModels) {
        List<PdfDropDownDataModel> dropDownDataModels = new ArrayList<>();
        if (dropDownFieldModels == null) {
            return dropDownDataModels;
        }
        for (PdfDropDownFieldModel dropDownFieldModel : dropDownFieldModels) {
            if (dropDownFieldModel == null) {
                continue;
            }
            PdfDropDownDataModel dropDownDataModel = new PdfDropDownDataModel();
            dropDownDataModel.setId(dropDownFieldModel.getId());
            dropDownDataModel.setValue(dropDownFieldModel.getSelected());
            dropDownDataModels.add(dropDownDataModel);
        }

        return dropDownDataModels;
    }

    /**
     * Radio button entries store the field's selected value under the field id; the options
     * themselves are not copied.
     */
    public static List<PdfRadioButtonDataModel> populateRadioButtonDataModel(List<PdfRadioButtonFieldModel> radioButtonFieldModels) {
        List<PdfRadioButtonDataModel> radioButtonDataModels = new ArrayList<>();
        if (radioButtonFieldModels == null) {
            return radioButtonDataModels;
        }
        for (PdfRadioButtonFieldModel radioButtonFieldModel : radioButtonFieldModels) {
            if (radioButtonFieldModel == null) {
                continue;
            }
            PdfRadioButtonDataModel radioButtonDataModel = new PdfRadioButtonDataModel();
            radioButtonDataModel.setId(radioButtonFieldModel.getId());
            radioButtonDataModel.setValue(radioButtonFieldModel.getSelected());
            radioButtonDataModels.add(radioButtonDataModel);
        }

        return radioButtonDataModels;
    }

    /**
     * Check box entries store the selection through setSelected instead of setValue, copied from
     * the field's getSelected.
     */
    public static List<PdfCheckBoxDataModel> populateCheckBoxDataModel(List<PdfCheckBoxFieldModel> checkBoxFieldModels) {
        List<PdfCheckBoxDataModel> checkBoxDataModels = new ArrayList<>();
        if (checkBoxFieldModels == null) {
            return checkBoxDataModels;
        }
        for (PdfCheckBoxFieldModel checkBoxFieldModel : checkBoxFieldModels) {
            if (checkBoxFieldModel == null) {
                continue;
            }
            PdfCheckBoxDataModel checkBoxDataModel = new PdfCheckBoxDataModel();
            checkBoxDataModel.setId(checkBoxFieldModel.getId());
            checkBoxDataModel.setSelected(checkBoxFieldModel.getSelected());
            checkBoxDataModels.add(checkBoxDataModel);
        }

        return checkBoxDataModels;
    }

    /**
     * Makes sure that all lists used in template are set not null.
     *
     * @param template - Template object
     */
    public static void nonNullArrays(Template template) {
        // The template must be non-null. Each list is checked on its own, so existing lists, even
        // empty ones, keep their instances and only null ones are replaced.
        if (template.getEditTextFields() == null) {
            template.setEditTextFields(new ArrayList<PdfEditTextFieldModel>());
        }
        if (template.getRadioButtonFields() == null) {
            template.setRadioButtonFields(new ArrayList<PdfRadioButtonFieldModel>());
        }
        if (template.getDropDownFields() == null) {
            template.setDropDownFields(new ArrayList<PdfDropDownFieldModel>());
        }
        if (template.getCheckBoxFields() == null) {
            template.setCheckBoxFields(new ArrayList<PdfCheckBoxFieldModel>());
        }
        if (template.getDateFields() == null) {
            template.setDateFields(new ArrayList<PdfDateFieldModel>());
        }
        if (template.getImageFields() == null) {
            template.setImageFields(new ArrayList<PdfImageFieldModel>());
        }
        if (template.getBiometricFields() == null) {
            template.setBiometricFields(new ArrayList<PdfBiometricFieldModel>());
        }
        if (template.getOcrFields() == null) {
            template.setOcrFields(new ArrayList<PdfOcrFieldModel>());
        }
        if (template.getPhotoEvidenceFields() == null) {
            template.setPhotoEvidenceFields(new ArrayList<PdfPhotoEvidenceFieldModel>());
        }
        if (template.getSignatures() == null) {
            template.setSignatures(new ArrayList<PdfSignatureFieldModel>());
        }
        if (template.getTextFields() == null) {
            template.setTextFields(new ArrayList<PdfTextFieldModel>());
        }
        if (template.getTextFields() == null) {
            template.setTextFields(new ArrayList<PdfTextFieldModel>());
        }
        // Free image fields are only normalised here; none of the owner or populate methods in
        // this class read them.
        if (template.getFreeImageFields() == null) {
            template.setFreeImageFields(new ArrayList<>());
        }

    }

    /**
     * Makes sure that all lists in data model are set not null.
     *
     * @param pdfDataModel - PdfDataModel object
     */
    public static void nonNullArrays(PdfDataModel pdfDataModel) {
        // Only null lists are replaced and existing entries are untouched; populatePdfData relies
        // on this to append to the lists without further checks.
        if (pdfDataModel.getEditTextFields() == null) {
            pdfDataModel.setEditTextFields(new ArrayList<PdfEditTextDataModel>());
        }
        if (pdfDataModel.getDateFields() == null) {
            pdfDataModel.setDateFields(new ArrayList<PdfDateDataModel>());
        }
        if (pdfDataModel.getDropDownFields() == null) {
            pdfDataModel.setDropDownFields(new ArrayList<PdfDropDownDataModel>());
        }
        if (pdfDataModel.getCheckBoxFields() == null) {
            pdfDataModel.setCheckBoxFields(new ArrayList<PdfCheckBoxDataModel>());
        }
        if (pdfDataModel.getRadioButtonFields() == null) {
            pdfDataModel.setRadioButtonFields(new ArrayList<PdfRadioButtonDataModel>());
        }
        // Image data lists are only made non-null; populatePdfData adds no image entries to them.
        if (pdfDataModel.getImageFields() == null) {
            pdfDataModel.setImageFields(new ArrayList<PdfImageDataModel>());
        }
        if (pdfDataModel.getFreeImageFields() == null) {
            pdfDataModel.setFreeImageFields(new ArrayList<>());
        }
    }


    /**
     * These functions will query Template to get field model using its id.
     */
    public static PdfEditTextFieldModel getEditTextFieldById(String id, Template template) {
        // Scans in list order and returns the first field whose id equals the argument, so a later
        // field with a duplicate id is never found. A null id, template or list gives null, and
        // null entries are skipped instead of throwing.
        if (id == null || template == null || template.getEditTextFields() == null) {
            return null;
        }
        for (PdfEditTextFieldModel fieldModel : template.getEditTextFields()) {
            if (fieldModel == null) {
                continue;
            }
            if (id.equals(fieldModel.getId())) {
                return fieldModel;
            }
        }

        return null;
    }

    /**
     * These functions will query PdfDataModel object to get data object using its id.
     */
    public static PdfEditTextDataModel getEditTextDataById(String id, PdfDataModel pdfDataModel) {
        // Data lookups mirror the field lookups: linear scan, first match wins. Null is returned
        // both for bad input and for a missing id, so the result alone does not tell the two
        // apart.
        if (id == null || pdfDataModel == null || pdfDataModel.getEditTextFields() == null) {
            return null;
        }
        for (PdfEditTextDataModel dataModel : pdfDataModel.getEditTextFields()) {
            if (dataModel == null) {
                continue;
            }
            if (id.equals(dataModel.getId())) {
                return dataModel;
            }
        }

        return null;
    }

    /**
     * equals is called on the argument, so date fields with a null id never match instead of
     * throwing.
     */
    public static PdfDateFieldModel getDateFieldById(String id, Template template) {
        if (id == null || template == null || template.getDateFields() == null) {
            return null;
        }
        for (PdfDateFieldModel fieldModel : template.getDateFields()) {
            if (fieldModel == null) {
                continue;
            }
            if (id.equals(fieldModel.getId())) {
                return fieldModel;
            }
        }

        return null;
    }

    /**
     * Returns the stored date entry for the id, or null.
     */
    public static PdfDateDataModel getDateDataById(String id, PdfDataModel pdfDataModel) {
        if (id == null || pdfDataModel == null || pdfDataModel.getDateFields() == null) {
            return null;
        }
        for (PdfDateDataModel dataModel : pdfDataModel.getDateFields()) {
            if (dataModel == null) {
                continue;
            }
            if (id.equals(dataModel.getId())) {
                return dataModel;
            }
        }

        return null;
    }


    /**
     * Drop-down field lookup with the same first-match and null rules.
     */
    public static PdfDropDownFieldModel getDropDownFieldById(String id, Template template) {
        if (id == null || template == null || template.getDropDownFields() == null) {
            return null;
        }
        for (PdfDropDownFieldModel fieldModel : template.getDropDownFields()) {
            if (fieldModel == null) {
                continue;
            }
            if (id.equals(fieldModel.getId())) {
                return fieldModel;
            }
        }

        return null;
    }

    /**
     * Returns the stored drop-down entry whose id matches, or null.
     */
    public static PdfDropDownDataModel getDropDownDataById(String id, PdfDataModel pdfDataModel) {
        if (id == null || pdfDataModel == null || pdfDataModel.getDropDownFields() == null) {
            return null;
        }
        for (PdfDropDownDataModel dataModel : pdfDataModel.getDropDownFields()) {
            if (dataModel == null) {
                continue;
            }
            if (id.equals(dataModel.getId())) {
                return dataModel;
            }
        }

        return null;
    }


    /**
     * Radio field lookup; getRadioButtonOptionById builds on it.
     */
    public static PdfRadioButtonFieldModel getRadioButtonFieldById(String id, Template template) {
        if (id == null || template == null || template.getRadioButtonFields() == null) {
            return null;
        }
        for (PdfRadioButtonFieldModel fieldModel : template.getRadioButtonFields()) {
            if (fieldModel == null) {
                continue;
            }
            if (id.equals(fieldModel.getId())) {
                return fieldModel;
            }
        }

        return null;
    }

    /**
     * Returns the stored radio button entry whose id matches, or null.
     */
    public static PdfRadioButtonDataModel getRadioButtonDataById(String id, PdfDataModel pdfDataModel) {
        if (id == null || pdfDataModel == null || pdfDataModel.getRadioButtonFields() == null) {
            return null;
        }
        for (PdfRadioButtonDataModel dataModel : pdfDataModel.getRadioButtonFields()) {
            if (dataModel == null) {
                continue;
            }
            if (id.equals(dataModel.getId())) {
                return dataModel;
            }
        }

        return null;
    }

    /**
     * Finds the radio field through getRadioButtonFieldById, then matches value against option
     * ids. For field R with options a and b, value b returns option b. The radio list's options
     * must be non-null, since getId is called on each one.
     */
    public static PdfRadioButtonOptionModel getRadioButtonOptionById(String id, String value , Template template) {
        PdfRadioButtonFieldModel fieldModel = PdfUtil.getRadioButtonFieldById(id, template);
        if (fieldModel == null || value == null || fieldModel.getRadioList() == null) {
            return null;
        }
        for (PdfRadioButtonOptionModel optionModel : fieldModel.getRadioList()){
            if(value.equals(optionModel.getId())){
                return optionModel;
            }
        }
        return null;
    }

    /**
     * Check box field lookup with the same first-match and null rules.
     */
    public static PdfCheckBoxFieldModel getCheckBoxFieldById(String id, Template template) {
        if (id == null || template == null || template.getCheckBoxFields() == null) {
            return null;
        }
        for (PdfCheckBoxFieldModel fieldModel : template.getCheckBoxFields()) {
            if (fieldModel == null) {
                continue;
            }
            if (id.equals(fieldModel.getId())) {
                return fieldModel;
            }
        }

        return null;
    }

    /**
     * Returns the stored check box entry whose id matches, or null.
     */
    public static PdfCheckBoxDataModel getCheckBoxDataById(String id, PdfDataModel pdfDataModel) {
        if (id == null || pdfDataModel == null || pdfDataModel.getCheckBoxFields() == null) {
            return null;
        }
        for (PdfCheckBoxDataModel dataModel : pdfDataModel.getCheckBoxFields()) {
            if (dataModel == null) {
                continue;
            }
            if (id.equals(dataModel.getId())) {
                return dataModel;
            }
        }

        return null;
    }

    /**
     * Image field lookup with the same first-match and null rules.
     */
    public static PdfImageFieldModel getImageFieldById(String id, Template template) {
        if (id == null || template == null || template.getImageFields() == null) {
            return null;
        }
        for (PdfImageFieldModel fieldModel : template.getImageFields()) {
            if (fieldModel == null) {
                continue;
            }
            if (id.equals(fieldModel.getId())) {
                return fieldModel;
            }
        }

        return null;
    }

    /**
     * The populate methods in this class never add image entries, so this finds only entries
     * already present in the model.
     */
    public static PdfImageDataModel getImageDataById(String id, PdfDataModel pdfDataModel) {
        if (id == null || pdfDataModel == null || pdfDataModel.getImageFields() == null) {
            return null;
        }
        for (PdfImageDataModel dataModel : pdfDataModel.getImageFields()) {
            if (dataModel == null) {
                continue;
            }
            if (id.equals(dataModel.getId())) {
                return dataModel;
            }
        }

        return null;
    }

    /**
     * Adds data model objects with default values for template fields that have no data with the same id yet.
     */
    public static void populatePdfData(PdfDataModel pdfDataModel, Template template) {
        // Data lists are made non-null first so the add calls below can run. The template's lists
        // are not normalised here and must already be non-null, which the one-argument overload
        // ensures.
        nonNullArrays(pdfDataModel);
        for (PdfEditTextFieldModel fieldModel : template.getEditTextFields()) {
            // Field entries must be non-null. Fields with no id are skipped because equals is
            // called on the field id below.
            if (fieldModel.getId() == null) {
                continue;
            }
            // Existing data wins: a default entry is added only when no entry already has this id.
            // For example, template ids A and B with data holding only B = "x" leaves B = "x"
            // unchanged and adds A with A's default text.
            boolean found = false;
            for (PdfEditTextDataModel dataModel : pdfDataModel.getEditTextFields()) {
                if (fieldModel.getId().equals(dataModel.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                PdfEditTextDataModel dataModel = new PdfEditTextDataModel();
                dataModel.setId(fieldModel.getId());
                dataModel.setValue(fieldModel.getDefaultText());
                // Appending to the list being searched means a second template field with id A
                // finds the entry just added, so duplicate field ids yield one data entry.
                pdfDataModel.getEditTextFields().add(dataModel);
            }
        }

        // Date fields repeat the find-or-add pattern, taking the value from getDefaultValue.
        for (PdfDateFieldModel fieldModel : template.getDateFields()) {
            if (fieldModel.getId() == null) {
                continue;
            }
            boolean found = false;
            for (PdfDateDataModel dataModel : pdfDataModel.getDateFields()) {
                if (fieldModel.getId().equals(dataModel.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                PdfDateDataModel dataModel = new PdfDateDataModel();
                dataModel.setId(fieldModel.getId());
                dataModel.setValue(fieldModel.getDefaultValue());
                pdfDataModel.getDateFields().add(dataModel);
            }
        }

        // Missing drop-down entries take the field's selected value.
        for (PdfDropDownFieldModel fieldModel : template.getDropDownFields()) {
            if (fieldModel.getId() == null) {
                continue;
            }
            boolean found = false;
            for (PdfDropDownDataModel dataModel : pdfDataModel.getDropDownFields()) {
                if (fieldModel.getId().equals(dataModel.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                PdfDropDownDataModel dataModel = new PdfDropDownDataModel();
                dataModel.setId(fieldModel.getId());
                dataModel.setValue(fieldModel.getSelected());
                pdfDataModel.getDropDownFields().add(dataModel);
            }
        }

        // Missing radio entries take the field's selected value. Data entries with a null id never
        // match, so a field is still added next to them.
        for (PdfRadioButtonFieldModel fieldModel : template.getRadioButtonFields()) {
            if (fieldModel.getId() == null) {
                continue;
            }
            boolean found = false;
            for (PdfRadioButtonDataModel dataModel : pdfDataModel.getRadioButtonFields()) {
                if (fieldModel.getId().equals(dataModel.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                PdfRadioButtonDataModel dataModel = new PdfRadioButtonDataModel();
                dataModel.setId(fieldModel.getId());
                dataModel.setValue(fieldModel.getSelected());
                pdfDataModel.getRadioButtonFields().add(dataModel);
            }
        }

        // Missing check box entries copy the selected flag.
        for (PdfCheckBoxFieldModel fieldModel : template.getCheckBoxFields()) {
            if (fieldModel.getId() == null) {
                continue;
            }
            boolean found = false;
            for (PdfCheckBoxDataModel dataModel : pdfDataModel.getCheckBoxFields()) {
                if (fieldModel.getId().equals(dataModel.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                PdfCheckBoxDataModel dataModel = new PdfCheckBoxDataModel();
                dataModel.setId(fieldModel.getId());
                dataModel.setSelected(fieldModel.getSelected());
                pdfDataModel.getCheckBoxFields().add(dataModel);
            }
        }
    }

    /**
     * Builds data for a template from scratch. Normalising the template first lets the
     * two-argument overload iterate every kind. Because the new model starts empty, every field
     * with an id receives its default. As a side effect, the template's null lists are replaced.
     */
    public static PdfDataModel populatePdfData(Template template) {
        PdfDataModel pdfDataModel = new PdfDataModel();

        nonNullArrays(template);
        nonNullArrays(pdfDataModel);

        populatePdfData(pdfDataModel, template);

        return pdfDataModel;
    }

    /**
     * Chooses the extension string for the photo evidence field photoEvidenceId. Fields with a
     * null or empty signature id are ignored, the requested one included, and if no field with
     * that id remains the marker EMPTY_NAME is returned. Clashes are keyed by signature id plus
     * name, so the same name under different signatures does not clash.
     */
    public static String getExtensionForSignatureAdditionalData(Template template, String photoEvidenceId) {
        PdfPhotoEvidenceFieldModel currentPhotoEvidenceFieldModel = null;
        List<String> names = new ArrayList<>();
        for (PdfPhotoEvidenceFieldModel photoEvidenceFieldModel : template.getPhotoEvidenceFields()) {
            if (photoEvidenceFieldModel.getSignatureId() == null || photoEvidenceFieldModel.getSignatureId().isEmpty()) {
                continue;
            }
            // photoEvidenceId must be non-null. The requested field is set aside, and every other
            // field adds its signature id joined to its name.
            if (photoEvidenceId.equals(photoEvidenceFieldModel.getId())) {
                // If several fields share photoEvidenceId, the last one is kept, and none of them
                // are added to names.
                currentPhotoEvidenceFieldModel = photoEvidenceFieldModel;
            } else {
                names.add(photoEvidenceFieldModel.getSignatureId() + photoEvidenceFieldModel.getName());
            }
        }
        if (currentPhotoEvidenceFieldModel == null) {
            return "EMPTY_NAME";
        }
        // Example: fields p1 (S1, front), p2 (S1, front) and p3 (S2, back). For p1 the other keys
        // are S1front and S2back; S1front clashes, so the id p1 is returned. For p3 the keys are
        // S1front twice; S2back is absent, so the name back is returned.
        if (names.contains(currentPhotoEvidenceFieldModel.getSignatureId() + currentPhotoEvidenceFieldModel.getName())) {
            return currentPhotoEvidenceFieldModel.getId();// add photoEvidenceId to name
        }
        return currentPhotoEvidenceFieldModel.getName();// there is only one evidence field with this name, no need to use photoEvidenceId in extension
    }


}
