/*
 * Handles a tap on an OCR field of a PDF page by starting the card scan screen, showing the
 * recognised identity data in a reusable dialog and recording the outcome. onClick stores the page
 * view and field id, then puts a listener into a static field of the scan activity. onFinish
 * receives the scan result through that listener and shows the dialog. The dialog buttons validate
 * through a server call, or continue without it; an NFC path does the same through static fields
 * of NFCReader and NFCCompleted. On success, validateOcrField writes into the maps and the
 * signature list passed in by the caller, and the page view is refreshed.
 */
package com.calratec.pdfviewer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calratec.detection.idcard.model.OcrResultModel;
import com.calratec.detection.idcard.ocr.OcrListener;
import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.pdfviewer.listener.OnClickOcr;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.Util;
import com.calratec.scan.CalratecScanActivity;
import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.R;
import com.calratec.signing.model.IDInformationModel;
import com.calratec.signing.model.MernisValidationResultModel;
import com.calratec.signing.model.OCRValidationResultModel;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PdfOcrFieldModel;
import com.calratec.signing.model.PdfSignatureAdditionalDataModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jmrtd.lds.icao.MRZInfo;

/**
 * One instance serves every click, so onClick must run before any dialog button, because it sets
 * ocrId and pageView, which the buttons read.
 */
public class OnClickOCRView implements OnClickOcr {
    /**
     * Replaced on each onClick; picks the single template OCR field that validateOcrField updates
     * and is quoted in audit entries.
     */
    private String ocrId;
    public static final String TAG = "OnClickOcrView";
    Context context;
    Activity activity;
    private Bitmap croppedIdentityCardImage;
    AuditTrail auditTrail;
    private List<TemplatePdfSignature> signatures;
    /**
     * Keyed by OCR field id; holds the validation result that pageView.setOcrStatus displays.
     */
    HashMap<String, Boolean> ocrResultData;
    /**
     * Keyed by signature id; holds the card photo as base64 PNG, and a later validation for the
     * same signature replaces it.
     */
    HashMap<String, String> identityCardsData;
    Template templateForOcr;
    private PdfPageView pageView;
    private ProgressDialog progressDialog;

    /**
     * Latest scan result; may be null, in which case no photo is stored.
     */
    private OcrResultModel idCardInfo;

    /**
     * Built once in the constructor, so the same dialog and text boxes are reused across clicks
     * and scans.
     */
    private   AlertDialog.Builder alertDialogBuilderMernis;
    private AlertDialog alertDialogMernis;

    LinearLayout ocrPanel;
    private ImageView imgViewIdCard;
    private TextView ocrMessage;
    private EditText tcIdBox;
    private EditText nameBox;
    private EditText surnameBox;
    private EditText birthYearBox;
    private EditText docNumberBox;
    private EditText expiryDateBox;

    OCRValidationResultModel vldResult;
    /**
     * Must be assigned before validateOcrField runs; its result is what gets stored per field.
     */
    MernisValidationResultModel mernisValidationResultModel;

