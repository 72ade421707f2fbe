/*
 * Collects a handwritten drawing for an image field of a PDF page through a non-cancelable dialog
 * that holds a signature pad. The constructor builds the dialog once and wires its three buttons
 * each time it is shown. Each click on a field stores the page view and field id, picks pen widths
 * from the field's shape, re-requests the activity's orientation and shows the dialog sized to the
 * field's aspect. Accepting stretches the drawing to the field's aspect and encodes it as PNG
 * Base64, then offers it to the page's event listener. Unless the listener rejects it, the field's
 * entry in the shared image list is replaced, the audit trail records it and the page is redrawn.
 */
package com.calratec.pdfviewer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.pdfviewer.listener.OnClickImageField;
import com.calratec.pdfviewer.task.AsyncTask;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.TrackGPS;
import com.calratec.pdfviewer.util.Util;
import com.calratec.signing.R;
import com.calratec.signing.SignaturePad;
import com.calratec.signing.configuration.SignaturePadConfiguration;
import com.calratec.signing.exception.SignatureMultipleTouchException;
import com.calratec.signing.exception.SignaturePointerIsNotPenException;
import com.calratec.signing.model.PdfImageDataModel;
import com.calratec.signing.model.PdfImageFieldModel;
import com.calratec.signing.model.Template;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class OnClickImageFieldView implements OnClickImageField {

    private Context context;
    private Activity activity;
    private SignaturePad signaturePad;
    private AuditTrail auditTrail;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private View layout;
    private Template template;
    private List<PdfImageDataModel> images;
    private PdfPageView pageView;

    /**
     * Field rectangle size, in the template's coordinates, taken on the last click. Both keep
     * their previous values (0 at first) when the clicked id is not among the template's image
     * fields.
     */
    private float imageRectWidth = 0;
    private float imageRectHeight = 0;

    private String imageId; // the image field's id of the page which was clicked

    /**
     * Requested orientation of the activity, captured on each click and requested again by every
     * dialog button.
     */
    private int lastScreenOrientation;
    /**
     * Fraction of the screen's limiting dimension that the dialog may fill.
     */
    private static float MAX_SIZE_RATIO_OF_SCREEN = 0.75f;

    private TrackGPS gps;

    public OnClickImageFieldView(Context context, final Template template, List<PdfImageDataModel> images, AuditTrail auditTrail) {
        // The pad type is written to the static configuration, so any other code reading that
        // configuration sees it too.
        SignaturePadConfiguration.setSignaturePadType(SignaturePadConfiguration.HANDWRITTEN);

        this.context = context;
        this.template = template;
        this.images = images;
        this.alertDialogBuilder = new AlertDialog.Builder(context);
        this.auditTrail = auditTrail;

        this.activity = Util.getActivity(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A custom layout must define views with the same ids as the default one, since the
        // lookups below depend on them.
        if (!SignaturePadConfiguration.isCustomSignaturePad()) {
            layout = inflater.inflate(R.layout.signaturepad, null);
        } else {
            layout = inflater.inflate(SignaturePadConfiguration.getSignaturePad(), null);
        }

        final View negativeButton = layout.findViewById(R.id.signature_pad_negative_button);
        final View positiveButton = layout.findViewById(R.id.signature_pad_positive_button);
        final View neutralButton = layout.findViewById(R.id.signature_pad_neutral_button);
        signaturePad = layout.findViewById(R.id.signature_pad);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setCancelable(false);

        alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Colors are applied only to the default layout, so a custom pad keeps its own
                // styling and its button views need not be Buttons.
                if (!SignaturePadConfiguration.isCustomSignaturePad()) {

                    neutralButton.setBackgroundColor(PdfViewerConfiguration.getNeutralButtonBGColor());
                    positiveButton.setBackgroundColor(PdfViewerConfiguration.getPositiveButtonBGColor());
                    negativeButton.setBackgroundColor(PdfViewerConfiguration.getNegativeButtonBGColor());

                    ((Button) neutralButton).setTextColor(PdfViewerConfiguration.getNeutralButtonColor());
                    ((Button) positiveButton).setTextColor(PdfViewerConfiguration.getPositiveButtonColor());
                    ((Button) negativeButton).setTextColor(PdfViewerConfiguration.getNegativeButtonColor());
                }

                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestOrientation(lastScreenOrientation);
                        signaturePad.clear();
                    }
                });

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestOrientation(lastScreenOrientation);

                        // When handleImage returns false the dialog stays open, so the user can
                        // draw again.
                        if (handleImage()) {
                            alertDialog.dismiss();
                        }
                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestOrientation(lastScreenOrientation);
                        alertDialog.dismiss();
                    }
                });
                // Running the clear button's action on every show gives each showing an empty pad
                // and re-requests the saved orientation.
                neutralButton.performClick();
            }
        });

    }

    @Override
    public void onClick(PdfPageView view, String imageId) {

        // This is the orientation requested from the activity, not the device's current physical
        // rotation.
        lastScreenOrientation = getOrientation();
        signaturePad.clear();
        pageView = view;
        this.imageId = imageId;

        for (PdfImageFieldModel image : template.getImageFields()) {

            if (imageId.equals(image.getId())) {

                imageRectWidth = image.getRectangle().getRightBottom().getX() - image.getRectangle().getLeftTop().getX();
                imageRectHeight = image.getRectangle().getRightBottom().getY() - image.getRectangle().getLeftTop().getY();

                setStrokeWidth(); // decide the stroke width on each line for the signature on image

                break;
            }
        }

        // if orientation changes then wait
        requestOrientation(lastScreenOrientation);

        // doInBackground polls every 50 ms until the requested orientation is unspecified or back
        // at the saved value, then onPostExecute shows the dialog. Since that value was just
        // requested, the loop normally ends on its first check.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {

                int currentScreenOrientation;
                while (true) {
                    currentScreenOrientation = getOrientation();

                    if (currentScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || currentScreenOrientation == lastScreenOrientation) {
                        return null;
                    }

                    // An interruption is ignored and polling simply goes on.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {
                    }
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                alertDialog.show();

                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                float ratio;

                // The field is scaled to fit the screen at 75% of the limiting side. For example,
                // a 1080x1920 screen and a 200x100 field give min(5.4, 19.2) x 0.75 = 4.05, so the
                // window is 810 wide and 405 plus the header and footer height in pixels tall.
                ratio = Math.min(width / imageRectWidth, height / imageRectHeight) * MAX_SIZE_RATIO_OF_SCREEN; // resize the signaturePad according to the image dialog
                alertDialog.getWindow().setLayout((int) (imageRectWidth * ratio), (int) (imageRectHeight * ratio) + convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp()));
            }
        };
        task.execute();

    }

    /**
     * Returning true dismisses the dialog. That happens when no field was tapped or an exception
     * is logged. False comes from a listener rejection, or from a drawing not made with one pen,
     * which the user is asked to redo.
     */
    private boolean handleImage() {

        try {
            if (imageId == null || imageId.isEmpty()) { // check the user already clicked on an image field or not

                return true;
            }

            return updateImage();

        } catch (SignaturePointerIsNotPenException | SignatureMultipleTouchException e) {
            Toast.makeText(context, context.getString(R.string.please_use_pen), Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            Log.e("SignaturePad", e.getMessage());
        }

        return true;
    }

    private boolean updateImage() throws SignaturePointerIsNotPenException, SignatureMultipleTouchException {

        // resize the signature to respond the image field's real size in the pdf
        float ratio = 1;
        for (PdfImageFieldModel image : template.getImageFields()) {
            if (imageId.equals(image.getId())) {
                float imageFieldWidth = (image.getRectangle().getRightBottom().getX() - image.getRectangle().getLeftTop().getX());
                float imageFieldHeight = (image.getRectangle().getRightBottom().getY() - image.getRectangle().getLeftTop().getY());
                // Width-to-height of the field rectangle. It stays 1 when no field matches, which
                // makes the result square.
                ratio = imageFieldWidth / imageFieldHeight;
                break;
            }
        }
        Log.i("Ratio", "" + ratio);

        PdfImageDataModel newImage = new PdfImageDataModel();
        Bitmap bitmap = signaturePad.getTransparentSignatureBitmap(false);
        // Keeps the pad's height and sets the width to height times ratio. For example, a 600x300
        // drawing for a 150x50 field gives ratio 3 and 900x300. Filtering is off, so pixels are
        // not smoothed.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getHeight() * ratio), bitmap.getHeight(), false);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        byte[] imageByte = outStream.toByteArray();

        // DEFAULT inserts line breaks every 76 characters, unlike the NO_WRAP used for free
        // images. The same string goes to the listener and into the list.
        String imageBinary = Base64.encodeToString(imageByte, Base64.DEFAULT);

        newImage.setId(imageId);
        newImage.setImage(imageBinary);

        // A rejection returns before the list is touched, so the local state keeps the previous
        // image for this field.
        if (pageView.getPdfEventListener() != null && !pageView.getPdfEventListener().setImageField(imageId, imageBinary)) { // callback with image and its field id

            return false;
        }

        for (PdfImageDataModel image : images) {

            if (imageId.equals(image.getId())) {

                // Removing the first match and breaking at once keeps the for-each from continuing
                // over a changed list.
                images.remove(image);
                break;
            }
        }

        images.add(newImage);
        Log.d(getClass().toString(), newImage.getId() + " signed");
        // The audit key joins the prefix with the trail's current size.
        auditTrail.add("CONTINUE" + auditTrail.getAuditSize(), newImage.getId() + " " + context.getResources().getString(R.string.filled));

        pageView.update();

        return true;
    }

    /**
     * Both helpers work on the activity's requested orientation, which every dialog button
     * restores to the value saved on click.
     */
    private void requestOrientation(int targetScreenOrientation) {
        activity.setRequestedOrientation(targetScreenOrientation);
    }

    private int getOrientation() {
        return activity.getRequestedOrientation();
    }

    /**
     * Rounds dp times the screen density. For example, 48 dp at density 2.0 gives 96 px.
     */
    private int convertDpToPx(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Fields whose width-to-height is below the configured threshold get the narrow pen widths,
     * the others get the wide ones. For example, with a threshold of 3, a 200x100 field (ratio 2)
     * counts as narrow. The static configuration is updated before setPenWidths is called on the
     * pad.
     */
    private void setStrokeWidth() {

        if (imageRectWidth / imageRectHeight < SignaturePadConfiguration.getHandwrittenPadWidenessThreshold()) {

            SignaturePadConfiguration.setMinPenWidhtPixelForHandwritten(SignaturePadConfiguration.getMinPenWidthForNarrowHandwrittenPad());
            SignaturePadConfiguration.setMaxPenWidthPixelForHandWritten(SignaturePadConfiguration.getMaxPenWidthForNarrowHandwrittenPad());
        } else {

            SignaturePadConfiguration.setMinPenWidhtPixelForHandwritten(SignaturePadConfiguration.getMinPenWidthForWideHandwrittenPad());
            SignaturePadConfiguration.setMaxPenWidthPixelForHandWritten(SignaturePadConfiguration.getMaxPenWidthForWideHandwrittenPad());
        }

        signaturePad.setPenWidths();
    }
}
