package com.calratec.signing.model;

/**
 * Entry of an edit-text field in PdfDataModel.
 */
public class PdfEditTextDataModel extends PdfValueDataModel<String> {
}
