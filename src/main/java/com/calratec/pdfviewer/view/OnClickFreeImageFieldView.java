/*
 * Lets the user fill a free image field of a PDF page with a picture chosen in a dialog. A click
 * on a field stores the page view and field id, then shows the picker dialog. The captured bitmap
 * comes back through a listener to save. save shrinks the bitmap, encodes it as PNG Base64 and
 * offers it to the page's event listener. When there is no event listener or it accepts, the
 * shared free image list gets the new entry in place of any old one for that id, the audit trail
 * is extended and the page is redrawn.
 */
package com.calratec.pdfviewer.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calratec.pdfviewer.FreeImageDialogFragment;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.signing.R;
import com.calratec.signing.model.PdfFreeImageDataModel;
import com.calratec.signing.model.PdfFreeImageFieldModel;
import com.calratec.signing.model.Template;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class OnClickFreeImageFieldView implements OnClickFreeImageField {

    private Context context;

    private final List<PdfFreeImageDataModel> freeImages;
    private final Template template;

    private final AuditTrail auditTrail;

    private PdfPageView pageView;

    /**
     * Longest side, in pixels, that a captured image is scaled to before it is encoded.
     */
    private int maxImageSize = 512;

    private String freeImageId; // the free image field's id of the page which was clicked

    public OnClickFreeImageFieldView(Context context, Template template, List<PdfFreeImageDataModel> freeImages, AuditTrail auditTrail) {

        this.context = context;
        this.auditTrail = auditTrail;
        this.freeImages = freeImages;
        this.template = template;
    }

    private void save(Bitmap photoBitmap) {

        String base64Img = encodeToBase64(getResizedBitmap(photoBitmap, getMaxImageSize()), Bitmap.CompressFormat.PNG, 100);

        PdfFreeImageDataModel newImage = new PdfFreeImageDataModel();


        // Id and image are copied into the new model only when the clicked id matches one of the
        // template's free image fields; otherwise the model is added with neither set.
        for (PdfFreeImageFieldModel pdfFreeImageFieldModel : template.getFreeImageFields()) {
            if (freeImageId.equals(pdfFreeImageFieldModel.getId())) {

                newImage.setId(freeImageId);
                newImage.setImage(base64Img);
            }
        }

        // Reads as: there is no event listener, or the listener accepted the image. A rejection
        // leaves the list, the audit trail and the page unchanged.
        if (!(pageView.getPdfEventListener() != null && !pageView.getPdfEventListener().setFreeImageField(freeImageId, base64Img))) {

            for (PdfFreeImageDataModel image : freeImages) {

                if (freeImageId.equals(image.getId())) {

                    // Only the first entry with this id is removed, and the break ends the
                    // for-each at once, because continuing to iterate after remove would fail.
                    freeImages.remove(image);
                    break;
                }
            }
            freeImages.add(newImage);
            Log.d(getClass().toString(), newImage.getId() + " updated");
            // The audit key joins the prefix with the trail's current size.
            auditTrail.add("CONTINUE" + auditTrail.getAuditSize(), newImage.getId() + " " + context.getResources().getString(R.string.image_taken));
            pageView.update();
            Toast.makeText(context, context.getString(R.string.image_taken), Toast.LENGTH_SHORT).show();
        }
    }

    private static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {

        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Scales the longer side to maxSize and the other side by the aspect ratio, truncating. For
     * example, 2000x1000 with 512 gives ratio 2 and 512x256, while a square image takes the else
     * branch and becomes 512x512. Smaller images are enlarged the same way.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {

        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public int getMaxImageSize() {
        return maxImageSize;
    }

    public void setMaxImageSize(int maxImageSize) {
        this.maxImageSize = maxImageSize;
    }

    @Override
    public void onClick(PdfPageView view, String imageId) {
        if(getActivity() == null){
            return;
        }
        pageView = view;
        FreeImageDialogFragment dialog = FreeImageDialogFragment.newInstance("Existing Image From Gallery or Camera?");
        dialog.setImageListener(new FreeImageDialogFragment.FreeImageListener() {
            @Override
            public void imageCaptured(Bitmap photo) {
                save(photo);
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "Free Image Dialog Fragment");
        // save reads this id when the listener fires, which only happens after the user picks an
        // image in the dialog.
        freeImageId = imageId;

    }

    /**
     * Walks down the wrapper chain and stores each base context back into the context field, so
     * after a hit the field holds the activity itself. Returns null when the chain ends without an
     * AppCompatActivity.
     */
    private AppCompatActivity getActivity() {
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity)context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
