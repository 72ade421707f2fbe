/*
 * Exercises the ID card field of a template with one signature and one card field tied to it. The
 * scan helper signs s1, puts a card and picture into IDCardDetectionBaseFragment's static state,
 * taps the card field, and runs the started scan activity until it finishes, leaving the card
 * dialog open. The tests then validate the card against the started server, continue without
 * validation when the configuration allows it, type a card in after an empty scan, or run the NFC
 * reader on a chip that does not answer. Static configuration and card state are reset after each
 * test, since they outlive the test instance.
 */
package com.calratec.pdfviewer.view;

import static com.calratec.pdfviewer.view.CaptureFixture.rect;
import static com.calratec.pdfviewer.view.CaptureFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calratec.detection.idcard.IDCardDetectionBaseFragment;
import com.calratec.detection.idcard.model.IdInformation;
import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.scan.CalratecScanActivity;
import com.calratec.signing.R;
import com.calratec.signing.model.Template;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import signserver.SignServer;

/** C10: the ID card field, from a tap through the scan activity to the registry check. */
@RunWith(RobolectricTestRunner.class)
public class IdCardFieldTest {
    /**
     * One signature s1 and one card field o1 whose signatureId is s1.
     */
    private static final String TEMPLATE = "{'signatures':[{'id':'s1','name':'imza1','clickToSign':true," + rect(60, 600, 260, 680) + "}],"
            + "'ocrFields':[{'id':'o1','name':'card','signatureId':'s1'," + rect(60, 100, 260, 200) + "}]}";
    /**
     * Set only by tests that start a server; tearDown stops it when present.
     */
    private SignServer server;

    @After
    public void tearDown() {
        PdfViewerConfiguration.setContinueWithoutMernisValidation(false);
        // Static settings are reset so a test that allowed continuing without validation, or put
        // in a card, cannot leak into the next test.
        IDCardDetectionBaseFragment.setCard(null, null);
        if (server != null)
            server.stop();
    }

