/*
 * Works out which required fields of a reference Template still have no input in a PdfViewer and
 * gathers those field models into a new Template. getMissingRequiredFields goes through each field
 * category of the reference template. It matches ids against the viewer's signatures and its
 * biometric, OCR and photo-evidence maps, or against the entries in its PdfData.
 * isRequiredFieldsCompleted turns that result into one boolean by requiring every category list to
 * be empty. The fields added to the result are the reference template's own model objects, added
 * as they are.
 */
package com.calratec.pdfviewer.util;

import com.calratec.pdfviewer.PdfViewer;
import com.calratec.signing.model.PdfBiometricFieldModel;
import com.calratec.signing.model.PdfCheckBoxDataModel;
import com.calratec.signing.model.PdfCheckBoxFieldModel;
import com.calratec.signing.model.PdfDateDataModel;
import com.calratec.signing.model.PdfDateFieldModel;
import com.calratec.signing.model.PdfDropDownDataModel;
import com.calratec.signing.model.PdfDropDownFieldModel;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PdfEditTextFieldModel;
import com.calratec.signing.model.PdfFreeImageDataModel;
import com.calratec.signing.model.PdfFreeImageFieldModel;
import com.calratec.signing.model.PdfImageDataModel;
import com.calratec.signing.model.PdfImageFieldModel;
import com.calratec.signing.model.PdfOcrFieldModel;
import com.calratec.signing.model.PdfPhotoEvidenceFieldModel;
import com.calratec.signing.model.PdfRadioButtonDataModel;
import com.calratec.signing.model.PdfRadioButtonFieldModel;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;

public class RequiredFieldsUtil {
    /**
     * Returns true when nothing required is missing, and also when either argument is null,
     * because getMissingRequiredFields returns null in that case instead of a template.
     */
    public static boolean isRequiredFieldsCompleted(PdfViewer pdfViewer, Template template) {
        Template missingRequiredFields = getMissingRequiredFields(pdfViewer, template);
        if (missingRequiredFields == null) {
            return true;
        }
        // All eleven category lists must be empty, so a single unsigned required signature makes
        // the whole result false.
        return missingRequiredFields.getEditTextFields().isEmpty()
                && missingRequiredFields.getCheckBoxFields().isEmpty()
                && missingRequiredFields.getRadioButtonFields().isEmpty()
                && missingRequiredFields.getDropDownFields().isEmpty()
                && missingRequiredFields.getDateFields().isEmpty()
                && missingRequiredFields.getImageFields().isEmpty()
                && missingRequiredFields.getOcrFields().isEmpty()
                && missingRequiredFields.getBiometricFields().isEmpty()
                && missingRequiredFields.getPhotoEvidenceFields().isEmpty()
                && missingRequiredFields.getSignatures().isEmpty()
                && missingRequiredFields.getFreeImageFields().isEmpty();
    }

