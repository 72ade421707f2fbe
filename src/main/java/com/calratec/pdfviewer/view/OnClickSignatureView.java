/*
 * Shows a signature dialog for one PDF signature field and stores the result in a list of
 * signatures. onClick either draws a text image for a click-to-sign field and records it at once,
 * or waits for the requested orientation to settle and then shows the dialog, sized around a 5:3
 * pad. The dialog's positive button calls handleSignature. When a matching "Control" field exists,
 * handleSignature first has a server verify the pad's ISO data, and updateSignature then encodes
 * the drawing, attaches face and identity card data, and replaces any earlier entry for the same
 * id. onClick sets signatureId and pageView, and the button handlers use both later. The
 * SurfaceHolder callbacks drive a camera preview and recorder when a camera is present.
 */
package com.calratec.pdfviewer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnonor.isolib.data.Channel;
import com.elnonor.isolib.data.ChannelType;
import com.elnonor.isolib.data.IsoSignature;
import com.calratec.pdfviewer.PdfViewer;
import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.pdfviewer.listener.OnClickSignature;
import com.calratec.pdfviewer.task.AsyncTask;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.TrackGPS;
import com.calratec.pdfviewer.util.Util;
import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.R;
import com.calratec.signing.SignaturePad;
import com.calratec.signing.configuration.SignaturePadConfiguration;
import com.calratec.signing.exception.SignatureMultipleTouchException;
import com.calratec.signing.exception.SignaturePointerIsNotPenException;
import com.calratec.signing.model.GPSCoordinate;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PdfKeyValuePair;
import com.calratec.signing.model.PdfSignatureAdditionalDataModel;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;
import com.calratec.signing.model.VerificationModel;
import com.calratec.signing.model.VerificationResultModel;
import com.calratec.signing.utils.IsoType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance can serve many fields: each onClick rebinds the current field id and page view, so
 * the buttons act on the field that was opened last.
 */
public class OnClickSignatureView implements OnClickSignature, SurfaceHolder.Callback {

    /**
     * Requested orientation saved when the pad opens. Each dialog button requests it again, and
     * the background wait in onClick compares against it.
     */
    protected int lastScreenOrientation;

    private Context context;
    private com.calratec.signing.SignaturePad signaturePad;

    private View layout;
    private ImageView bluePen, redPen, blackPen;
    private View bluePenLine, redPenLine, blackPenLine;
    private LinearLayout blackPenFrame, bluePenFrame, redPenFrame;
    protected AlertDialog alertDialog;
    private Activity activity;

    protected View negativeButton;
    protected View positiveButton;
    protected View neutralButton;
    private AlertDialog.Builder alertDialogBuilder;
    private TrackGPS gps;
    private String signatureId;
    /**
     * The list reference passed to the constructor; signing removes and adds entries on this same
     * list object.
     */
    private List<TemplatePdfSignature> signatures;
    private Template template;
    private PdfPageView pageView;
    private List<PdfEditTextDataModel> editTextFields;
    private AuditTrail auditTrail;
    /**
     * Keyed by signature id; a value found here is attached to that signature as face image data
     * in updateSignature.
     */
    private HashMap<String, String> biometricData;
    /**
     * Keyed by signature id; a value found here is attached to that signature as identity card
     * image data in updateSignature.
     */
    private HashMap<String, String> identityCardsImageData;
    private boolean isSignatureClicked;

    /**
     * Read only by the surface callbacks, each of which does nothing with it while it is null.
     */
    private Camera camera;

