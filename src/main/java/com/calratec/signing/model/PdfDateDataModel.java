package com.calratec.signing.model;

/**
 * Entry of a date field in PdfDataModel; its value is in epoch milliseconds.
 */
public class PdfDateDataModel extends PdfValueDataModel<Long> {
}
