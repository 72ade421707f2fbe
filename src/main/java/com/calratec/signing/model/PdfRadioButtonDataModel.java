package com.calratec.signing.model;

/**
 * Entry of a radio button group in PdfDataModel; its value is the selected option's id.
 */
public class PdfRadioButtonDataModel extends PdfValueDataModel<String> {
}
