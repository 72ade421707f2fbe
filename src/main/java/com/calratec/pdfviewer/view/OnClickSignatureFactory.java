/*
 * Declares a factory that builds an OnClickSignature handler from the context, template, signature
 * list, audit trail, edit-text fields and the two string-to-string maps it is given.
 */
package com.calratec.pdfviewer.view;

import android.content.Context;

import com.calratec.pdfviewer.listener.OnClickSignature;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;

import java.util.HashMap;
import java.util.List;

public interface OnClickSignatureFactory {
	OnClickSignature create(Context context, Template template,
			List<TemplatePdfSignature> signatures, AuditTrail auditTrail,
			List<PdfEditTextDataModel> editTextFields, HashMap<String, String> biometrics,
			HashMap<String, String> identityCardsImageData);
}
