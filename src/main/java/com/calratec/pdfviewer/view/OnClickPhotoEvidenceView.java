/*
 * Runs a camera dialog that captures a photo for a photo-evidence field and stores it as a base64
 * PNG. onClick builds the dialog and starts the OpenCV preview, and the camera callbacks keep the
 * latest mirrored frame in mRgba. The take button freezes that frame into photoBitmap, cancel goes
 * back to the live preview, and save scales, encodes and records the photo. A saved image goes
 * into the shared photoEvidences map and, for a field linked to a signature, into that signature's
 * additional data; the page view is then refreshed. onClick must run first, because it sets
 * photoEvidenceId, pageView and the dialog that the other handlers use.
 */
package com.calratec.pdfviewer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calratec.opencv.android.CameraBridgeViewBase;
import com.calratec.opencv.core.Core;
import com.calratec.opencv.core.Mat;
import com.calratec.pdfviewer.listener.OnClickPhotoEvidence;
import com.calratec.pdfviewer.task.AsyncTask;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.PdfUtil;
import com.calratec.pdfviewer.util.Util;
import com.calratec.signing.R;
import com.calratec.signing.model.PdfPhotoEvidenceFieldModel;
import com.calratec.signing.model.PdfSignatureAdditionalDataModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OnClickPhotoEvidenceView implements OnClickPhotoEvidence, CameraBridgeViewBase.CvCameraViewListener2 {
    private Context context;
    private AuditTrail auditTrail;
    private List<TemplatePdfSignature> signatures;
    /**
     * Maps field id to a base64 PNG. The caller's map is held by reference, so the caller sees
     * each save, and the map is handed to the page view after a save.
     */
    private HashMap<String, String> photoEvidences;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private PdfPageView pageView;
    private CameraBridgeViewBase mOpenCvCameraView;
    /**
     * Holds the latest camera frame, replaced on every frame and read when the take button is
     * pressed; it is an empty Mat until the first frame arrives.
     */
    private Mat mRgba;
    private ImageView mImageView;
    private Bitmap photoBitmap;
    private Button btnTakeImage;
    private Button btnCancel;
    private Button btnSave;
    private RelativeLayout layout;
    private Template template;
    private Activity activity;
    /**
     * Holds the requested orientation read when the dialog opens; the background wait in onClick
     * compares against it.
     */
    private int lastScreenOrientation;
    private String photoEvidenceId;

    public int getMaxImageSize() {
        return maxImageSize;
    }

    public void setMaxImageSize(int maxImageSize) {
        this.maxImageSize = maxImageSize;
    }

    /**
     * Sets the length in pixels of the longer side of the saved photo; see getResizedBitmap.
     */
    private int maxImageSize = 1024;

    /**
     * Keeps the given lists and maps by reference and finds the hosting Activity from the context,
     * for the orientation and display calls.
     */
    public OnClickPhotoEvidenceView(final Context context, Template template, final List<TemplatePdfSignature> signatures, final AuditTrail auditTrail,
                               final HashMap<String, String> photoEvidences) {
        this.context = context;
        this.auditTrail = auditTrail;
        this.signatures = signatures;
        this.alertDialogBuilder = new AlertDialog.Builder(context);
        this.photoEvidences = photoEvidences;
        this.template = template;
        activity = Util.getActivity(context);
    }

    @Override
    public void onClick(PdfPageView view, String photoEvidenceId, String  photoEvidenceName) {
        this.photoEvidenceId = photoEvidenceId;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (RelativeLayout) li.inflate(R.layout.biometric_photo_surface_view, null);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setTitle(R.string.photo_evidence_dialog_title);
        mOpenCvCameraView = layout.findViewById(R.id.take_biometric_surface_view);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);
        mOpenCvCameraView.setCameraIndex(0);
        btnTakeImage = layout.findViewById(R.id.btnTakeBiometricImage);
        btnCancel = layout.findViewById(R.id.btnCancel);
        btnSave = layout.findViewById(R.id.btnSave);
        mImageView = layout.findViewById(R.id.imgView);
        mOpenCvCameraView.enableView();
        alertDialog = alertDialogBuilder.create();
        // Save and cancel need a captured photo, so only the take button is visible at first.
        btnSave.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        layout.findViewById(R.id.btnTakeBiometricImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoTaken(mRgba);
            }

        });
        layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelClicked();
            }

        });
        layout.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveClicked();
            }

        });
        pageView = view;
        lastScreenOrientation = getOrientation();
        // Requests the orientation that was just read back, so the screen stays in its current
        // requested orientation while the dialog is open.
        requestOrientation(lastScreenOrientation);
        mImageView.setVisibility(View.INVISIBLE);
        btnCancel.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
        btnTakeImage.setVisibility(View.VISIBLE);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // waits until the requested orientation has settled before showing the dialog
            @Override
            protected Void doInBackground(Void... params) {
                // Checks every 50 ms and stops once the requested orientation is unspecified or
                // matches lastScreenOrientation; an interrupt only cuts one sleep short.
                while(true) {
                    int or = getOrientation();
                    if (or != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && or != lastScreenOrientation) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {

                        }
                    } else {
                        return null;
                    }
                }
            }
            @Override
            protected void onPostExecute(Void result) {
                // The dialog is shown first and then sized to the full display; the 1.0 factors
                // keep both sides unchanged, so 1080 by 2340 pixels stays 1080 by 2340.
                alertDialog.show();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                int height = displaymetrics.heightPixels;
                int width_window = (int) ( width * 1.0f);
                int height_window = (int) ( height * 1.0f);
                alertDialog.getWindow().setLayout(width_window, height_window);
            }
        };
        task.execute();

    }
    private void photoTaken(Mat mat) {
        // Before the first frame mRgba is the empty placeholder, and there is nothing to take.
        if (mRgba.rows() == 0)
            return;
        // onCameraFrame has already mirrored mRgba in place, so flipping it again around the
        // vertical axis gives the saved bitmap the camera's unmirrored orientation. The temporary
        // Mat is released after the conversion.
        Mat matrix=new Mat();
        Core.flip(mRgba,matrix,1);
        photoBitmap = Util.convertMat2Bitmap(matrix);
        matrix.release();
        btnTakeImage.setVisibility(View.GONE);
        // Stops the camera so the frozen bitmap takes its place in the dialog, then shows save and
        // cancel.
        mOpenCvCameraView.disableView();
        mOpenCvCameraView.setVisibility(View.INVISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageBitmap(photoBitmap);
        mImageView.setMaxHeight(photoBitmap.getHeight());
        mImageView.setMaxWidth(photoBitmap.getWidth());
        btnSave.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
    }
    private void cancelClicked() {
        // Returns the same layout to the live preview: the camera view is enabled again and the
        // captured image is hidden. photoBitmap stays as it is until the next capture replaces it.
        alertDialogBuilder.setView(layout);
        mOpenCvCameraView = layout.findViewById(R.id.take_biometric_surface_view);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.enableView();
        mOpenCvCameraView.setCvCameraViewListener(this);
        mImageView.setVisibility(View.INVISIBLE);
        btnCancel.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
        btnTakeImage.setVisibility(View.VISIBLE);
        alertDialog.show();
    }

    /**
     * Each save overwrites the entry in photoEvidences and replaces the field's PHOTOEVIDENCE_
     * entry in linked signatures, so saving the same field twice leaves one entry. PNG is
     * lossless, so the quality of 100 has no effect.
     */
    private void saveClicked() {
        // The photo is scaled so its longer side is maxImageSize and then encoded. Each template
        // field with a matching id stores it in the map. A field with no signature id stops there,
        // while a linked field also writes the image into each signature with that id.
        String base64Image = encodeToBase64(getResizedBitmap(photoBitmap,getMaxImageSize()), Bitmap.CompressFormat.PNG, 100);
        for (PdfPhotoEvidenceFieldModel sf : template
                .getPhotoEvidenceFields()) {
            if (photoEvidenceId.equals(sf.getId())) {
                photoEvidences.put(photoEvidenceId, base64Image);
                if(sf.getSignatureId()==null){
                    continue;
                }
                // Starts empty for a signature that has no additional data yet; otherwise the
                // signature's own list is edited and then set back on it.
                List<PdfSignatureAdditionalDataModel> list = new ArrayList<PdfSignatureAdditionalDataModel>();
                for (TemplatePdfSignature sg : signatures) {
                    if (sf.getSignatureId().equals(sg.getId())) {
                        if (sg.getAdditionalData() != null) {
                            list = sg.getAdditionalData();
                        }
                        PdfSignatureAdditionalDataModel sigdat = new PdfSignatureAdditionalDataModel("PHOTOEVIDENCE_" + getExtensionForAdditionalData(), "image/png",
                                base64Image);
                        // An earlier photo of this field gives way to the new one.
                        for (Iterator<PdfSignatureAdditionalDataModel> it = list.iterator(); it.hasNext(); )
                            if (sigdat.getName().equals(it.next().getName()))
                                it.remove();
                        list.add(sigdat);
                        sg.setAdditionalData(list);
                    }

                }
            }
        }

        // Builds the audit key from the trail's current size, so it is CONTINUE3 when getAuditSize
        // returns 3. The message joins the field label, the id and the saved text.
        auditTrail.add("CONTINUE" + auditTrail.getAuditSize(), " " + this.context.getResources().getString(R.string.photo_evidence_field) + photoEvidenceId + this.context.getResources().getString(R.string.photo_evidence_saved));
        // Passes the updated map to the page so the field shows that it is saved, then redraws the
        // page.
        pageView.setPhotoEvidenceStatus(photoEvidences);
        pageView.update();

        Toast.makeText(this.context, this.context.getString(R.string.photo_evidence_saved), Toast.LENGTH_SHORT).show();
        alertDialog.dismiss();
    }
    private String getExtensionForAdditionalData() {
        return PdfUtil.getExtensionForSignatureAdditionalData(template,photoEvidenceId);
    }
    /**
     * Compresses the image into memory and turns the bytes into one Base64 string; NO_WRAP leaves
     * out line breaks so the value stays on a single line.
     */
    private static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }
    private void requestOrientation(int i) {
        activity.setRequestedOrientation(i);
    }
    private int getOrientation() {
        return  activity.getRequestedOrientation();
    }
    @Override
    public void onCameraViewStarted(int width, int height) {
        // Creates a new empty Mat each time the camera starts, which photoTaken treats as no frame
        // yet.
        mRgba = new Mat();
    }

    @Override
    public void onCameraViewStopped() {
        // Frees the native memory of the Mat that mRgba holds at this moment.
        mRgba.release();
    }
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // Keeps the frame for capture and mirrors it in place around the vertical axis, so the
        // preview on screen is a mirror image.
        mRgba = inputFrame.rgba();

        Core.flip(mRgba, mRgba, 1);
        return mRgba;
    }
    /**
     * Scales the longer side to maxSize and keeps the aspect ratio; smaller images are scaled up
     * too. A 4000 by 3000 image has ratio 1.33 and becomes 1024 by 768. A 3000 by 4000 image has
     * ratio 0.75 and becomes 768 by 1024. A square image takes the else branch and becomes 1024 by
     * 1024.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

}
