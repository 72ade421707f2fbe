/*
 * Drives a PdfViewer on a one-page A4 document through taps on four kinds of field from one
 * template: a signature, a face biometric and a photo evidence field tied to it, and a free image
 * field. Each test builds its own CaptureFixture, taps fields at their PDF coordinates, and
 * answers the chooser result or presses buttons in the camera dialog. It then checks what the
 * viewer keeps and what its sign request carries. Stored pictures are decoded back from Base64 so
 * their sizes can be checked. The face and photo evidence tests tap the signature first, then find
 * their data in the first signature's additionalData.
 */
package com.calratec.pdfviewer.view;

import static com.calratec.pdfviewer.view.CaptureFixture.idle;
import static com.calratec.pdfviewer.view.CaptureFixture.rect;
import static com.calratec.pdfviewer.view.CaptureFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.calratec.signing.R;
import com.calratec.signing.configuration.SignaturePadConfiguration;
import com.calratec.signing.model.PdfFreeImageDataModel;
import com.calratec.signing.model.PdfRectangleModel;
import com.calratec.signing.model.Template;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The viewer's camera fields, each from a tap on it in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class CaptureFieldsTest {
    /**
     * Rectangles are PDF points from the top left. The face field (60,100)-(260,200) and the photo
     * field (300,100)-(500,200) both name s1 as their signature, while the free image field names
     * none. CaptureFixture turns the single quotes into double quotes before parsing.
     */
    private static final String TEMPLATE = "{'signatures':[{'id':'s1','name':'imza1','clickToSign':true," + rect(60, 600, 260, 680) + "}],"
            + "'biometricFields':[{'id':'b1','name':'face','signatureId':'s1'," + rect(60, 100, 260, 200) + "}],"
            + "'photoEvidenceFields':[{'id':'p1','name':'room','signatureId':'s1'," + rect(300, 100, 500, 200) + "}],"
            + "'freeImageFields':[{'id':'i1','name':'picture'," + rect(300, 300, 500, 400) + "}]}";

    @Test
    public void pickedPictureIsResizedAndStored() throws Exception {
        CaptureFixture f = new CaptureFixture(TEMPLATE);
        PdfRectangleModel field = f.model.getTemplate().getFreeImageFields().get(0).getRectangle();
        Uri picked = Uri.parse("content://gallery/pictures/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 800 by 400 PNG is served for the picked Uri, so the viewer's resize can be read from
        // the stored size.
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(f.activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        f.tap(field);
        Intent chooser = shadowOf(f.activity).getNextStartedActivityForResult().intent;
        // The first tap is answered with RESULT_CANCELED and no data, which must leave no free
        // image stored.
        shadowOf(f.activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue("camera cancelled: nothing kept", f.viewer.getPdfData().getFreeImageFields().isEmpty());
        // Cancels the latest dialog left after the cancelled capture, so the second tap meets no
        // open dialog.
        ShadowDialog.getLatestDialog().cancel();

        f.tap(field);
        chooser = shadowOf(f.activity).getNextStartedActivityForResult().intent;
        // The chooser wraps an ACTION_PICK intent in EXTRA_INTENT; the result below carries the
        // picked Uri as its data.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(f.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // Gives the main looper 100 ms so the work the result started can finish before the
        // checks.
        idle(100);

        PdfFreeImageDataModel stored = f.viewer.getPdfData().getFreeImageFields().get(0);
        assertEquals("i1", stored.getId());
        Bitmap image = decode(stored.getImage());
        // 800 by 400 comes back as 512 by 256: both sides scaled by 0.64, keeping the 2:1 shape.
        assertEquals(512, image.getWidth());
        assertEquals(256, image.getHeight());
    }

    /** A camera app that answers with an Intent but no Uri has left its picture in the output file. */
    @Test
    public void cameraPictureIsReadFromTheOutputFile() throws Exception {
        CaptureFixture f = new CaptureFixture(TEMPLATE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A camera activity resolving ACTION_IMAGE_CAPTURE lets the chooser offer a capture intent
        // among its initial intents.
        shadowOf(f.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400 by 800 portrait picture, the gallery test's picture turned on its side.
        Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        f.tap(f.model.getTemplate().getFreeImageFields().get(0).getRectangle());
        Intent chooser = shadowOf(f.activity).getNextStartedActivityForResult().intent;
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The capture intent's EXTRA_OUTPUT Uri is only known once the tap has built the chooser,
        // so the stream is registered for it here.
        shadowOf(f.activity.getContentResolver()).registerInputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(png.toByteArray()));
        shadowOf(f.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        idle(100);

        // 400 wide becomes 256, by the same 0.64 scale that turned 800 into 512 in the gallery
        // test.
        assertEquals(256, decode(f.viewer.getPdfData().getFreeImageFields().get(0).getImage()).getWidth());
    }

    @Test
    public void faceBiometricIsCarriedBySignRequest() throws Exception {
        CaptureFixture f = new CaptureFixture(TEMPLATE);
        Template t = f.model.getTemplate();
        // s1 is clickToSign, so this tap signs it and gives the face capture a signature to go
        // with.
        f.tap(t.getSignatures().get(0).getRectangle());

        f.tap(t.getBiometricFields().get(0).getRectangle());
        ShadowDialog.getLatestDialog().cancel();
        // The first camera dialog is cancelled without a picture, so no biometric may be kept.
        assertTrue("camera cancelled: nothing kept", f.viewer.getBiometrics().isEmpty());

        f.tap(t.getBiometricFields().get(0).getRectangle());
        Dialog camera = ShadowDialog.getLatestDialog();
        // Gives the dialog's camera 300 ms of looper time before Take is pressed.
        idle(300);
        camera.findViewById(R.id.btnTakeBiometricImage).performClick();
        camera.findViewById(R.id.btnSave).performClick();

        // Biometrics are keyed by the signature id s1, not by the field id b1.
        String face = f.viewer.getBiometrics().get("s1");
        Bitmap photo = decode(face);
        assertEquals(256, photo.getWidth());
        // 256 by 192: a 4:3 picture.
        assertEquals(192, photo.getHeight());
        // The same Base64 string must appear under FACEBIOMETRIC in the first signature's
        // additionalData of the sign request.
        assertEquals(face, sentWithSignature(f, "FACEBIOMETRIC"));
    }

    @Test
    public void photoEvidenceIsTiedToItsSignature() throws Exception {
        CaptureFixture f = new CaptureFixture(TEMPLATE);
        Template t = f.model.getTemplate();
        f.tap(t.getSignatures().get(0).getRectangle());

        f.tap(t.getPhotoEvidenceFields().get(0).getRectangle());
        // The photo evidence dialog only appears after looper work, so the looper is idled until
        // one exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog camera = ShadowDialog.getLatestDialog();
        // the camera has started and sent no frame yet: Take waits for one
        ((OnClickPhotoEvidenceView) f.viewer.getOnClickPhotoEvidence()).onCameraViewStarted(320, 240);
        camera.findViewById(R.id.btnTakeBiometricImage).performClick();
        // Take pressed before any frame leaves the Take button visible, showing no picture was
        // taken.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btnTakeBiometricImage).getVisibility());
        idle(300);
        camera.findViewById(R.id.btnTakeBiometricImage).performClick();
        camera.findViewById(R.id.btnCancel).performClick();
        // A picture taken and then cancelled is dropped: nothing is stored for p1.
        assertNull(f.viewer.getPhotoEvidences().get("p1"));
        idle(300);
        camera.findViewById(R.id.btnTakeBiometricImage).performClick();
        camera.findViewById(R.id.btnSave).performClick();

        // Photo evidences are keyed by the field id p1, unlike biometrics, which are keyed by
        // signature.
        String photo = f.viewer.getPhotoEvidences().get("p1");
        assertEquals(1024, decode(photo).getWidth());
        // Sent as PHOTOEVIDENCE_ followed by the field name, room.
        assertEquals(photo, sentWithSignature(f, "PHOTOEVIDENCE_room"));

        // taken again: the new photo replaces the first beside the signature
        f.tap(t.getPhotoEvidenceFields().get(0).getRectangle());
        // Waits for a dialog other than the first, since the first stays the latest until the new
        // one opens.
        waitFor(() -> ShadowDialog.getLatestDialog() != camera);
        Dialog again = ShadowDialog.getLatestDialog();
        idle(300);
        again.findViewById(R.id.btnTakeBiometricImage).performClick();
        again.findViewById(R.id.btnSave).performClick();
        // Exactly one PHOTOEVIDENCE_room entry stays on the signature after the second save, so a
        // retake replaces the entry rather than adding one.
        assertEquals(1, f.viewer.getSignatures().get(0).getAdditionalData().stream().filter(d -> d.getName().equals("PHOTOEVIDENCE_room")).count());
        assertEquals(f.viewer.getPhotoEvidences().get("p1"), sentWithSignature(f, "PHOTOEVIDENCE_room"));
    }

    /** On a landscape screen wider than 5:3 the signature pad dialog keeps within the allowed height. */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
    public void signaturePadFitsAWideScreen() throws Exception {
        CaptureFixture f = new CaptureFixture(TEMPLATE);
        // With clickToSign off, the tap is expected to open the signature pad dialog measured
        // below.
        f.viewer.getTemplate().getSignatures().get(0).setClickToSign(false);
        f.tap(f.viewer.getTemplate().getSignatures().get(0).getRectangle());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        int height = ShadowDialog.getLatestDialog().getWindow().getAttributes().height;
        int screen = f.activity.getResources().getDisplayMetrics().heightPixels;
        // 780 by 360 dp is about 2.17:1, wider than 5:3. A positive height also rules out
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2), so the window must have been given an explicit
        // pixel height.
        assertTrue(height + " of " + screen, height > 0 && height <= screen * SignaturePadConfiguration.getMaxHeightRatioOfScreen());
    }

    /** The additional data of that name that the sign request carries with the first signature. */
    static String sentWithSignature(CaptureFixture f, String name) {
        JsonObject request = JsonParser.parseString(f.viewer.getSignDocumentRequest()).getAsJsonObject();
        // Only the first signature's additionalData is searched; if names repeat, the first match
        // wins.
        for (JsonElement data : request.getAsJsonArray("signatures").get(0).getAsJsonObject().getAsJsonArray("additionalData")) {
            if (name.equals(data.getAsJsonObject().get("name").getAsString()))
                return data.getAsJsonObject().get("data").getAsString();
        }
        // No entry of that name: null, which fails an assertEquals against a stored string.
        return null;
    }

    private static Bitmap decode(String base64) {
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image, so a bad string
        // fails the size checks with a NullPointerException.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