    /**
     * Sets the static pad type before inflating the default or configured custom layout, binds the
     * pad, buttons and pen views, builds a non-cancelable dialog and wires the pen colour buttons.
     */
    public OnClickSignatureView(Context context, com.calratec.signing.model.Template template, List<TemplatePdfSignature> signatures, AuditTrail auditTrail, List<PdfEditTextDataModel> editTextfields, HashMap<String, String> biometrics, HashMap<String, String> identityCards) {

        SignaturePadConfiguration.setSignaturePadType(SignaturePadConfiguration.SIGNATURE);
        this.context = context;
        this.template = template;
        this.signatures = signatures;
        this.alertDialogBuilder = new AlertDialog.Builder(this.context);
        this.editTextFields = editTextfields;
        this.auditTrail = auditTrail;
        this.biometricData = biometrics;
        this.identityCardsImageData = identityCards;

        // Needed later for orientation requests and for measuring the display in onClick.
        activity = Util.getActivity(this.context);
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(!SignaturePadConfiguration.isCustomSignaturePad()) {
            this.layout = inflater.inflate(R.layout.signaturepad, null);
        }
        else
        {
            this.layout = inflater.inflate(SignaturePadConfiguration.getSignaturePad(), null);
        }
        // A custom layout must use these ids; the indicator lines and pen frames are used below
        // without null checks.
        signaturePad = layout.findViewById(R.id.signature_pad);
        this.negativeButton = layout.findViewById(R.id.signature_pad_negative_button);
        this.positiveButton = layout.findViewById(R.id.signature_pad_positive_button);
        this.neutralButton = layout.findViewById(R.id.signature_pad_neutral_button);

        bluePen = layout.findViewById(R.id.btn_blue_pen);
        redPen = layout.findViewById(R.id.btn_red_pen);
        blackPen = layout.findViewById(R.id.btn_black_pen);

        bluePenLine = layout.findViewById(R.id.blue_color_line);
        redPenLine = layout.findViewById(R.id.red_color_line);
        blackPenLine = layout.findViewById(R.id.black_color_line);

        // The blue indicator starts visible, so the colour selector starts on blue.
        bluePenLine.setVisibility(View.VISIBLE);
        redPenLine.setVisibility(View.GONE);
        blackPenLine.setVisibility(View.GONE);

        blackPenFrame = layout.findViewById(R.id.black_pen_frame);
        bluePenFrame = layout.findViewById(R.id.blue_pen_frame);
        redPenFrame = layout.findViewById(R.id.red_pen_frame);


        // With multi-colour disabled, all three pen frames are hidden and the selector cannot be
        // used.
        if (!SignaturePadConfiguration.getIsMultiColorAllowed()) {
            blackPenFrame.setVisibility(View.GONE);
            bluePenFrame.setVisibility(View.GONE);
            redPenFrame.setVisibility(View.GONE);
        }

        if(SignaturePadConfiguration.isCustomSignaturePad()){
            // keep the custom pad at a 5:3 aspect ratio once its width is known
            signaturePad.post(new Runnable() {

                public void run() {

                    int signaturePadWidth = signaturePad.getWidth();
                    // Trimming to a multiple of 5 makes width / 5 * 3 exact in integer math; for
                    // example, 1003 becomes 1000 and the height becomes 600.
                    signaturePadWidth = signaturePadWidth - (signaturePadWidth%5);
                    signaturePad.setLayoutParams(new LinearLayout.LayoutParams(signaturePadWidth,signaturePadWidth/5*3));
                }
            });
        }

        // With cancel disabled, back and outside touches do not close the dialog, so the negative
        // button is the way out that reports closedByBack.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(this.layout);

        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        // Runs on every show. Only the default layout is restyled, because the casts to Button
        // rely on that layout's button types; the click listeners are set again each time,
        // replacing the previous ones.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                if(!SignaturePadConfiguration.isCustomSignaturePad()) {
                    neutralButton.setBackgroundColor(PdfViewerConfiguration.getNeutralButtonBGColor());
                    positiveButton.setBackgroundColor(PdfViewerConfiguration.getPositiveButtonBGColor());

                    ((Button) neutralButton).setTextColor(PdfViewerConfiguration.getNeutralButtonColor());
                    ((Button) positiveButton).setTextColor(PdfViewerConfiguration.getPositiveButtonColor());
                }

