/*
 * Drives PdfViewer inside a Robolectric activity through the jobs it does without a server. These
 * are opening, filling fields, paging and zooming, links, required fields, the drawing pads, text
 * selection and markup, page view reuse, pushed data, configuration and refused templates. setUp
 * gives each test a fresh viewer as the activity's content. open loads ViewerFixture's two-page
 * form PDF with its template and waits for the first page. Taps go through ViewerFixture at the
 * centre of a field's rectangle, and settle is called after dialogs and data changes, before the
 * checks read the viewer's state.
 */
package com.calratec.pdfviewer;

import static com.calratec.pdfviewer.ViewerFixture.BUTTON;
import static com.calratec.pdfviewer.ViewerFixture.CHECK;
import static com.calratec.pdfviewer.ViewerFixture.COLOUR;
import static com.calratec.pdfviewer.ViewerFixture.DATE;
import static com.calratec.pdfviewer.ViewerFixture.EMAIL;
import static com.calratec.pdfviewer.ViewerFixture.RADIO_B;
import static com.calratec.pdfviewer.ViewerFixture.await;
import static com.calratec.pdfviewer.ViewerFixture.tapCentre;
import static com.calratec.pdfviewer.ViewerFixture.settle;
import static com.calratec.pdfviewer.ViewerFixture.IMAGE;
import static com.calratec.pdfviewer.ViewerFixture.SIGNATURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calratec.pdfviewer.base.Hit;
import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.pdfviewer.configuration.SignAreaConfiguration;
import com.calratec.pdfviewer.core.Annotation;
import com.calratec.pdfviewer.event.PdfEventListener;
import com.calratec.pdfviewer.exception.IncompletedRequiredFieldsException;
import com.calratec.pdfviewer.exception.PdfViewerCreationException;
import com.calratec.pdfviewer.util.PdfUtil;
import com.calratec.pdfviewer.view.OnClickCheckedSignatureViewDefaultFactory;
import com.calratec.signing.R;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfImageDataModel;
import com.calratec.signing.model.PdfTemplateModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;