    /**
     * Returns null when either argument is null; otherwise returns a fresh Template that holds
     * only the unsatisfied fields, so empty lists mean everything is filled.
     */
    public static Template getMissingRequiredFields(PdfViewer pdfViewer, Template templateRef) {
        if (pdfViewer == null || templateRef == null) {
            return null;
        }
        Template template = new Template();// Template containing the missing fields
        PdfUtil.nonNullArrays(templateRef);
        PdfUtil.nonNullArrays(template);
        for (PdfSignatureFieldModel signatureFieldModel : templateRef.getSignatures()) {
            // Optional signature fields are skipped; a required one counts as signed as soon as
            // any viewer signature has the same id.
            if (!signatureFieldModel.getRequired()) {
                continue;
            }
            boolean isSigned = false;
            for (TemplatePdfSignature signature : pdfViewer.getSignatures()) {
                if (signatureFieldModel.getId().equals(signature.getId())) {
                    isSigned = true;
                    break;
                }
            }
            if (!isSigned) {
                template.getSignatures().add(signatureFieldModel);
            }
        }
        // Biometric fields are not filtered by a required flag, so every one is reported unless
        // its signature id appears among the viewer's biometric keys.
        for (PdfBiometricFieldModel biometricModel : templateRef.getBiometricFields()) {
            boolean isSigned = false;
            for (String signatureId : pdfViewer.getBiometrics().keySet()) {
                if (signatureId.equals(biometricModel.getSignatureId())) {
                    isSigned = true;
                }
            }
            if (!isSigned) {
                template.getBiometricFields().add(biometricModel);// Adding missing biometrics
            }
        }
        for (PdfOcrFieldModel ocrFieldModel : templateRef.getOcrFields()) {
            boolean isScanned = false;
            for (String ocrId : pdfViewer.getOcrResults().keySet()) {
                // An OCR id that is present in the results map with the value false still counts
                // as not scanned; only an entry whose value is true clears the field.
                if (ocrId.equals(ocrFieldModel.getId()) && pdfViewer.getOcrResults().get(ocrId)) {
                    isScanned = true;
                }
            }
            if (!isScanned) {
                template.getOcrFields().add(ocrFieldModel);// Adding missing ocr
            }
        }
        for (PdfPhotoEvidenceFieldModel photoEvidenceFieldModel : templateRef.getPhotoEvidenceFields()) {
            if (!photoEvidenceFieldModel.getRequired()) {
                continue;
            }
            boolean isSigned = false;
            // Only the presence of the key is checked; the stored photo evidence value is never
            // inspected.
            for (String photoEvidenceId : pdfViewer.getPhotoEvidences().keySet()) {
                if (photoEvidenceId.equals(photoEvidenceFieldModel.getId())) {
                    isSigned = true;
                }
            }
            if (!isSigned) {
                template.getPhotoEvidenceFields().add(photoEvidenceFieldModel);// Adding missing photoEvidence
            }
        }
        for (PdfEditTextFieldModel pdfEditTextFieldModel : templateRef.getEditTextFields()) {
            if (!Boolean.TRUE.equals(pdfEditTextFieldModel.getRequired())) {
                continue;
            }
            // A required text field is reported only through a data entry with the same id and a
            // null or empty value. A field with no data entry of that id is not added, and each
            // such empty entry adds the field once more.
            for (PdfEditTextDataModel pdfEditTextDataModel : pdfViewer.getPdfData().getEditTextFields()) {
                if (pdfEditTextDataModel.getId().equals(pdfEditTextFieldModel.getId()) && (pdfEditTextDataModel.getValue() == null || "".equals(pdfEditTextDataModel.getValue()))) {
                    template.getEditTextFields().add(pdfEditTextFieldModel);// Adding missing edittext field
                }
            }
        }
        for (PdfDateFieldModel pdfDateFieldModel : templateRef.getDateFields()) {
            if (!Boolean.TRUE.equals(pdfDateFieldModel.getRequired())) {
                continue;
            }
            for (PdfDateDataModel pdfDateDataModel : pdfViewer.getPdfData().getDateFields()) {
                // Dates count as missing only when the value is null, whereas text, drop-down and
                // radio fields also treat an empty string as missing.
                if (pdfDateDataModel.getId().equals(pdfDateFieldModel.getId()) && pdfDateDataModel.getValue() == null) {
                    template.getDateFields().add(pdfDateFieldModel);// Adding missing date field
                }
            }
        }
        for (PdfDropDownFieldModel pdfDropDownFieldModel : templateRef.getDropDownFields()) {
            if (!Boolean.TRUE.equals(pdfDropDownFieldModel.getRequired())) {
                continue;
            }
            for (PdfDropDownDataModel pdfDropDownDataModel : pdfViewer.getPdfData().getDropDownFields()) {
                if (pdfDropDownDataModel.getId().equals(pdfDropDownFieldModel.getId()) && (pdfDropDownDataModel.getValue() == null || "".equals(pdfDropDownDataModel.getValue()))) {
                    template.getDropDownFields().add(pdfDropDownFieldModel);
                }
            }
        }
        for (PdfRadioButtonFieldModel pdfRadioButtonFieldModel : templateRef.getRadioButtonFields()) {
            if (!Boolean.TRUE.equals(pdfRadioButtonFieldModel.getRequired())) {
                continue;
            }
            // The selection is held as a value, so a null or empty value means no option is
            // chosen, and the same per-entry matching as for text fields applies.
            for (PdfRadioButtonDataModel pdfRadioButtonDataModel : pdfViewer.getPdfData().getRadioButtonFields()) {
                if (pdfRadioButtonDataModel.getId().equals(pdfRadioButtonFieldModel.getId()) && (pdfRadioButtonDataModel.getValue() == null || "".equals(pdfRadioButtonDataModel.getValue()))) {
                    template.getRadioButtonFields().add(pdfRadioButtonFieldModel);
                }
            }
        }
        for (PdfCheckBoxFieldModel pdfCheckBoxFieldModel : templateRef.getCheckBoxFields()) {
            if (!Boolean.TRUE.equals(pdfCheckBoxFieldModel.getRequired())) {
                continue;
            }
            for (PdfCheckBoxDataModel pdfCheckBoxDataModel : pdfViewer.getPdfData().getCheckBoxFields()) {
                // A checkbox counts as missing when its selected flag is false or null; for
                // example, an entry with selected null adds the field.
                if (pdfCheckBoxDataModel.getId().equals(pdfCheckBoxFieldModel.getId()) && !Boolean.TRUE.equals(pdfCheckBoxDataModel.getSelected())) {
                    template.getCheckBoxFields().add(pdfCheckBoxFieldModel);
                }
            }
        }
        for (PdfImageFieldModel pdfImageFieldModel : templateRef.getImageFields()) {
            // Image fields are judged by presence alone: any image data entry with the same id
            // marks the field as set, whatever its content.
            if (pdfImageFieldModel.getRequired().equals(true)) {
                boolean isSet = false;
                for (PdfImageDataModel pdfImageDataModel : pdfViewer.getPdfData().getImageFields()) {
                    if (pdfImageDataModel.getId().equals(pdfImageFieldModel.getId())) {
                        isSet = true;
                    }
                }
                if (!isSet) {
                    template.getImageFields().add(pdfImageFieldModel);// Adding missing image field
                }
            }
        }
        for (PdfFreeImageFieldModel pdfFreeImageFieldModel : templateRef.getFreeImageFields()) {
            if (pdfFreeImageFieldModel.getRequired()) {
                boolean isSet = false;
                // Free images use the same presence test, but the search stops at the first entry
                // whose id matches.
                for (PdfFreeImageDataModel pdfFreeImageDataModel : pdfViewer.getPdfData().getFreeImageFields()) {
                    if (pdfFreeImageDataModel.getId().equals(pdfFreeImageFieldModel.getId())) {
                        isSet = true;
                        break;
                    }
                }
                if (!isSet) {
                    template.getFreeImageFields().add(pdfFreeImageFieldModel);// Adding missing free image field
                }
            }
        }

        // Each list in the result keeps the order of the reference template, with possible repeats
        // from the per-entry checks above.
        return template;
    }
}