                setSignaturePadButtonListeners();
            }

        });

        // Each pen button sets the pad colour and shows only its own indicator line; the null
        // checks let a layout leave out pen buttons.
        if (bluePen != null && signaturePad != null) {
            bluePen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signaturePad.changePenColor(Color.BLUE);
                    bluePenLine.setVisibility(View.VISIBLE);
                    redPenLine.setVisibility(View.GONE);
                    blackPenLine.setVisibility(View.GONE);

                }
            });
        }

        if (redPen != null && signaturePad != null) {
            redPen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signaturePad.changePenColor(Color.RED);
                    bluePenLine.setVisibility(View.GONE);
                    redPenLine.setVisibility(View.VISIBLE);
                    blackPenLine.setVisibility(View.GONE);
                }
            });
        }

        if (blackPen != null && signaturePad != null) {
            blackPen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signaturePad.changePenColor(Color.BLACK);
                    bluePenLine.setVisibility(View.GONE);
                    redPenLine.setVisibility(View.GONE);
                    blackPenLine.setVisibility(View.VISIBLE);
                }
            });
        }


    }


    /**
     * Pulls every dependency from the viewer; getPdfData() must return non-null for the edit text
     * fields to be read.
     */
    public OnClickSignatureView(PdfViewer pdfViewer) {
        this(pdfViewer.getContext(), pdfViewer.getTemplate(), pdfViewer.getSignatures(), pdfViewer.getTrail(), pdfViewer.getPdfData().getEditTextFields(), pdfViewer.getBiometrics(), pdfViewer.getIdentityCards());
    }

    /**
     * Each handler first requests the saved orientation again. Neutral clears the pad and keeps
     * the dialog open. Positive leaves closing to handleSignature. Negative closes and reports
     * closedByBack, which needs pageView set by an earlier onClick.
     */
    protected void setSignaturePadButtonListeners() {
        this.neutralButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                requestOrientation(lastScreenOrientation);
                // clear user input
                signaturePad.clear();
            }

        });

        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestOrientation(lastScreenOrientation);

                handleSignature();
            }

        });

        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestOrientation(lastScreenOrientation);
                alertDialog.dismiss();

                if (pageView.getSignaturePadListener() != null) {
                    pageView.getSignaturePadListener().closedByBack(signatureId);
                }

            }

        });

    }

    /**
     * Entry point when a signature field is tapped: notifies the listener, saves the orientation,
     * clears leftover strokes and binds this field before choosing between click-to-sign and the
     * drawing dialog.
     */
    @Override
    public void onClick(final PdfPageView pageView, final String signatureId,
                        String signatureName) {

        if (pageView.getSignaturePadListener() != null) {
            pageView.getSignaturePadListener().opened(signatureId);
        }

        this.lastScreenOrientation = this.getOrientation();
        signaturePad.clear();

        this.pageView = pageView;
        this.signatureId = signatureId;

        this.getSignatureFromId(this.signatureId);

        PdfSignatureFieldModel signature = null;

        // There is no break, so if ids repeat, the last matching field is used; a field with this
        // id must exist, because signature is dereferenced next.
        for (PdfSignatureFieldModel sig : template.getSignatures()) {
            if(signatureId.equals(sig.getId())) {
                signature = sig;
            }
        }

        // A null click-to-sign flag counts as false and leads to the drawing dialog.
        if(signature.getClickToSign() != null && signature.getClickToSign()) {

            float ratio = 1;
            float width = 0;
            float height = 0;

            for (PdfSignatureFieldModel sig : template.getSignatures()) {
                if(this.signatureId.equals(sig.getId())) {
                    // The field rectangle is scaled by 5 to get the bitmap size; for example, a
                    // 100 by 40 rectangle gives 500 by 200 px and a ratio of 2.5.
                    width = (sig.getRectangle().getRightBottom().getX() - sig.getRectangle().getLeftTop().getX()) * 5;
                    height = (sig.getRectangle().getRightBottom().getY() - sig.getRectangle().getLeftTop().getY()) * 5;
                    ratio = width / height;

                    break;
                }
            }

            Log.i("Ratio", ""+ratio);

            TemplatePdfSignature signobj = new TemplatePdfSignature();

            Bitmap bmpText;
            int bmpX, bmpY;
            bmpX = Math.round(width);
            bmpY = Math.round(height);
            bmpText = Bitmap.createBitmap(bmpX, bmpY, Bitmap.Config.ARGB_8888);
            String text = PdfViewerConfiguration.getClickedToSignText();

            Canvas textCanvas = new Canvas(bmpText);
            Paint txtPaint = new Paint();
            txtPaint.setColor(Color.WHITE);
            // The bitmap is filled white before drawing, because it is saved as JPEG, which has no
            // alpha.
            textCanvas.drawPaint(txtPaint);

            txtPaint.setColor(Color.BLACK);

            txtPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            txtPaint.setTextAlign(Paint.Align.CENTER);
            // The paint's text size is set from the bitmap size and the configured text.
            PageView.setTextSizeForWidth(txtPaint,width,height,text);

            // With centre alignment, x is the horizontal middle; y is the baseline, so the text
            // sits just above the vertical centre.
            textCanvas.drawText(text , width / 2, height / 2, txtPaint);

            // Height times ratio gives back about the same width, so with the example above the
            // result is still 500 by 200; only rounding can change it by a pixel.
            Bitmap bmpShrunk = Bitmap.createScaledBitmap(bmpText, Math.round((bmpText.getHeight() * ratio)), (bmpText.getHeight()), false);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bmpShrunk.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            // Base64.DEFAULT inserts line breaks into the encoded text.
            String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

            signobj.setId(signatureId);
            // Click-to-sign stores no pen data, only an empty biometric string and the text image.
            signobj.setBiometric("");
            signobj.setImage(encodedImage);
            signobj.setLocation(PdfViewerConfiguration.getLocation());
            signobj.setReason(PdfViewerConfiguration.getReason());
            signobj.setSignerName(PdfViewerConfiguration.getSignatureName());

            TrackGPS gps = this.getGPS();

            // Only this click-to-sign path records coordinates; updateSignature does not set them.
            signobj.setGpsCoordinates(new GPSCoordinate(gps.getLatitude(), gps.getLongitude()));

            // Breaking right after remove stops the for-each before its iterator is used again,
            // and replacing the entry means signing the same field twice does not leave two
            // entries for it.
            for (TemplatePdfSignature signature2 : signatures) {
                if (signatureId.equals(signature2.getId())) {
                    signatures.remove(signature2);
                    break;
                }
            }

            signatures.add(signobj);

            Log.d(getClass().toString(), signobj.getId() + " signed");

            // The key is built from the current audit size; for example, with 3 entries it is
            // "CONTINUE3".
            this.auditTrail.add("CONTINUE" + this.auditTrail.getAuditSize(),
                    signobj.getId() + " " + getContext().getResources().getString(R.string.signed));

            pageView.update();

        }else {

            // doInBackground polls every 50 ms until the requested orientation is unspecified or
            // equals the saved one; an interrupt only ends that sleep. onPostExecute then shows
            // the dialog and sizes its window.
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // wait until the previous screen orientation is restored
                    int orientation = getOrientation();
                    while (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && orientation != lastScreenOrientation) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        orientation = getOrientation();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    alertDialog.show();

                    // A custom pad keeps the dialog's default window size; its 5:3 height comes
                    // from the Runnable posted in the constructor.
                    if (SignaturePadConfiguration.isCustomSignaturePad()) {

                    } else {
                        DisplayMetrics displaymetrics = new DisplayMetrics();

                        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        wm.getDefaultDisplay().getMetrics(displaymetrics);

                        // Physical screen size in millimetres, taken from the real pixel size.
                        float screenWidthInMm = getDisplaySize(activity)[0];
                        float screenHeightInMm = getDisplaySize(activity)[1];

                        float widthInMm;
                        float heightInMm;

                        // A landscape screen gets the largest 5:3 box that touches one side: 160
                        // by 90 mm gives 160 by 96 mm, while 140 by 90 mm gives 150 by 90 mm. A
                        // portrait 70 by 150 mm screen uses the full width and gets 70 by 42 mm.
                        // The pixel caps below then bound the result.
                        if (screenWidthInMm > screenHeightInMm) {
                            if (screenWidthInMm / 5 > screenHeightInMm / 3) {
                                widthInMm = screenWidthInMm;
                                heightInMm = screenWidthInMm * 3 / 5;
                            } else {
                                heightInMm = screenHeightInMm;
                                widthInMm = screenHeightInMm * 5 / 3;
                            }
                        } else {
                            widthInMm = screenWidthInMm;
                            heightInMm = screenWidthInMm * 3 / 5;
                        }

                        // Stored in the static configuration so the millimetre size can be read
                        // back for the pixel conversion below.
                        SignaturePadConfiguration.setSignaturePadWidthInMm(widthInMm);
                        SignaturePadConfiguration.setSignaturePadHeightInMm(heightInMm);

                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenPxWidth = dm.widthPixels;
                        int screenPxHeight = dm.heightPixels;

                        // Pixel caps come from configured fractions of the window; for example,
                        // 1920 by 1080 px at 0.9 gives 1728 by 972.
                        int maxWidth = (int) (screenPxWidth * SignaturePadConfiguration.getMaxWidthRatioOfScreen());
                        int maxHeight = (int) (screenPxHeight * SignaturePadConfiguration.getMaxHeightRatioOfScreen());

                        // Millimetres are converted with the display metrics, and the result is
                        // truncated to whole pixels.
                        int signaturePadWidthInPx = (int) convertMmToPx(SignaturePadConfiguration.getSignaturePadWidthInMm());
                        int signaturePadHeightInPx = (int) convertMmToPx(SignaturePadConfiguration.getSignaturePadHeightInMm());

                        // The width cap is checked first: the dialog takes the full allowed width
                        // at 5:3 plus the header and footer when that height fits under the
                        // height cap. For example, maxWidth 1000 gives a 600 px pad height.
                        // Otherwise the height cap sets the size.
                        if (signaturePadWidthInPx > maxWidth && (maxWidth / 5 * 3) +
                                convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp()) <= maxHeight) {
                            alertDialog.getWindow().setLayout(maxWidth, (maxWidth / 5 * 3) +
                                    convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp()));
                        } else if (signaturePadHeightInPx > maxHeight || signaturePadWidthInPx > maxWidth) {

                            // Height-limited case: the header and footer height is taken from the
                            // cap and the width follows at 5:3; for example, a cap of 972 and 120
                            // px of header give an 852 px pad that is 1420 px wide.
                            int maxHeightForSignaturePad = maxHeight - convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp());
                            alertDialog.getWindow().setLayout((maxHeightForSignaturePad * 5 / 3), convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp()) +
                                    maxHeightForSignaturePad);
                        } else {
                            // The natural millimetre size fits both caps, so it is used unchanged
                            // plus the header and footer.
                            alertDialog.getWindow().setLayout(signaturePadWidthInPx, convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp()) +
                                    signaturePadHeightInPx);
                        }

                    }

                }

            };

            asyncTask.execute();
        }
    }

    /**
     * Created on first use and reused by later signings.
     */
    private TrackGPS getGPS() {
        if (gps == null) {
            gps = new TrackGPS(context);
        }

        return gps;
    }

    /**
     * Returns without closing the dialog when no field is bound or nothing was drawn. With a
     * control field, the store happens later in the server callback, but closedByDone fires right
     * after the request starts, before any result arrives. Other exceptions are only logged.
     */
    public void handleSignature() {
        try {
            // only sign if a signature id is set and the pad is not empty
            if (signatureId == null || signatureId.isEmpty()) {
                return;
            }
            if (signaturePad.isEmpty()) {
                return;
            }

            alertDialog.dismiss();

            final PdfEditTextDataModel controlField = getSignatureControlField(signatureId);

            if (controlField != null) {
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setCancelable(false);
                dialog.setMessage(context.getString(R.string.controlling_signature_please_wait));
                dialog.show();

                // The request pairs the control field's value with the pad's ISO 2014 data in
                // Base64.
                ServerCall.verify(new VerificationModel(controlField.getValue(), Base64.encodeToString(signaturePad.getISOData(IsoType.ISO2014), Base64.DEFAULT)), new CalratecServiceListener<VerificationResultModel>() {
                    @Override
                    public void onSuccess(final VerificationResultModel verificationResultModel) {
                        dialog.dismiss();

                        // A null result gets the same message as a network failure, and nothing is
                        // stored.
                        if(verificationResultModel == null) {
                            Toast.makeText(context, context.getString(R.string.verification_problem_please_check_your_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        boolean isAccept;

                        // Only "VERIFIED" stores the signature; "DECLINED" and any other result
                        // just show a message.
                        if ("VERIFIED".equals(verificationResultModel.getResult())) {
                            Toast.makeText(context, context.getString(R.string.signature_accepted), Toast.LENGTH_SHORT).show();
                            isAccept = true;
                        } else if ("DECLINED".equals(verificationResultModel.getResult())) {
                            Toast.makeText(context, context.getString(R.string.signature_declined), Toast.LENGTH_SHORT).show();
                            isAccept = false;
                        } else {
                            Toast.makeText(context, context.getString(R.string.user_not_enrolled), Toast.LENGTH_SHORT).show();
                            isAccept = false;
                        }

                        if (isAccept) {
                            try {
                                updateSignature();
                            } catch (SignaturePointerIsNotPenException | SignatureMultipleTouchException e) {
                                Toast.makeText(context, context.getString(R.string.please_use_pen), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Exception exception) {
                        dialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.verification_problem_please_check_your_internet), Toast.LENGTH_SHORT).show();
                    }

                });
            } else {
                try {
                    updateSignature();
                } catch (SignaturePointerIsNotPenException | SignatureMultipleTouchException e) {
                    Toast.makeText(context, context.getString(R.string.please_use_pen), Toast.LENGTH_SHORT).show();
                }
            }

            if (pageView.getSignaturePadListener() != null) {
                pageView.getSignaturePadListener().closedByDone(signatureId);
            }

        } catch (Exception e) {
            Log.e("SignaturePad", e.getMessage());
        }
    }

    /**
     * Builds a signature entry from the pad's transparent PNG, picks the biometric payload by the
     * field's draw-to-sign setting, attaches any extra image data, replaces the earlier entry for
     * this id, writes to the audit trail and redraws the page.
     */
    public void updateSignature () throws SignaturePointerIsNotPenException, SignatureMultipleTouchException{

        TemplatePdfSignature signobj = new TemplatePdfSignature();

        Bitmap signatureBitmap = signaturePad.getTransparentSignatureBitmap(false);
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, signature);
        byte image[] = signature.toByteArray();

        String encodedImage = Base64.encodeToString(image, Base64.DEFAULT);

        // Read before the field lookup, so it is computed even when draw-to-sign replaces it.
        String biometricData = Base64.encodeToString(signaturePad.getISOData(IsoType.ISO2014), Base64.DEFAULT);

        signobj.setId(signatureId);

        for (PdfSignatureFieldModel sig : template.getSignatures()) {
            if (signatureId.equals(sig.getId())) {
                // A normal field stores the pad's ISO data. A draw-to-sign field stores an
                // IsoSignature that has only empty X and Y channels. If no field matches, the
                // biometric stays unset.
                if(!sig.getDrawToSign())
                    signobj.setBiometric(biometricData);
                else
                {
                    IsoSignature drawTosignIso = new IsoSignature();
                    drawTosignIso.putChannel(new Channel(ChannelType.X));
                    drawTosignIso.putChannel(new Channel(ChannelType.Y));
                    signobj.setBiometric(Base64.encodeToString(drawTosignIso.getISOData(), Base64.DEFAULT));
                }
            }
        }

        signobj.setImage(encodedImage);
        signobj.setLocation(PdfViewerConfiguration.getLocation());
        signobj.setReason(PdfViewerConfiguration.getReason());
        signobj.setSignerName(PdfViewerConfiguration.getSignatureName());

        // Looked up by signature id; a missing key gives null, and that piece is skipped.
        String faceBiometric = this.biometricData.get(signatureId);
        String identityCardImage = identityCardsImageData.get(signatureId);

        List<PdfSignatureAdditionalDataModel> additionalDataModelList = new ArrayList<>();
        if(faceBiometric != null) {
            PdfSignatureAdditionalDataModel additionalData = new PdfSignatureAdditionalDataModel("FACEBIOMETRIC", "image/png", faceBiometric);
            additionalDataModelList.add(additionalData);
        }
        if(identityCardImage != null) {
            PdfSignatureAdditionalDataModel additionalData = new PdfSignatureAdditionalDataModel("IDENTITYCARD", "image/png", identityCardImage);
            additionalDataModelList.add(additionalData);
        }

        // Additional data is set only when at least one image is present; otherwise the new
        // object's default stays.
        if(additionalDataModelList.size() > 0) {
            signobj.setAdditionalData(additionalDataModelList);
        }

        //removing signature
        for (TemplatePdfSignature signature2 : signatures) {
            if (signatureId.equals(signature2.getId())) {
                signatures.remove(signature2);
                break;
            }
        }

        signatures.add(signobj);

        Log.d(getClass().toString(), signobj.getId() + " signed");

        this.auditTrail.add("CONTINUE" + this.auditTrail.getAuditSize(),
                signobj.getId() + " " + getContext().getResources().getString(R.string.signed));

        this.pageView.update();
    }


    /**
     * Looks for the edit text field whose id is "Control" plus the signature id, for example
     * "Controlsig1", and returns the first match. Null means no server check is done.
     */
    public PdfEditTextDataModel getSignatureControlField(String signatureId) {
        for (PdfEditTextDataModel field : editTextFields) {
            if (("Control" + signatureId).equals(field.getId())) {
                return field;
            }
        }

        return null;
    }

    /**
     * Changes the activity's requested orientation, not the sensor state.
     */
    public void requestOrientation(int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Returns the requested orientation, which can be SCREEN_ORIENTATION_UNSPECIFIED rather than
     * the physical one.
     */
    public int getOrientation() {
        return activity.getRequestedOrientation();
    }


    /**
     * Return the value of a property defined on the given signature field
     *
     * @param key
     * @return null if no key found else value
     */
    public String getKeyPropertyValue(String key, PdfSignatureFieldModel pdfSignatureFieldModel) {
        if (pdfSignatureFieldModel.getProperties() == null) {
            return null;
        }

        for (PdfKeyValuePair keyvalues : pdfSignatureFieldModel.getProperties()) {
            if (keyvalues.getKey().equalsIgnoreCase(key)) {
                return keyvalues.getValue();
            }
        }

        return null;
    }

    /**
     * Returns the signature corresponding to the ID
     *
     * @param id
     * @return Null if no SignatureID is found else the Signature
     */
    public PdfSignatureFieldModel getSignatureFromId(String id) {
        if (id == null) {
            return null;
        }

        for (PdfSignatureFieldModel signs : template.getSignatures()) {
            if (id.equals(signs.getId())) {
                return signs;
            }
        }

        return null;
    }

    /**
     * Attaches the camera preview to the new surface and gives a lazily created recorder the same
     * surface; a setPreviewDisplay failure is logged and the surface stays unused.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if(camera != null){
                camera.setPreviewDisplay(holder);
                if (mediaRecorder == null)
                    mediaRecorder = new MediaRecorder();
                mediaRecorder.setPreviewDisplay(holder.getSurface());
            }
        } catch (IOException exception) {
            Log.e("OnClickSignatureView", "IOException caused by setPreviewDisplay()", exception);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Restarts the preview on every size or format change.
        if(camera != null){
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the preview and releases the recorder; setting it to null lets the next
        // surfaceCreated build a fresh one.
        if(camera != null){
            camera.stopPreview();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Made when a camera preview surface is created, released when it is destroyed.
     */
    private MediaRecorder mediaRecorder;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public com.calratec.signing.SignaturePad getSignaturePad() {
        return signaturePad;
    }

    public void setSignaturePad(com.calratec.signing.SignaturePad signaturePad) {
        this.signaturePad = signaturePad;
    }


    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    /**
     * COMPLEX_UNIT_MM scales by the display's horizontal dpi, so 10 mm at 420 xdpi is about 165
     * px.
     */
    private float convertMmToPx(float mm) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }
    /**
     * Scales by density and rounds; for example, 48 dp at density 2.625 gives 126 px.
     */
    private int convertDpToPx(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Divides the real display size in pixels, including system bars, by the pixels per
     * millimetre; 1080 px at 420 xdpi is about 65.3 mm. If getRealSize is missing, both values
     * stay 0 and 0 mm is returned.
     */
    private static float[] getDisplaySize(Activity activity) {
        DisplayMetrics dm = activity.getApplicationContext().getResources().getDisplayMetrics();
        double x = 0, y = 0;

        try {
            Point point = new Point();
            try {
                activity.getWindowManager().getDefaultDisplay().getRealSize(point);
                x = point.x;
                y = point.y;
            } catch (NoSuchMethodError ignore) {
                Log.i("error", "it can't work");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new float[] { (float) x / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, dm), (float) y / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, dm) };
    }
}
