/*
 * Runs the PdfViewer jobs that talk to the signing server, against a SignServer that is started
 * for each test and stopped after it. Asynchronous viewer and ServerCall methods are driven
 * through ViewerFixture's run and call, which hand each job a listener l. call yields the job's
 * result, and run lets a reported failure surface as an exception, as the NotFoundException check
 * relies on. Between calls the tests change templates and documents through server.store(). They
 * then check pages, signatures and toasts on the viewer, and use PDFBox to count images or read
 * text in the returned PDF bytes.
 */
package com.calratec.pdfviewer;

import static com.calratec.pdfviewer.ViewerFixture.await;
import static com.calratec.pdfviewer.ViewerFixture.call;
import static com.calratec.pdfviewer.ViewerFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;

import com.calratec.server.error.NotFoundException;
import com.calratec.server.services.ServerCall;
import com.calratec.signing.R;
import com.calratec.signing.SignaturePad;
import com.calratec.signing.model.EnrollmentModel;
import com.calratec.signing.model.EnrollmentResultModel;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PdfRectangleModel;
import com.calratec.signing.model.PdfTemplateModel;
import com.calratec.signing.utils.IsoType;
import com.google.gson.JsonObject;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import signserver.OpenLinkHandlers;
import signserver.SignServer;
import signserver.Store;

