package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Element of SignModel.signatureList; no field is read or set by the code.
 */
public class PdfSignature implements Serializable {
}
