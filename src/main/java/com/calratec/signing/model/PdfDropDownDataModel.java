package com.calratec.signing.model;

/**
 * Entry of a drop-down field in PdfDataModel.
 */
public class PdfDropDownDataModel extends PdfValueDataModel<String> {
}