/** The viewer's jobs that go to the signing server, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerServerTest {
    private Activity activity;
    private PdfViewer viewer;
    private SignServer server;

    @Before
    public void setUp() throws Exception {
        activity = ViewerFixture.activity();
        // The server is given the activity and must be up before the viewer makes its first call.
        server = ViewerFixture.startServer(activity);
        viewer = new PdfViewer(activity);
        activity.setContentView(viewer);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so this one is stopped before the next test begins.
        server.stop();
    }

    /** C1 and C16: template ids (cached, then fresh), server documents, token links, signed documents. */
    @Test
    public void opensFromTheServer() throws Exception {
        // The first load of template t1 leaves exactly one file in the cache directory.
        run(l -> viewer.load("t1", l));
        File[] cache = new File(activity.getFilesDir(), "pdf-cache").listFiles();
        assertEquals(1, cache.length);
        Store.Template t1 = server.store().templates.get("t1");
        byte[] first = t1.pdf;
        // t2's bytes are swapped in on the server without changing t1's update time, so a reload
        // that shows one page proves that the cached copy was used.
        t1.pdf = server.store().templates.get("t2").pdf;
        run(l -> viewer.load("t1", l));
        assertEquals("same version: the cached copy", 1, pages());
        // Moving the update time on by one second makes the cached copy stale. The reload then
        // shows t2's two pages, and the cache still holds a single file, so the old entry is
        // replaced rather than kept beside the new one.
        t1.updatedAt = new Date(t1.updatedAt.getTime() + 1000);
        run(l -> viewer.load("t1", l));
        assertEquals("new version: fetched again", 2, pages());
        assertEquals(1, new File(activity.getFilesDir(), "pdf-cache").listFiles().length);
        // Restores t1's own bytes so that the rest of the test opens the one-page template again.
        t1.pdf = first;

        // Loading with field data writes the PDF under pdfs/, named by the template id.
        run(l -> viewer.load("t1", new JsonObject(), l));
        assertTrue(new File(activity.getFilesDir(), "pdfs/t1.pdf").isFile());

        // copyFromTemplate creates a server document from t1 and yields its id.
        String docId = call(l -> ServerCall.copyFromTemplate("t1", l));
        run(l -> viewer.loadDocument(docId, true, true, l));
        assertEquals(docId, viewer.getDocId());
        assertEquals("sig1", viewer.getTemplate().getSignatures().get(0).getId());
        // An id the server does not know reaches the caller as NotFoundException.
        assertThrows(NotFoundException.class, () -> run(l -> viewer.loadDocument("no-such-doc", true, true, l)));

        // A token built for the document and a signer opens it with the template's single
        // signature field.
        run(l -> viewer.loadDocumentWithToken(OpenLinkHandlers.token(docId, "alice"), l));
        assertEquals(1, viewer.getTemplate().getSignatures().size());

        // loadSignedDocument takes no listener, so the test waits until the field list is empty,
        // which marks the signed PDF as shown.
        viewer.loadSignedDocument("d3");
        await(() -> viewer.getTemplate().getSignatures().isEmpty());
        assertEquals(1, pages());
    }

    /** C12 and C14: save and signWithTemplate sign on the server, then the audit trail is sent. */
    @Test
    public void signsTemplatesAndSendsTheAuditTrail() throws Exception {
        PdfTemplateModel t1 = call(l -> ServerCall.getTemplate("t1", l));
        // Click-to-sign lets a tap sign the field without the drawing pad.
        t1.getTemplate().getSignatures().get(0).setClickToSign(true);
        run(l -> viewer.load(t1, new PdfDataModel(), l));
        signFirstField();
        // The sign request JSON already names the signed field before save is called.
        assertTrue(viewer.getSignDocumentRequest().contains("\"id\":\"sig1\""));
        byte[] saved = call(viewer::save);
        // The saved PDF is expected to carry one image, for the single signed field.
        assertEquals(1, images(saved));
        byte[] audit = call(l -> ServerCall.auditGeneratePdf(viewer.getDocId(), l));
        String trail = text(audit);
        // The trail text must hold both the start and the completion entries; the trail is passed
        // as the assertion message so that a failure prints it.
        assertTrue(trail, trail.contains("START") && trail.contains("COMPLETE"));

        // The same template is loaded again from raw bytes with no listener, so signWithTemplate
        // signs these bytes and this template rather than a server document.
        viewer.load(server.store().templates.get("t1").pdf, t1, null);
        signFirstField();
        assertEquals(1, images(call(viewer::signWithTemplate)));
    }

    /** C12: signDocument and signDocumentWithToken sign server documents, which the viewer then shows. */
    @Test
    public void signsServerDocuments() throws Exception {
        String docId = call(l -> ServerCall.copyFromTemplate("t1", l));
        run(l -> viewer.loadDocument(docId, true, true, l));
        signFirstField();
        byte[] signed = call(viewer::signDocument);
        assertEquals(1, images(signed));
        // The server records the signer against the document.
        assertTrue(server.store().documents.get(docId).signedBy.contains("alice"));
        assertTrue("the signed PDF is shown, without fields", viewer.getTemplate().getSignatures().isEmpty());

        // A second copy is used so that signing with the token starts from an unsigned document.
        String other = call(l -> ServerCall.copyFromTemplate("t1", l));
        String token = OpenLinkHandlers.token(other, "alice");
        run(l -> viewer.loadDocumentWithToken(token, l));
        signFirstField();
        // signDocumentWithToken takes the same token that opened the document.
        assertEquals(1, images(call(l -> viewer.signDocumentWithToken(token, l))));
    }

    /** C5: with a control field, a drawn signature is stored only when the server verifies it for that signer. */
    @Test
    public void verifiesTheSignatureAgainstItsControlField() throws Exception {
        PdfTemplateModel t1 = call(l -> ServerCall.getTemplate("t1", l));
        // With click-to-sign off, tapping the field opens the drawing pad.
        t1.getTemplate().getSignatures().get(0).setClickToSign(false);
        PdfEditTextDataModel control = new PdfEditTextDataModel();
        // The control field's id is "Control" followed by the signature id, and its value names
        // the signer whose enrolled drawing the server compares against.
        control.setId("Controlsig1");
        control.setValue("bob");
        PdfDataModel data = new PdfDataModel();
        data.setEditTextFields(new ArrayList<>(Collections.singletonList(control)));
        run(l -> viewer.load(t1, data, l));
        // x, y pairs of a six-point stroke; this stroke is enrolled for the signer and later drawn
        // again to be accepted.
        float[] zigzag = {20, 40, 60, 70, 100, 30, 140, 80, 180, 40, 220, 60};

        tapSignature();
        AlertDialog dialog = ViewerFixture.dialog();
        SignaturePad pad = dialog.findViewById(R.id.signature_pad);
        ViewerFixture.stroke(pad, zigzag);
        EnrollmentModel enrollment = new EnrollmentModel();
        enrollment.setId("bob");
        // The pad's ISO data for the zigzag is enrolled on the server under the control value
        // before anything is signed.
        enrollment.getBiometrics().add(Base64.encodeToString(pad.getISOData(IsoType.ISO2014), Base64.DEFAULT));
        ViewerFixture.<EnrollmentResultModel>call(l -> ServerCall.enroll(enrollment, l));
        // After the neutral button, three flat lines unlike the enrolled zigzag are drawn; the
        // test expects the server to decline them and nothing to be stored.
        dialog.findViewById(R.id.signature_pad_neutral_button).performClick();
        ViewerFixture.stroke(pad, 20, 40, 220, 40);
        ViewerFixture.stroke(pad, 20, 100, 220, 100);
        ViewerFixture.stroke(pad, 20, 160, 220, 160);
        // Resetting toasts first makes the wait below stop on the verdict for this click, not on
        // an earlier toast.
        ShadowToast.reset();
        dialog.findViewById(R.id.signature_pad_positive_button).performClick();
        ViewerFixture.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.signature_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.getSignatures().isEmpty());

        tapSignature();
        // Drawing the enrolled zigzag again is expected to be accepted and stored for sig1.
        ViewerFixture.stroke(pad, zigzag);
        ShadowToast.reset();
        ViewerFixture.dialog().findViewById(R.id.signature_pad_positive_button).performClick();
        ViewerFixture.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.signature_accepted), ShadowToast.getTextOfLatestToast());
        assertEquals("sig1", viewer.getSignatures().get(0).getId());
    }

    /** C17: fields of another owner are dropped, or shown but not clickable, as the caller asks. */
    @Test
    public void limitsFieldsToTheirOwner() throws Exception {
        String docId = call(l -> ServerCall.copyFromTemplate("t1", l));
        // Gives the first signature field of the stored document an owner other than the signer
        // who opens it.
        server.store().documents.get(docId).template().getAsJsonArray("signatures").get(0).getAsJsonObject().addProperty("owner", "bob");
        // With the third argument false the other owner's field is dropped; with true, on the next
        // load, it is kept.
        run(l -> viewer.loadDocument(docId, false, false, l));
        assertTrue(viewer.getTemplate().getSignatures().isEmpty());
        run(l -> viewer.loadDocument(docId, false, true, l));
        assertEquals(1, viewer.getTemplate().getSignatures().size());
        viewer.getTemplate().getSignatures().get(0).setClickToSign(true);
        tapSignature();
        // Even with click-to-sign on, a tap on that field stores nothing.
        assertTrue("bob's field does not take alice's tap", viewer.getSignatures().isEmpty());
    }

    /** Signing while the server cannot be reached reports the failure to the caller. */
    @Test
    public void signingFailsWhenTheServerIsUnreachable() throws Exception {
        String docId = call(l -> ServerCall.copyFromTemplate("t1", l));
        run(l -> viewer.loadDocument(docId, true, true, l));
        signFirstField();
        // The field is signed on the device first, so only the server step can fail.
        server.stop();
        try {
            call(viewer::signDocument);
            fail("signed without a server");
        } catch (Exception e) {
            assertNotNull(e);
        }
    }

    /** Makes the first signature field click-to-sign and taps it. */
    private void signFirstField() {
        // With click-to-sign on, one tap stores the signature, which the size check below
        // requires.
        viewer.getTemplate().getSignatures().get(0).setClickToSign(true);
        tapSignature();
        assertEquals(1, viewer.getSignatures().size());
    }

    private void tapSignature() {
        // Waits until the page is shown so that the tap lands on a laid-out page.
        await(() -> ViewerFixture.shown(viewer));
        PdfRectangleModel r = viewer.getTemplate().getSignatures().get(0).getRectangle();
        // The rectangle's corners go to tapCentre as {left, top, right, bottom} in the template's
        // coordinates.
        ViewerFixture.tapCentre(viewer, new float[]{r.getLeftTop().getX(), r.getLeftTop().getY(),
                r.getRightBottom().getX(), r.getRightBottom().getY()});
    }

    private int pages() {
        // Waits for a displayed page so that the count is taken after loading finishes.
        await(() -> viewer.getDisplayedView() != null);
        return viewer.getPageCount();
    }

    /**
     * Counts the image XObjects named in each page's resources across all pages. Images inside
     * form XObjects are not counted, so one signature image placed on page 1 gives 1.
     */
    private static int images(byte[] pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            int n = 0;
            for (PDPage page : doc.getPages())
                for (org.apache.pdfbox.cos.COSName name : page.getResources().getXObjectNames())
                    n += page.getResources().isImageXObject(name) ? 1 : 0;
            return n;
        }
    }

    /**
     * Extracts all text of the PDF, which is used to read the audit trail.
     */
    private static String text(byte[] pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }
}
