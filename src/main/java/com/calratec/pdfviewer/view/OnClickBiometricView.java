package com.calratec.pdfviewer.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calratec.opencv.android.CameraBridgeViewBase;
import com.calratec.opencv.core.Mat;
import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.pdfviewer.listener.OnClickBiometric;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.Util;
import com.calratec.signing.R;
import com.calratec.signing.model.PdfBiometricFieldModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Takes the signer's face photo for a biometric field: camera preview in a dialog, take, retake,
 * save. On save the photo (Base64 PNG, at most photoWidth wide) goes into biometrics under the
 * field's signature id, from where it is attached to that signature as FACEBIOMETRIC.
 */
public class OnClickBiometricView implements OnClickBiometric, CameraBridgeViewBase.CvCameraViewListener2 {
    private final Context context;
    private final Template template;
    private final AuditTrail auditTrail;
    private final HashMap<String, String> biometrics;
    private PdfPageView pageView;
    private String biometricId;
    private AlertDialog alertDialog;
    private CameraBridgeViewBase cameraView;
    private ImageView imageView;
    private View btnTake;
    private View btnRetake;
    private View btnSave;
    private Mat mRgba;
    private Bitmap photoBitmap;

    public OnClickBiometricView(Context context, Template template, List<TemplatePdfSignature> signatures, AuditTrail auditTrail,
                                HashMap<String, String> biometrics) {
        this.context = context;
        this.template = template;
        this.auditTrail = auditTrail;
        this.biometrics = biometrics;
    }

    /** Callers pass the field's id before its name. */
    @Override
    public void onClick(PdfPageView pageView, String biometricId, String biometricName) {
        this.pageView = pageView;
        this.biometricId = biometricId;
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.biometric_photo_surface_view, null);
        cameraView = layout.findViewById(R.id.take_biometric_surface_view);
        cameraView.setCvCameraViewListener(this);
        cameraView.setCameraIndex(PdfViewerConfiguration.isBiometricFaceCameraFront() ? 1 : 0);
        imageView = layout.findViewById(R.id.imgView);
        btnTake = layout.findViewById(R.id.btnTakeBiometricImage);
        btnRetake = layout.findViewById(R.id.btnCancel);
        btnSave = layout.findViewById(R.id.btnSave);
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                take();
            }
        });
        btnRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        alertDialog = new AlertDialog.Builder(context).setTitle(R.string.biometric_dialog_title).setView(layout).create();
        preview();
        alertDialog.show();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        alertDialog.getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
    }

    private void preview() {
        cameraView.setVisibility(View.VISIBLE);
        cameraView.enableView();
        imageView.setVisibility(View.INVISIBLE);
        btnTake.setVisibility(View.VISIBLE);
        btnRetake.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
    }

    /** Freezes the latest frame; nothing happens before the first frame has come. */
    private void take() {
        if (mRgba == null || mRgba.rows() == 0) {
            return;
        }
        photoBitmap = Util.convertMat2Bitmap(mRgba);
        cameraView.disableView();
        cameraView.setVisibility(View.INVISIBLE);
        imageView.setImageBitmap(photoBitmap);
        imageView.setVisibility(View.VISIBLE);
        btnTake.setVisibility(View.GONE);
        btnRetake.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.VISIBLE);
    }

    private void save() {
        for (PdfBiometricFieldModel field : template.getBiometricFields()) {
            if (biometricId.equals(field.getId())) {
                biometrics.put(field.getSignatureId(), encodeToBase64(shrinkToPhotoWidth(photoBitmap)));
            }
        }
        auditTrail.add("CONTINUE" + auditTrail.getAuditSize(), " " + context.getString(R.string.biometric_field) + biometricId + context.getString(R.string.biometric_saved));
        pageView.setBiometricStatus(biometrics);
        pageView.update();
        Toast.makeText(context, context.getString(R.string.biometric_saved), Toast.LENGTH_SHORT).show();
        alertDialog.dismiss();
    }

    private static Bitmap shrinkToPhotoWidth(Bitmap image) {
        int width = PdfViewerConfiguration.getPhotoWidth();
        if (image.getWidth() <= width) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, width, image.getHeight() * width / image.getWidth(), true);
    }

    private static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        mRgba = new Mat();
    }

    @Override
    public void onCameraViewStopped() {
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        mRgba = inputFrame.rgba();
        return mRgba;
    }
}