    @Test
    public void scannedCardIsValidatedAndGoesWithTheSignature() throws Exception {
        CaptureFixture f = new CaptureFixture(TEMPLATE);
        server = f.startServer();
        Dialog card = scan(f, "10000000147");
        assertEquals("10000000147", ((EditText) card.findViewById(R.id.tcIdEdit)).getText().toString());
        // The dialog is filled from the scanned card: its number and surname.
        assertEquals("YILMAZ", ((EditText) card.findViewById(R.id.surnameEdit)).getText().toString());

        card.findViewById(R.id.btnValidate).performClick();
        TextView message = card.findViewById(R.id.ocrMessage);
        waitFor(() -> message.getText().length() > 0);
        assertEquals(f.activity.getString(R.string.mernis_validation_failed_correct_data_and_try_again), message.getText().toString());
        // The server refuses this number: the failure message shows, and o1 gets no result at all,
        // not even FALSE.
        assertNull("registry refused: not valid", f.viewer.getOcrResults().get("o1"));

        ((EditText) card.findViewById(R.id.tcIdEdit)).setText("10000000146");
        card.findViewById(R.id.btnValidate).performClick();
        // With the number changed the server accepts it; waitFor polls because the check answers
        // asynchronously.
        waitFor(() -> Boolean.TRUE.equals(f.viewer.getOcrResults().get("o1")));
        assertTrue(!card.isShowing());
        // The card picture is stored under the signature id s1; the 1024 by 646 picture comes back
        // 256 wide.
        String photo = f.viewer.getIdentityCards().get("s1");
        byte[] png = Base64.decode(photo, Base64.DEFAULT);
        assertEquals(256, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // The same picture travels with the signature as IDENTITYCARD.
        assertEquals(photo, CaptureFieldsTest.sentWithSignature(f, "IDENTITYCARD"));
    }

    @Test
    public void continuesWithoutValidationWhenConfigured() throws Exception {
        PdfViewerConfiguration.setContinueWithoutMernisValidation(true);
        CaptureFixture f = new CaptureFixture(TEMPLATE);
        // No server is started in this test: Continue alone marks o1 TRUE and stores the card
        // picture for s1.
        Dialog card = scan(f, "10000000147");
        card.findViewById(R.id.btnContinue).performClick();
        assertEquals(Boolean.TRUE, f.viewer.getOcrResults().get("o1"));
        assertTrue(f.viewer.getIdentityCards().containsKey("s1"));
    }

    /** A scan that ends without a result leaves the card to be typed in; the page still draws its other, unvalidated card field. */
    @Test
    public void scanWithoutResultLeavesTheCardToBeTyped() throws Exception {
        PdfViewerConfiguration.setContinueWithoutMernisValidation(true);
        // Replacing the closing }]} appends a second card field o2, at (300,100)-(500,200) and
        // also tied to s1, after o1 in ocrFields.
        CaptureFixture f = new CaptureFixture(TEMPLATE.replace("}]}", "},{'id':'o2','name':'second','signatureId':'s1'," + rect(300, 100, 500, 200) + "}]}"));
        f.tap(f.model.getTemplate().getOcrFields().get(0).getRectangle());
        // Reports a completed scan with no result through CalratecScanActivity's static listener.
        CalratecScanActivity.ocrListener.cardScanCompleted(null);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        ((EditText) card.findViewById(R.id.tcIdEdit)).setText("10000000146");
        card.findViewById(R.id.btnContinue).performClick();
        assertEquals(Boolean.TRUE, f.viewer.getOcrResults().get("o1"));
        // o2 was never scanned or confirmed, so it has no result.
        assertNull(f.viewer.getOcrResults().get("o2"));
        View page = f.viewer.getDisplayedView();
        // Draws the page onto a bitmap of its own size while it holds a confirmed o1 and an
        // unconfirmed o2; the draw must not throw.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * NFC: no button reaches NFCReader (NFCClicked is never called), so it is started as NFCClicked
     * would start it. The chip it is handed does not answer, so the card stays unvalidated.
     */
    @Test
    public void chipThatDoesNotAnswerLeavesTheCardUnvalidated() throws Exception {
        CaptureFixture f = new CaptureFixture(TEMPLATE);
        Dialog card = scan(f, "10000000146");
        shadowOf(f.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Turns on the NFC feature and the adapter in Robolectric's shadows before the reader
        // starts.
        shadowOf(NfcAdapter.getDefaultAdapter(f.activity)).setEnabled(true);
        NFCReader.ocrView = (OnClickOCRView) f.viewer.getOnClickOcr();
        NFCReader.docNumber = "A12B34567";
        NFCReader.birthYear = "01.01.1990";
        // Static inputs NFCReader reads: the viewer's OCR view to report to, and a document number
        // and expiry date matching the scanned card.
        NFCReader.expiryDate = "01.01.2030";
        ActivityController<NFCReader> reader = Robolectric.buildActivity(NFCReader.class).setup();
        // A mock tag that offers only ISO-DEP and carries an empty extras bundle.
        Tag chip = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        // Delivered as a new intent, the way a discovered tag reaches an activity that is already
        // running.
        reader.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, chip));
        waitFor(() -> reader.get().isFinishing());
        assertEquals(f.activity.getString(R.string.verification_not_done), ShadowToast.getTextOfLatestToast());
        assertNull(f.viewer.getOcrResults().get("o1"));
        // The reader finishes with the not-done toast, o1 gets no result, and the card dialog
        // stays open.
        assertTrue(card.isShowing());
    }

    /** Signs s1, taps the card field, and lets the scan activity read a card with that number. */
    private static Dialog scan(CaptureFixture f, String tckn) throws Exception {
        Template t = f.model.getTemplate();
        f.tap(t.getSignatures().get(0).getRectangle());
        Bitmap picture = Bitmap.createBitmap(1024, 646, Bitmap.Config.ARGB_8888);
        // The card and a 1024 by 646 picture go into static state before the tap, for the scan
        // activity to report.
        IDCardDetectionBaseFragment.setCard(new IdInformation(tckn, "AYSE", "YILMAZ", "1990", "A12B34567", "01.01.2030"), picture);
        f.tap(t.getOcrFields().get(0).getRectangle());
        Intent started = shadowOf(f.activity).getNextStartedActivity();
        // The tap must start CalratecScanActivity, which is then built with that same intent so it
        // sees the same extras.
        assertEquals(CalratecScanActivity.class.getName(), started.getComponent().getClassName());
        CalratecScanActivity scanner = Robolectric.buildActivity(CalratecScanActivity.class, started).setup().get();
        // The scan activity finishes by itself, after which the card dialog is the latest dialog.
        waitFor(scanner::isFinishing);
        return ShadowDialog.getLatestDialog();
    }
}
