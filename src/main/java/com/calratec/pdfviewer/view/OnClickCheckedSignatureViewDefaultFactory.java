/*
 * Builds the default checked-signature handler. It passes the template, the shared signature list,
 * the audit trail, the edit fields and both image maps to OnClickCheckedSignatureView, installs
 * three checkers that handleSignature runs in order, and turns on signature scaling and
 * stopSigning.
 */
package com.calratec.pdfviewer.view;

import android.content.Context;

import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.signing.control.NumberOfStrokesChecker;
import com.calratec.signing.control.SignatureChecker;
import com.calratec.signing.control.TotalLengthChecker;
import com.calratec.signing.control.TotalTimeChecker;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OnClickCheckedSignatureViewDefaultFactory implements OnClickSignatureFactory {
    @Override
    public OnClickCheckedSignatureView create(Context context,Template template,
                                  List<TemplatePdfSignature> signatures, AuditTrail auditTrail,
                                              List<PdfEditTextDataModel> editTextFields,
                                              HashMap<String, String> biometrics,
                                              HashMap<String, String> identityCardsImageData){
        // The checkers use a total time of 0.75, a total length of 7 and a count of 30 strokes; a
        // pad with no control field must pass all three before it is saved.
        OnClickCheckedSignatureView onClickCheckedSignatureView = new OnClickCheckedSignatureView(context,template,signatures, auditTrail, editTextFields, biometrics, identityCardsImageData);
        // setup the default control values
        onClickCheckedSignatureView.setCheckers(Arrays.<SignatureChecker>asList(new TotalTimeChecker(0.75f),new TotalLengthChecker(7f),new NumberOfStrokesChecker(30)));
        onClickCheckedSignatureView.setScaleSignature(true);
        // From now on, each tapped field has its hit flag set to false in onClick.
        onClickCheckedSignatureView.setStopSigning(true);
        return onClickCheckedSignatureView;
    }
}