    public OnClickOCRView(Context context, Template templateForOcr, List<TemplatePdfSignature> signatures,AuditTrail auditTrail, HashMap<String, Boolean> ocrResultData, HashMap<String,String> identityCardsData) {
        this.context = context;
        this.activity = Util.getActivity(context);
        this.auditTrail = auditTrail;
        this.signatures = signatures;
        this.ocrResultData = ocrResultData;
        this.identityCardsData = identityCardsData;
        this.templateForOcr = templateForOcr;
        // Not cancelable, so the user waits for the server or NFC reply that dismisses it.
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.alertDialogBuilderMernis= new AlertDialog.Builder(context);

        LayoutInflater inflaterMernis = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the panel becomes the dialog's own content view.
        ocrPanel = (LinearLayout) inflaterMernis.inflate(R.layout.ocr_manuel_input_view, null);
        imgViewIdCard = ocrPanel.findViewById(R.id.imgViewIdCard);
        ocrPanel.findViewById(R.id.btnValidate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateClicked();
            }
        });
        // Shown when the configuration allows skipping validation; otherwise the button keeps the
        // visibility set in the layout.
        if (PdfViewerConfiguration.continueWithoutMernisValidation()){
            ocrPanel.findViewById(R.id.btnContinue).setVisibility(View.VISIBLE);
        }
        ocrPanel.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueClicked();
            }
        });
        ocrMessage = ocrPanel.findViewById(R.id.ocrMessage);

        ocrPanel.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no status or audit entry is recorded.
                alertDialogMernis.dismiss();
            }
        });

        tcIdBox = ocrPanel.findViewById(R.id.tcIdEdit);
        nameBox = ocrPanel.findViewById(R.id.nameEdit);
        // Typed or scanned names are upper-cased as they enter the box.
        nameBox.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        surnameBox = ocrPanel.findViewById(R.id.surnameEdit);
        surnameBox.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        birthYearBox= ocrPanel.findViewById(R.id.birthYearEdit);
        docNumberBox= ocrPanel.findViewById(R.id.docNumberEdit);
        expiryDateBox= ocrPanel.findViewById(R.id.expiryDateEdit);

        alertDialogBuilderMernis.setView(ocrPanel);
        alertDialogMernis = alertDialogBuilderMernis.create();
        // Not cancelable, so only the panel's buttons close it.
        alertDialogMernis.setCancelable(false);
    }

    @Override
    public void onClick(PdfPageView pageView,String ocrId, String signatureId) {
        this.ocrId=ocrId;
        this.pageView=pageView;

        // The listener sits in a static field, so only the most recently clicked view receives the
        // next scan result.
        CalratecScanActivity.ocrListener = new OcrListener() {
            @Override
            public void cardDetected() {

            }

            @Override
            public void cardDetectionFailed(boolean b) {

            }

            @Override
            public void cardDetectionIdle() {

            }

            @Override
            public void cardScanCompleted(OcrResultModel ocrResultModel) {
                // onFinish posts its work to the UI thread, so this callback may arrive on any
                // thread.
                OnClickOCRView.this.onFinish(ocrResultModel);
            }
        };

        Intent intent = new Intent(context, CalratecScanActivity.class);
        activity.startActivity(intent);

    }

    public void onFinish(OcrResultModel ocrResultModel){
       activity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               idCardInfo=ocrResultModel;
               // When the result is null, the text boxes and the photo keep the values from the
               // previous scan because the panel is shared.
               if (idCardInfo!=null) {
                   // Assumes getIdInformation() is non-null whenever the scan result itself is
                   // non-null.
                   tcIdBox.setText(idCardInfo.getIdInformation().getTckn());
                   nameBox.setText(idCardInfo.getIdInformation().getName());
                   surnameBox.setText(idCardInfo.getIdInformation().getSurname());
                   birthYearBox.setText(idCardInfo.getIdInformation().getBirthYear());
                   docNumberBox.setText(idCardInfo.getIdInformation().getDocNumber());
                   expiryDateBox.setText(idCardInfo.getIdInformation().getExpireDate());
                   imgViewIdCard.setImageBitmap(idCardInfo.getCardPhoto());
               }
               alertDialogMernis.show();
           }
       });
    }

    private void validateClicked(){
        progressDialog.setMessage(context.getString(R.string.mernis_validation_progress));
        progressDialog.show();
        // Built from the current box contents, so corrections the user typed over the scanned
        // values are what get validated.
        IDInformationModel idInformationModel = new IDInformationModel(tcIdBox.getText().toString(),nameBox.getText().toString(),surnameBox.getText().toString(),birthYearBox.getText().toString());
        ServerCall.validateByMernis(idInformationModel, new CalratecServiceListener<MernisValidationResultModel>() {

            @Override
            public void onSuccess(MernisValidationResultModel resultModel) {
                progressDialog.dismiss();
                // A null reply shows a toast and leaves the dialog open for another attempt.
                if (resultModel==null){
                    Toast.makeText(context,context.getString(R.string.verification_not_done),Toast.LENGTH_SHORT).show();
                   return;
                }
                if (resultModel.getMernisResult())
                {
                    mernisValidationResultModel=resultModel;
                    // The key appends the current audit size, e.g. CONTINUE3 when three entries
                    // exist.
                    auditTrail.add("CONTINUE" + auditTrail.getAuditSize(), context.getResources().getString(R.string.ocr_field) + ocrId + " " + context.getResources().getString(R.string.tcid)+tcIdBox.getText()+context.getResources().getString(R.string.mernis_validation_completed_successfully));
                    Toast.makeText(context, context.getString(R.string.mernis_validation_completed_successfully), Toast.LENGTH_SHORT).show();
                    // validateOcrField must run before setOcrStatus so the refreshed page shows
                    // the new status.
                    validateOcrField();
                    pageView.setOcrStatus(ocrResultData);
                    pageView.update();
                    alertDialogMernis.dismiss();
                }else{
                    auditTrail.add("CONTINUE" + auditTrail.getAuditSize(), " " + context.getResources().getString(R.string.ocr_field) + ocrId + " " + context.getResources().getString(R.string.mernis_validation_failed));
                    // The dialog stays open with this message so the user can fix the fields and
                    // press validate again.
                    ocrMessage.setText(context.getString(R.string.mernis_validation_failed_correct_data_and_try_again));

                }
            }

            @Override
            public void onFailure(Exception e) {
                progressDialog.dismiss();
                // Network or server errors leave the dialog open and record nothing.
                Toast.makeText(context, context.getString(R.string.verification_not_done), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hands the card data to NFCReader through static fields before starting it; ocrView lets it
     * call NFCCompleted, which also dismisses the progress dialog shown here.
     */
    private void NFCClicked(){
        progressDialog.setMessage(context.getString(R.string.nfc_validation_progress));
        progressDialog.show();
        NFCReader.ocrView =this;
        NFCReader.docNumber=docNumberBox.getText().toString();
        NFCReader.birthYear=birthYearBox.getText().toString();
        NFCReader.expiryDate=expiryDateBox.getText().toString();

        Intent intent = new Intent(context, NFCReader.class);
        activity.startActivity(intent);
    }

    /**
     * A successful chip read counts as a validated field, like a positive server result.
     */
    public void NFCCompleted(MRZInfo mrzInfo, boolean result){
        progressDialog.dismiss();
        if (result==false){
            Toast.makeText(context,context.getString(R.string.verification_not_done),Toast.LENGTH_SHORT).show();
        }else{
            mernisValidationResultModel=new MernisValidationResultModel(true);
            auditTrail.add("CONTINUE" + auditTrail.getAuditSize(), context.getResources().getString(R.string.ocr_field) + ocrId + " " + context.getResources().getString(R.string.tcid)+tcIdBox.getText()+context.getResources().getString(R.string.mernis_validation_completed_successfully));
            Toast.makeText(context,context.getString(R.string.mernis_validation_completed_successfully),Toast.LENGTH_SHORT).show();
            validateOcrField();
            for (PdfEditTextDataModel ptfield:pageView.getPdfData().getEditTextFields()){
              // Fields are matched by these fixed ids, and every matching field is overwritten
              // with the chip data.
              if (ptfield.getId().equals("Text_ID")){
                  Log.d("NFC","Edit Text ID Found and Replaced");
                  ptfield.setValue(mrzInfo.getPersonalNumber().replace("<",""));
              }
                if (ptfield.getId().equals("Text_NameSurname")){
                    Log.d("NFC","Edit Text Name Surname Found and Replaced");
                    // Every '<' is removed, including separators between given names, e.g.
                    // secondary JOHN<PAUL and primary SMITH give JOHNPAUL SMITH.
                    ptfield.setValue(mrzInfo.getSecondaryIdentifier().replace("<","")+" "+mrzInfo.getPrimaryIdentifier().replace("<",""));
                }

            }
            pageView.setOcrStatus(ocrResultData);
            pageView.update();
            alertDialogMernis.dismiss();
        }

    }

    private void validateOcrField(){
        // The caller must set mernisValidationResultModel first; idCardInfo is null after a scan
        // without a result. Only the field whose id matches the clicked ocrId is updated.
        for (PdfOcrFieldModel ocrField : templateForOcr.getOcrFields()) {
            if (ocrId.equals(ocrField.getId())) {
                // Stored even when the result is false, so a failed status is recorded as well.
                ocrResultData.put(ocrField.getId(), mernisValidationResultModel.getMernisResult());
                // Without a scan result there is no card photo to keep.
                if (idCardInfo == null)
                    continue;
                croppedIdentityCardImage = idCardInfo.getCardPhoto();
                // Shrink the card photo to the configured width, never enlarge it
                Double scalefactor = 1d;
                // E.g. a configured width of 600 and a 1200x800 photo give factor 0.5 and a
                // 600x400 image; a configured width of 1500 gives ratio 1.25, so the factor stays
                // 1.
                if ((PdfViewerConfiguration.getPhotoWidth() * 1d / croppedIdentityCardImage.getWidth()) < 1d)
                    scalefactor = PdfViewerConfiguration.getPhotoWidth() * 1d / croppedIdentityCardImage.getWidth();
                Double scaledWidth = croppedIdentityCardImage.getWidth() * scalefactor;
                Double scaledheight = croppedIdentityCardImage.getHeight() * scalefactor;
                // intValue truncates fractional sizes, and false selects unfiltered scaling.
                final Bitmap scaled = Bitmap.createScaledBitmap(croppedIdentityCardImage, scaledWidth.intValue(), scaledheight.intValue(), false);
                // PNG is lossless, so the quality value of 100 has no effect here.
                String base64img = encodeToBase64(scaled, Bitmap.CompressFormat.PNG, 100);
                identityCardsData.put(ocrField.getSignatureId(), base64img);

                String signatureId = ocrField.getSignatureId();
                List<PdfSignatureAdditionalDataModel> addList = new ArrayList<PdfSignatureAdditionalDataModel>();
                // Every signature with the matching id gets a new IDENTITYCARD entry added to its
                // existing list, so validating the same field twice adds two entries.
                for (TemplatePdfSignature signature : signatures) {
                    if (signatureId.equals(signature.getId())) {
                        if (signature.getAdditionalData() != null)
                            addList = signature.getAdditionalData();
                        PdfSignatureAdditionalDataModel addition = new PdfSignatureAdditionalDataModel("IDENTITYCARD", "image/png", base64img);
                        addList.add(addition);
                        signature.setAdditionalData(addList);
                    }
                }
            }
        }
    }

    /**
     * Marks the field as validated without any server check and writes no audit entry.
     */
    private void continueClicked(){
        mernisValidationResultModel=new MernisValidationResultModel(true);
        validateOcrField();
        pageView.setOcrStatus(ocrResultData);
        pageView.update();
        alertDialogMernis.dismiss();
    }

        /**
         * Compresses into memory and returns base64 in DEFAULT mode, which inserts line breaks
         * into long output.
         */
        public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
                ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                image.compress(compressFormat, quality, byteArrayOS);
                return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
            }

        /**
         * Returns only a path and does not create the file; returns null when the directory cannot
         * be created.
         */
        private  File getOutputMediaFile(String label){
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Files");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs())
                        return null;
                }
                // The timestamp has minute precision, so two calls with the same label within one
                // minute give the same name, e.g. MI_ddMMyyyy_HHmm followed by the label and .jpg.
                String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
                String mImageName = "MI_"+ timeStamp+label +".jpg";
                File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
                return mediaFile;
            }


    }
