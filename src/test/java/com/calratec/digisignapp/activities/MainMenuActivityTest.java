/*
 * Robolectric tests that drive the app through its screens against a SignServer started for each
 * test. setUp points the app's server-URL preference at it, and the tests inspect the server's
 * Store to check what the app sent. Logins, list loads and signing finish later, so each step
 * waits through await, which polls a condition while idling the main looper. The helpers chain:
 * loginScreen gives the login activity, logIn fills and submits it, documentList opens the list,
 * open shows a row in the viewer, and tap, type and sign act on field dialogs.
 */
package com.calratec.digisignapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calratec.digisignapp.fragments.PdfShowFragment;
import com.calratec.macrodentalsigned.R;
import com.calratec.pdfviewer.PdfViewer;
import com.calratec.pdfviewer.util.PdfSignatureLocationDetector;
import com.calratec.pdfviewer.util.PdfTagModel;
import com.calratec.server.Authentication;
import com.calratec.signing.SignaturePad;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import signserver.Pdfs;
import signserver.SignServer;
import signserver.Store;

/** The app's jobs from its launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    /**
     * Replaced in noServerShowsTheConnectivityMessage, so tearDown stops whichever instance is
     * current.
     */
    private SignServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The default seed fills the store with the documents the tests look up by id, d1 and d2.
        server = SignServer.start(SignServer.DEFAULT_SEED);
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is in place before the first activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MainMenuActivity.SERVER_URL_KEY, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 20 ms, idling the main looper after each sleep so callbacks posted by background
     * work run, and fails with "timed out" after 20 seconds; a condition already true returns at
     * once without idling.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private LoginActivity loginScreen() {
        // With no session stored, the main menu starts the login screen; the intent it fires is
        // taken and used to build that screen.
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private Intent logIn(LoginActivity login, String user, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Cleared so a toast left from an earlier attempt cannot end the wait below.
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        // Peeks without consuming, so the next line can still take the started intent; a null
        // return means only a toast came, that is, the login was refused.
        await(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Logs alice in and shows the list of documents she is to sign. */
    private MainMenuActivity documentList() throws InterruptedException {
        // The seeded user's correct password, so the intent returned opens the main menu as a
        // logged-in user.
        Intent main = logIn(loginScreen(), "alice", "alice-pw");
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, main).setup().get();
        // The test treats a set adapter as the list having loaded.
        await(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private static ListView list(MainMenuActivity activity) {
        return activity.findViewById(R.id.to_be_signed_list);
    }

    /** Taps a row and waits until the viewer shows the document. */
    private PdfShowFragment open(MainMenuActivity activity, int row) throws InterruptedException {
        ListView list = list(activity);
        // Row 1 is document d1 and row 0 is d2 in the seeded list, which the tests below rely on.
        list.performItemClick(list.getChildAt(row), row, row);
        // Waits until the viewer exists and has a page view, since taps and menu checks need a
        // displayed page.
        await(() -> activity.findViewById(R.id.pdfView) != null
                && ((PdfViewer) activity.findViewById(R.id.pdfView)).getDisplayedView() != null);
        return (PdfShowFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    private static Menu menu(MainMenuActivity activity) {
        // Built fresh on each call, so item visibility reflects the activity's state at that
        // moment rather than an earlier one.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void press(MainMenuActivity activity, int id) {
        activity.onOptionsItemSelected(menu(activity).findItem(id));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenOpensTheList() throws Exception {
        LoginActivity login = loginScreen();
        // An empty password is refused on the device: a toast, no started activity, and no access
        // token held by the server.
        assertNull(logIn(login, "alice", ""));
        assertEquals(app.getString(R.string.fill_user_name_and_password), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().accessTokens.isEmpty());

        assertNull(logIn(login, "alice", "wrong"));
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());

        Intent main = logIn(login, "alice", "alice-pw");
        assertEquals(MainMenuActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** A1: one row per document alice is to sign, with its name, date and e-mail. */
    @Test
    public void listsTheDocumentsToSign() throws Exception {
        MainMenuActivity activity = documentList();
        ListView list = list(activity);
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1's view straight from the adapter, without needing it laid out on screen.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Implant plan", ((TextView) row.findViewById(R.id.templateName)).getText().toString());
        // Only the date prefix is checked, so the time part of the text does not matter.
        assertTrue(((TextView) row.findViewById(R.id.updatedAt)).getText().toString().startsWith("02-05-2024"));
        assertEquals("bob@riverside.example", ((TextView) row.findViewById(R.id.updatedBy)).getText().toString());
    }

    /** A2-A5: the placeholders become fields on the server, the viewer shows them, the added edit field is filled and signed. */
    @Test
    public void opensADocumentWithItsPlaceholderFields() throws Exception {
        MainMenuActivity activity = documentList();
        open(activity, 1);
        Store.Document d1 = server.store().documents.get("d1");
        // Opening makes the app turn the PDF's placeholders into template fields on the server;
        // waiting for one signature shows that update has landed.
        await(() -> d1.template().getAsJsonArray("signatures").size() == 1);
        JsonObject signature = d1.template().getAsJsonArray("signatures").get(0).getAsJsonObject();
        assertEquals("alice", signature.get("owner").getAsString());
        JsonObject editText = d1.template().getAsJsonArray("editTextFields").get(0).getAsJsonObject();
        assertEquals("edit-text1", editText.get("id").getAsString());
        assertEquals("READY", d1.status());

        Menu menu = menu(activity);
        // Before signing, confirm and delete are offered while share and save are hidden.
        assertTrue(menu.findItem(R.id.confirmPdf).isVisible());
        assertTrue(menu.findItem(R.id.delete).isVisible());
        assertFalse(menu.findItem(R.id.sharePdf).isVisible());
        assertFalse(menu.findItem(R.id.savePdf).isVisible());
        // Hidden here; sendOtpUsesThePhoneFieldAndBtn1Signs shows it appearing once a phone field
        // is added.
        assertFalse("no phone field, no send OTP", menu.findItem(R.id.sendOtp).isVisible());

        type(activity, editText, "Jane Doe");
        PdfViewer viewer = activity.findViewById(R.id.pdfView);
        // The typed value is held in the viewer's edit-field model, and its text is later checked
        // in the signed PDF.
        assertEquals("Jane Doe", viewer.getPdfData().getEditTextFields().get(0).getValue());
        drawSignature(activity, signature);
        press(activity, R.id.confirmPdf);
        await(() -> menu(activity).findItem(R.id.sharePdf).isVisible());
        // d1.pdf is read after signing and must contain the typed text.
        try (PDDocument signed = Loader.loadPDF(d1.pdf)) {
            assertTrue(new PDFTextStripper().getText(signed).contains("Jane Doe"));
        }
    }

    /** A5-A7: a signature drawn in its field, confirm signs it; then share and save the signed PDF. */
    @Test
    public void confirmSignsThenSharesAndSaves() throws Exception {
        MainMenuActivity activity = documentList();
        PdfShowFragment fragment = open(activity, 0);
        Store.Document d2 = server.store().documents.get("d2");
        await(() -> d2.template().getAsJsonArray("signatures").size() == 1);
        drawSignature(activity, d2.template().getAsJsonArray("signatures").get(0).getAsJsonObject());

        press(activity, R.id.confirmPdf);
        await(() -> menu(activity).findItem(R.id.sharePdf).isVisible());
        assertTrue(d2.signedBy.contains("alice"));
        assertFalse(menu(activity).findItem(R.id.delete).isVisible());
        assertFalse(menu(activity).findItem(R.id.confirmPdf).isVisible());

        press(activity, R.id.sharePdf);
        // Share starts a chooser whose wrapped intent carries the PDF as a content Uri under the
        // app's FileProvider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.calratec.macrodentalsigned.fileprovider", uri.getAuthority());

        press(activity, R.id.savePdf);
        // Completes the save with the directory a picker would return; the file is then looked for
        // in the public Downloads folder under a fixed name ending in _signed.pdf, not in that
        // directory.
        activity.onSelectDirectory(activity.getFilesDir().getPath());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Cleaning appointment_signed.pdf");
        assertTrue(saved.length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the field until the dialog it opens shows, and returns that dialog's view. */
    private static View tap(MainMenuActivity activity, JsonObject field) throws InterruptedException {
        PdfViewer viewer = activity.findViewById(R.id.pdfView);
        JsonObject leftTop = field.getAsJsonObject("rectangle").getAsJsonObject("leftTop");
        JsonObject rightBottom = field.getAsJsonObject("rectangle").getAsJsonObject("rightBottom");
        long t = SystemClock.uptimeMillis();
        // the page takes its fields once it has been laid out and drawn: tap again, where the page
        // now lies, until a dialog opens
        Dialog before = ShadowDialog.getLatestDialog();
        // Up to 10 attempts, stopping as soon as a dialog newer than the one seen before appears.
        for (int attempt = 0; ShadowDialog.getLatestDialog() == before && attempt < 10; attempt++) {
            View page = viewer.getDisplayedView();
            // Page view width over that constant gives pixels per template unit: a page 1190.55 px
            // wide gives a scale of 2, so a field from x 50 to 300 is tapped at 175·2 = 350 px
            // right of the page's left edge.
            float scale = page.getWidth() / 595.27563f;
            float x = page.getLeft() + scale * (leftTop.get("x").getAsFloat() + rightBottom.get("x").getAsFloat()) / 2;
            float y = page.getTop() + scale * (leftTop.get("y").getAsFloat() + rightBottom.get("y").getAsFloat()) / 2;
            t += 1000;
            // A page not yet laid out has width 0, so scale is 0 and no tap is sent; the attempt
            // only waits.
            if (scale > 0) {
                viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
            }
            // Gives each tap up to 2 s to open a dialog before trying again.
            long end = System.currentTimeMillis() + 2000;
            while (ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's decor view, so callers can find the dialog's own widgets by id.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types the text into the edit field's dialog and accepts it. */
    private static void type(MainMenuActivity activity, JsonObject field, String text) throws InterruptedException {
        View dialog = tap(activity, field);
        ((EditText) dialog.findViewById(com.calratec.signing.R.id.mEditText)).setText(text);
        // Accepting with the positive button stores the text; the wait below ends when the dialog
        // closes.
        dialog.findViewById(com.calratec.signing.R.id.text_positive_button).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void drawSignature(MainMenuActivity activity, JsonObject field) throws InterruptedException {
        sign(tap(activity, field));
    }

    /** Draws three strokes on the signature pad dialog and accepts them. */
    private static void sign(View dialog) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        SignaturePad pad = dialog.findViewById(com.calratec.signing.R.id.signature_pad);
        // Each stroke is a down, ten moves and an up: stroke 0 starts at (20, 20), moves right 15
        // px at a time to x 170 with y wobbling by 0, 5 or 10 px, and each later stroke sits 30 px
        // lower.
        for (int stroke = 0; stroke < 3; stroke++) {
            t += 100;
            pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20 + 30 * stroke, 0));
            for (int i = 1; i <= 10; i++) {
                pad.onTouchEvent(MotionEvent.obtain(t, t + 15 * i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 30 * stroke + (i % 3) * 5, 0));
            }
            pad.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 170, 20 + 30 * stroke, 0));
            // Down at t, moves at t+15 to t+150, up at t+200; adding 100 before and 200 after puts
            // each stroke 300 ms after the last, so strokes never overlap in time.
            t += 200;
        }
        // Accepting the pad hands the strokes to the viewer as the field's signature.
        dialog.findViewById(com.calratec.signing.R.id.signature_pad_positive_button).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A5: a signing the server refuses is shown as a failure; the document stays unconfirmed. */
    @Test
    public void refusedSigningIsNotConfirmed() throws Exception {
        MainMenuActivity activity = documentList();
        open(activity, 0);
        // Removing d2 from the store before confirm makes the server refuse the signing request.
        server.store().documents.remove("d2");
        ShadowToast.reset();
        press(activity, R.id.confirmPdf);
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(menu(activity).findItem(R.id.sharePdf).isVisible());
        // Confirm stays offered and share hidden, so the document is still unsigned on the device.
        assertTrue(menu(activity).findItem(R.id.confirmPdf).isVisible());
    }

    /** A2: a placeholder below a template field, in the same column, becomes a field of its own. */
    @Test
    public void placeholderBelowAFieldInItsColumnIsAdded() throws Exception {
        Store.Document d1 = server.store().documents.get("d1");
        // Replaces d1's PDF with one whose page holds two edit-text placeholders, one under each
        // heading, in the same column.
        d1.pdf = Pdfs.make(List.of(List.of("Implant plan", "Patient", "Name: $EDITTEXT$", "Guardian", "Name: $EDITTEXT$")), null).pdf;
        // Finds where the first placeholder lies, so the template field added next covers it.
        PdfTagModel first = new PdfSignatureLocationDetector(List.of("$EDITTEXT$"), 0f, 0f, 100, 20).getTags(d1.pdf, false).get(0);
        // The field spans 425 by 22 units from the tag's point, so the lower placeholder is left
        // without a field of its own.
        d1.template().getAsJsonArray("editTextFields").add(JsonParser.parseString("{'id':'patient','isMultiline':false,'rectangle':{'leftTop':{'x':"
                + first.getX() + ",'y':" + first.getY() + "},'rightBottom':{'x':" + (first.getX() + 425) + ",'y':" + (first.getY() + 22) + "},'page':1}}"));
        MainMenuActivity activity = documentList();
        // Clicks row 1 without waiting for the viewer; the test only needs the server-side update.
        list(activity).performItemClick(list(activity).getChildAt(1), 1, 1);
        // Waits for an UPDATE entry in d1's history, the template change the app sends on opening.
        await(() -> d1.history.stream().anyMatch(e -> "UPDATE".equals(e.get("operation").getAsString())));
        assertEquals(2, d1.template().getAsJsonArray("editTextFields").size());
    }

    /** A8: delete removes the document from the server and goes back to the list. */
    @Test
    public void deleteRemovesTheDocument() throws Exception {
        MainMenuActivity activity = documentList();
        open(activity, 1);
        press(activity, R.id.delete);
        // Waits for the server to drop d1, then for the container to hold some fragment other than
        // the viewer.
        await(() -> !server.store().documents.containsKey("d1"));
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer) != null
                && !(activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof PdfShowFragment));
        assertFalse(menu(activity).findItem(R.id.confirmPdf).isVisible());
    }

    /** A9 and A10: send OTP sends a code to the number typed into the phone field; btn1 signs the template's first signature field. */
    @Test
    public void sendOtpUsesThePhoneFieldAndBtn1Signs() throws Exception {
        // All three fields go into d1's template before login, so the app gets them when it opens
        // the document.
        JsonObject template = server.store().documents.get("d1").template();
        JsonObject phone = JsonParser.parseString(
                "{'id':'CONTROL-PHONE','isMultiline':false,'rectangle':{'leftTop':{'x':50,'y':300},'rightBottom':{'x':300,'y':322},'page':1}}").getAsJsonObject();
        // The CONTROL-PHONE id marks the edit field whose text sendOtp uses as the number.
        template.getAsJsonArray("editTextFields").add(phone);
        JsonObject button = JsonParser.parseString(
                "{'id':'btn1','name':'Sign','rectangle':{'leftTop':{'x':50,'y':350},'rightBottom':{'x':200,'y':380},'page':1}}").getAsJsonObject();
        template.getAsJsonArray("buttonFields").add(button);
        template.getAsJsonArray("signatures").add(JsonParser.parseString(
                "{'id':'consent','name':'Consent','rectangle':{'leftTop':{'x':50,'y':400},'rightBottom':{'x':230,'y':460},'page':1}}"));
        MainMenuActivity activity = documentList();
        open(activity, 1);
        // sendOtp shows only after the document with its phone field is open.
        await(() -> menu(activity).findItem(R.id.sendOtp).isVisible());
        type(activity, phone, "+90 532 000 11 22");
        ShadowToast.reset();
        // Toast cleared so only the reply to this press can end the wait.
        press(activity, R.id.sendOtp);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.otp_sent), ShadowToast.getTextOfLatestToast());

        // Tapping the button opens a signature pad as a signature field does; once signed, the
        // viewer's first signature has the id consent.
        sign(tap(activity, button));
        PdfViewer viewer = activity.findViewById(R.id.pdfView);
        assertEquals("consent", viewer.getSignatures().get(0).getId());
    }

    /** A11: a token the server does not know sends the user back to the login screen. */
    @Test
    public void unknownSessionGoesToTheLoginScreen() throws Exception {
        Authentication.setSharedPreferences(app);
        // A token the server never issued, with an expiry an hour ahead so it looks valid on the
        // device; the server's refusal is what sends the user back.
        Authentication.store(Authentication.getSharedPreferences(), "alice", "forged", "forged", System.currentTimeMillis() + 3600000L);
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Authentication.isAlreadyLoggedIn());
    }

    /** A11: without a server the list says so. */
    @Test
    public void noServerShowsTheConnectivityMessage() throws Exception {
        Authentication.setSharedPreferences(app);
        Authentication.store(Authentication.getSharedPreferences(), "alice", "token", "token", System.currentTimeMillis() + 3600000L);
        // Stopped after the session is stored, so the list request fails to connect.
        server.stop();
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.connectivity_error), ShadowToast.getTextOfLatestToast());
        // A fresh server replaces the stopped one so tearDown has a running instance to stop.
        server = SignServer.start(SignServer.DEFAULT_SEED);
    }
}
