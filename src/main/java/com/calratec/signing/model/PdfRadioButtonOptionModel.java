/*
 * Adds no members to PdfBaseFieldModel; PdfDataModel reads an option's page through its rectangle.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class PdfRadioButtonOptionModel extends PdfBaseFieldModel implements Serializable {
}
