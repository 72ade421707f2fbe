/*
 * Chooses which PdfRemoteSigner handles a given signature field model.
 */
package com.calratec.pdfviewer.security;

import com.calratec.signing.model.PdfSignatureFieldModel;

public interface PdfRemoteSignerSelector {
    PdfRemoteSigner select(PdfSignatureFieldModel _field);
}