import com.calratec.pdfviewer.view.PageView;
import com.calratec.pdfviewer.view.PdfPageView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** The viewer's jobs through PdfViewer in an activity. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {
    private Activity activity;
    private PdfViewer viewer;

    @Before
    public void setUp() {
        activity = ViewerFixture.activity();
        viewer = new PdfViewer(activity);
        activity.setContentView(viewer);
        settle();
    }

    /** C1: a PDF opened from a file or from bytes shows its first page, rendered. */
    @Test
    public void opensFromFileAndBytes() throws Exception {
        File file = new File(activity.getFilesDir(), "doc.pdf");
        // ViewerFixture's form PDF has two pages.
        Files.write(file.toPath(), ViewerFixture.formPdf());
        viewer.load(file);
        await(() -> ViewerFixture.shown(viewer));
        assertEquals(2, viewer.getPageCount());
        // The displayed page index is 0-based, so 0 is the first page.
        assertEquals(0, ((PageView) viewer.getDisplayedView()).getPage());

        // Loading from bytes replaces the file-loaded document, and the test expects a docId
        // beginning with "DID-" for it.
        viewer.load(ViewerFixture.formPdf());
        await(() -> ViewerFixture.shown(viewer));
        assertNotNull(viewer.getFileData());
        assertTrue(viewer.getDocId().startsWith("DID-"));
    }

    /** C3: each kind of form field is filled by tapping it; values pushed with setPdfData reach the widgets. */
    @Test
    public void fillsEachFieldTypeByTapping() throws Exception {
        List<String> buttons = new ArrayList<>();
        // Collects the names passed to the button listener.
        viewer.setButtonClickEventListener((pageView, name) -> buttons.add(name));
        open();
        // The data model is taken once, before the taps; each tap is expected to update this same
        // object, which the checks below read.
        PdfDataModel data = viewer.getPdfData();

        tapCentre(viewer, EMAIL);
        AlertDialog dialog = ViewerFixture.dialog();
        EditText text = dialog.findViewById(R.id.mEditText);
        // An address without "@" is refused with a toast, and the dialog stays open for another
        // try.
        text.setText("nope");
        dialog.findViewById(R.id.text_positive_button).performClick();
        assertEquals("an invalid address is refused", activity.getString(R.string.please_enter_a_valid_email_address),
                ShadowToast.getTextOfLatestToast());
        text.setText("a b@c.d");
        dialog.findViewById(R.id.text_positive_button).performClick();
        // The dialog closes only once the value is accepted.
        await(() -> !dialog.isShowing());
        assertEquals("ab@c.d", data.getEditTextFields().get(0).getValue());

        tapCentre(viewer, CHECK);
        // A tap on an unchecked box selects it.
        assertTrue(data.getCheckBoxFields().get(0).getSelected());
        tapCentre(viewer, RADIO_B);
        // Tapping option B stores "B" as the group's value.
        assertEquals("B", data.getRadioButtonFields().get(0).getValue());
        tapCentre(viewer, COLOUR);
        // Picking the second item of the list stores "Blue".
        shadowOf(ViewerFixture.dialog()).clickOnItem(1);
        settle();
        assertEquals("Blue", data.getDropDownFields().get(0).getValue());
        tapCentre(viewer, DATE);
        // Confirming the date dialog without a change still stores a date, so only its presence is
        // checked.
        ViewerFixture.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNotNull(data.getDateFields().get(0).getValue());
        tapCentre(viewer, BUTTON);
        assertEquals(Collections.singletonList("btn1"), buttons);

        // populatePdfData builds a fresh data model from the template, and setPdfData then pushes
        // it into the widgets.
        PdfDataModel pushed = PdfUtil.populatePdfData(viewer.getTemplate());
        pushed.getEditTextFields().get(0).setValue("x@y.z");
        viewer.setPdfData(pushed);
        settle();
        tapCentre(viewer, EMAIL);
        // The email dialog opens with the pushed value, which shows that pushed data reaches the
        // widget.
        assertEquals("x@y.z", ((EditText) ViewerFixture.dialog().findViewById(R.id.mEditText)).getText().toString());
    }

    /** C2: pages change by goToPage, margin taps and drags, a pinch zooms, and each settled page is reported. */
    @Test
    public void pagesZoomsAndReportsPageChanges() throws Exception {
        List<Integer> reported = new ArrayList<>();
        // A dynamic proxy implements every PdfEventListener method: pageChanged records its
        // argument, methods returning boolean answer true, and all other methods return null.
        viewer.setPdfEventListener((PdfEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PdfEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("pageChanged"))
                        reported.add((Integer) args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        open();
        assertEquals(2, viewer.getPageCount());
        assertTrue(viewer.goToPage(1));
        settle();
        assertEquals(1, page());
        // goToPage takes a 0-based index, but pageChanged reports 1-based numbers, so index 1 is
        // reported as 2.
        assertEquals(2, (int) reported.get(reported.size() - 1));
        // Index 2 is past the last of the two pages, so goToPage returns false.
        assertFalse(viewer.goToPage(2));

        // x 5 at half height lies in the left margin.
        ViewerFixture.touch(viewer, 5, viewer.getHeight() / 2f);
        assertEquals("a tap in the left margin goes back", 0, page());
        // Dragging up by 80 percent of the viewer's height moves to the next page.
        ViewerFixture.drag(viewer, -viewer.getHeight() * 0.8f);
        assertEquals("dragged up to the next page", 1, page());
        assertEquals(2, (int) reported.get(reported.size() - 1));

        int width = viewer.getDisplayedView().getWidth();
        ViewerFixture.pinch(viewer);
        // The pinch must widen the displayed page by more than half of its width.
        assertTrue(viewer.getDisplayedView().getWidth() > width * 1.5);
    }

    /** With links enabled, a tap on a URI link opens it, one on a GoTo link shows its page, and one on bare page does neither. */
    @Test
    public void followsLinks() throws Exception {
        viewer.setLinksEnabled(true);
        open();
        // (450, 250) lies on neither link, so the page stays and no activity starts.
        ViewerFixture.tap(viewer, 450, 250);
        assertEquals(0, page());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tapCentre(viewer, ViewerFixture.URI_LINK);
        // A URI link starts an ACTION_VIEW intent that carries the link's URI.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ViewerFixture.URI, intent.getDataString());
        // A GoTo link to page 2 shows index 1.
        tapCentre(viewer, ViewerFixture.PAGE_2_LINK);
        assertEquals(1, page());
    }

    /** C4: missing required fields are listed and stop save; filling them completes the form. */
    @Test
    public void checksRequiredFieldsBeforeSaving() throws Exception {
        open();
        // Right after open, the form's required email and signature are both empty.
        assertFalse(viewer.isRequiredFieldsCompleted());
        Template missing = viewer.getIncompletedRequiredFields();
        assertEquals("email", missing.getEditTextFields().get(0).getId());
        assertEquals("sig1", missing.getSignatures().get(0).getId());
        // save reports the missing fields as IncompletedRequiredFieldsException.
        assertThrows(IncompletedRequiredFieldsException.class, () -> ViewerFixture.<byte[]>call(viewer::save));

        // Setting the value on the data model directly counts for the check, without going through
        // the dialog.
        viewer.getPdfData().getEditTextFields().get(0).setValue("a@b.c");
        // A single tap on the signature field is enough to complete the form here.
        tapCentre(viewer, SIGNATURE);
        assertTrue(viewer.isRequiredFieldsCompleted());
    }

    /** C5: a signature drawn on the pad is stored for its field with its image and ISO data. */
    @Test
    public void capturesADrawnSignature() throws Exception {
        open();
        // Turning click-to-sign off makes the tap open the drawing pad.
        viewer.getTemplate().getSignatures().get(0).setClickToSign(false);
        tapCentre(viewer, SIGNATURE);
        AlertDialog pad = ViewerFixture.dialog();
        // Six x, y points drawn as one stroke on the pad.
        ViewerFixture.stroke(pad.findViewById(R.id.signature_pad), 20, 40, 60, 70, 100, 30, 140, 80, 180, 40, 220, 60);
        pad.findViewById(R.id.signature_pad_positive_button).performClick();
        settle();
        TemplatePdfSignature signature = viewer.getSignatures().get(0);
        assertEquals("sig1", signature.getId());
        assertFalse(signature.getImage().isEmpty());
        // The request JSON must hold a "biometric" value that starts with at least 20 base64
        // characters; (?s) lets the pattern cross line breaks.
        assertTrue("ISO data sent", viewer.getSignDocumentRequest().matches("(?s).*\"biometric\":\"[A-Za-z0-9+/]{20}.*"));
    }

    /** C6: with the default checked factory a quick scribble is refused and a long, paused one is taken. */
    @Test
    public void checksTheSignatureBeforeTakingIt() throws Exception {
        try {
            // With this factory, the drawing is checked before the pad accepts it.
            viewer.setOnClickSignatureFactory(new OnClickCheckedSignatureViewDefaultFactory());
            open();
            viewer.getTemplate().getSignatures().get(0).setClickToSign(false);
            tapCentre(viewer, SIGNATURE);
            AlertDialog pad = ViewerFixture.dialog();
            View padView = pad.findViewById(R.id.signature_pad);
            // A single short two-point stroke, after which the pad stays open and nothing is
            // stored.
            ViewerFixture.stroke(padView, 20, 40, 60, 60);
            pad.findViewById(R.id.signature_pad_positive_button).performClick();
            settle();
            assertTrue(pad.isShowing());
            assertTrue(viewer.getSignatures().isEmpty());

            // The neutral button is pressed before the longer drawing is made.
            pad.findViewById(R.id.signature_pad_neutral_button).performClick();
            // zig-zags that rest now and then: the default checks want more than 30 stops
            float[] xy = new float[320];
            for (int i = 0; i < 160; i++) {
                // Each pair of points sits 0.1 px apart, making a rest, and the pairs alternate
                // between x 10 and x 210 while y rises by 1 per pair. For example, i 0 and 1 give
                // (10, 20) and (10.1, 20), and i 2 and 3 give (210, 21) and (210.1, 21). The 160
                // points therefore make 80 rests.
                xy[2 * i] = 10 + (i / 2 % 2) * 200 + (i % 2) * 0.1f;
                xy[2 * i + 1] = 20 + i / 2;
            }
            ViewerFixture.stroke(padView, xy);
            pad.findViewById(R.id.signature_pad_positive_button).performClick();
            settle();
            // The pad closes once the drawing passes the checks.
            assertFalse(pad.isShowing());
            assertEquals("sig1", viewer.getSignatures().get(0).getId());
        } finally {
            // the checked view stops further signing of a signed field, for the whole process
            SignAreaConfiguration.clean();
        }
    }

    /** C7: handwriting on the pad fills the image field. */
    @Test
    public void handwritesIntoAnImageField() throws Exception {
        open();
        // Tapping the image field opens the same drawing pad.
        tapCentre(viewer, IMAGE);
        AlertDialog pad = ViewerFixture.dialog();
        // Three points drawn as one stroke in the shape of an inverted V.
        ViewerFixture.stroke(pad.findViewById(R.id.signature_pad), 20, 20, 80, 60, 140, 20);
        pad.findViewById(R.id.signature_pad_positive_button).performClick();
        settle();
        PdfImageDataModel image = viewer.getPdfData().getImageFields().get(0);
        assertEquals("img1", image.getId());
        // The accepted drawing is stored as the field's image.
        assertFalse(image.getImage().isEmpty());
    }

    /** C18: text is selected, copied and highlighted; the highlight is hit by a tap and deleted; ink is added. */
    @Test
    public void selectsCopiesMarksAndDrawsOnAPage() throws Exception {
        open();
        PdfPageView page = (PdfPageView) viewer.getDisplayedView();
        // s converts page units into the page view's pixels; each point below is page.getLeft or
        // page.getTop plus page units times s.
        float s = page.getWidth() / ViewerFixture.PAGE_WIDTH;
        float left = page.getLeft(), top = page.getTop();
        // the title "Page 1" lies at about x 100-190, y 60-90
        page.selectText(left + 90 * s, top + 55 * s, left + 250 * s, top + 90 * s);
        // await is given copySelection itself as its condition, so the copy is what the test waits
        // on before reading the clipboard.
        await(page::copySelection);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Page 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page.selectText(left + 90 * s, top + 55 * s, left + 250 * s, top + 90 * s);
        // The same selection is turned into a highlight.
        assertTrue(page.markupSelection(Annotation.Type.HIGHLIGHT));
        settle();
        // A tap inside the highlighted title hits the annotation, and the delete below acts on it.
        assertEquals(Hit.Annotation, page.passClickEvent(left + 120 * s, top + 75 * s));
        page.deleteSelectedAnnotation();
        settle();
        // After the deletion, the same point hits nothing.
        assertEquals(Hit.Nothing, page.passClickEvent(left + 120 * s, top + 75 * s));

        // An ink stroke of three points near the foot of the page, from (300, 650) down to (350,
        // 700) and back up to (400, 650).
        page.startDraw(left + 300 * s, top + 650 * s);
        page.continueDraw(left + 350 * s, top + 700 * s);
        page.continueDraw(left + 400 * s, top + 650 * s);
        assertTrue(page.saveDraw());
        settle();
        // (350, 690) lies just above the stroke's lowest point at (350, 700).
        assertEquals(Hit.Annotation, page.passClickEvent(left + 350 * s, top + 690 * s));
    }

    /** A page view taken for another page, as the reader recycles it, selects and copies that page's text. */
    @Test
    public void recycledPageViewSelectsItsNewPage() throws Exception {
        open();
        PdfPageView page = (PdfPageView) viewer.getDisplayedView();
        float s = page.getWidth() / ViewerFixture.PAGE_WIDTH;
        float left = page.getLeft(), top = page.getTop();
        page.selectText(left + 90 * s, top + 55 * s, left + 250 * s, top + 90 * s);
        await(page::copySelection);
        // Releasing the view's resources and then handing the same view to the adapter for index 1
        // reuses it for the second page.
        page.releaseResources();
        viewer.getAdapter().getView(1, page, viewer);
        settle();
        // The same coordinates now select the title on page 2.
        page.selectText(left + 90 * s, top + 55 * s, left + 250 * s, top + 90 * s);
        await(page::copySelection);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Page 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A pushed date reaches a date field without a format of its own, in the default format. */
    @Test
    public void pushesADateWithoutItsOwnFormat() throws Exception {
        PdfTemplateModel model = new PdfTemplateModel();
        // Removing the format entry from the template JSON leaves the date field with no format of
        // its own.
        model.setTemplate(new Gson().fromJson(ViewerFixture.TEMPLATE.replace("'format':'yyyy-MM-dd',", ""), Template.class));
        viewer.load(ViewerFixture.formPdf(), model, null);
        await(() -> ViewerFixture.shown(viewer));
        PdfDataModel pushed = PdfUtil.populatePdfData(viewer.getTemplate());
        // Local midnight on 3 February 2001, in milliseconds; Calendar months count from 0, so
        // FEBRUARY is 1.
        long date = new GregorianCalendar(2001, Calendar.FEBRUARY, 3).getTimeInMillis();
        pushed.getDateFields().get(0).setValue(date);
        viewer.setPdfData(pushed);
        settle();
        tapCentre(viewer, DATE);
        ViewerFixture.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the dialog must keep the pushed millisecond value unchanged, so the date
        // survives the default format.
        assertEquals(date, (long) viewer.getPdfData().getDateFields().get(0).getValue());
    }

    /** C19: the configuration's page direction, reason and location reach the layout and the sign request. */
    @Test
    public void followsTheConfiguration() throws Exception {
        // These settings are static, so they are set before a new viewer is built and reset in the
        // finally block for the other tests.
        PdfViewerConfiguration.setPdfPageDirectionHorizontal(true);
        PdfViewerConfiguration.setReason("Consent");
        PdfViewerConfiguration.setLocation("Lyon");
        try {
            // A fresh viewer is created because the one from setUp was made before these settings.
            viewer = new PdfViewer(activity);
            activity.setContentView(viewer);
            open();
            View next = viewer.getView(1);
            // In horizontal mode, page 2's view starts to the right of the shown page.
            assertTrue("page 2 lies to the right", next.getLeft() > viewer.getDisplayedView().getRight());
            tapCentre(viewer, SIGNATURE);
            String request = viewer.getSignDocumentRequest();
            // The sign request carries the configured reason and location, and the request itself
            // is the failure message.
            assertTrue(request, request.contains("\"reason\":\"Consent\"") && request.contains("\"location\":\"Lyon\""));
        } finally {
            PdfViewerConfiguration.setPdfPageDirectionHorizontal(false);
            PdfViewerConfiguration.setReason("");
            PdfViewerConfiguration.setLocation("");
        }
    }

    /** A document without a template model, or with an empty one, is refused. */
    @Test
    public void refusesAMissingTemplate() {
        // A null model and a model without a template are both refused.
        assertThrows(PdfViewerCreationException.class, () -> viewer.load(ViewerFixture.formPdf(), null, null));
        assertThrows(PdfViewerCreationException.class, () -> viewer.load(ViewerFixture.formPdf(), new PdfTemplateModel(), null));
    }

    /** A tap on two overlapping fields of different kinds is ignored. */
    @Test
    public void ignoresATapOnTwoOverlappingFields() throws Exception {
        Template template = ViewerFixture.template();
        // The checkbox is given the email field's rectangle, so that one tap covers fields of two
        // kinds.
        template.getCheckBoxFields().get(0).setRectangle(template.getEditTextFields().get(0).getRectangle());
        PdfTemplateModel model = new PdfTemplateModel();
        model.setTemplate(template);
        viewer.load(ViewerFixture.formPdf(), model, null);
        await(() -> ViewerFixture.shown(viewer));
        tapCentre(viewer, EMAIL);
        // No dialog opens and the box is not selected; both null and false pass the second check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotEquals(Boolean.TRUE, viewer.getPdfData().getCheckBoxFields().get(0).getSelected());
    }

    private int page() {
        // 0-based index of the page now shown.
        return ((PageView) viewer.getDisplayedView()).getPage();
    }

    /** Loads the form PDF with its template and waits for the first page. */
    private void open() throws Exception {
        PdfTemplateModel model = new PdfTemplateModel();
        model.setTemplate(ViewerFixture.template());
        // No listener is given, so the await below is what waits for the first page.
        viewer.load(ViewerFixture.formPdf(), model, null);
        await(() -> ViewerFixture.shown(viewer));
    }
}
