package com.calratec.pdfviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calratec.pdfviewer.task.CancellableAsyncTask;
import com.calratec.server.Authentication;
import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.UserModel;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowAlertDialog;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import signserver.Pdfs;
import signserver.SignServer;

/**
 * What the viewer tests share: a two-page PDF with one form widget of each kind at the rectangles
 * of TEMPLATE, and the driving of a PdfViewer under Robolectric (background work, taps).
 */
public final class ViewerFixture {
    static final float PAGE_WIDTH = PDRectangle.A4.getWidth();

    /** Field rectangles in template units (PDF points, top-left origin), all on page 1. */
    static final float[] EMAIL = {100, 150, 400, 180}, DATE = {100, 200, 250, 230}, CHECK = {100, 250, 130, 280},
            RADIO_A = {100, 300, 130, 330}, RADIO_B = {150, 300, 180, 330}, COLOUR = {100, 350, 300, 380},
            BUTTON = {100, 400, 250, 430}, SIGNATURE = {100, 500, 300, 580}, IMAGE = {320, 500, 500, 580},
            URI_LINK = {100, 440, 250, 470}, PAGE_2_LINK = {300, 440, 450, 470};
    static final String URI = "https://example.org/terms";

    static final String TEMPLATE = "{"
            + "'editTextFields':[{'id':'email','validation':'email','isRequired':true,'rectangle':" + rect(EMAIL) + "}],"
            + "'dateFields':[{'id':'date','format':'yyyy-MM-dd','rectangle':" + rect(DATE) + "}],"
            + "'checkBoxFields':[{'id':'agree','rectangle':" + rect(CHECK) + "}],"
            + "'radioButtonFields':[{'id':'size','selected':'A','radioList':[{'id':'A','rectangle':" + rect(RADIO_A) + "},"
            + "{'id':'B','rectangle':" + rect(RADIO_B) + "}]}],"
            + "'dropDownFields':[{'id':'colour','optionList':['Red','Blue'],'rectangle':" + rect(COLOUR) + "}],"
            + "'buttonFields':[{'id':'btn1','name':'Go','rectangle':" + rect(BUTTON) + "}],"
            + "'signatures':[{'id':'sig1','name':'Signer','clickToSign':true,'rectangle':" + rect(SIGNATURE) + "}],"
            + "'imageFields':[{'id':'img1','name':'Hand','rectangle':" + rect(IMAGE) + "}]}";

    private ViewerFixture() {
    }

    static Template template() {
        return new Gson().fromJson(TEMPLATE, Template.class);
    }

    private static String rect(float[] r) {
        return "{'leftTop':{'x':" + r[0] + ",'y':" + r[1] + "},'rightBottom':{'x':" + r[2] + ",'y':" + r[3] + "},'page':1}";
    }

    /**
     * Two A4 pages with a title line each; page 1 carries a URI link, a link to page 2 and, as the
     * stand-in server's fill answer makes them, the form widgets of TEMPLATE.
     */
    static byte[] formPdf() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (int p = 1; p <= 2; p++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 28);
                    cs.newLineAtOffset(100, 760);
                    cs.showText("Page " + p);
                    cs.endText();
                }
            }
            PDActionURI uri = new PDActionURI();
            uri.setURI(URI);
            PDPageFitDestination page2 = new PDPageFitDestination();
            page2.setPage(doc.getPage(1));
            PDActionGoTo goTo = new PDActionGoTo();
            goTo.setDestination(page2);
            for (PDAction action : Arrays.asList(uri, goTo)) {
                float[] r = action == uri ? URI_LINK : PAGE_2_LINK;
                PDAnnotationLink link = new PDAnnotationLink();
                link.setRectangle(new PDRectangle(r[0], PDRectangle.A4.getHeight() - r[3], r[2] - r[0], r[3] - r[1]));
                link.setAction(action);
                doc.getPage(0).getAnnotations().add(link);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return Pdfs.fillable(out.toByteArray(), JsonParser.parseString(TEMPLATE).getAsJsonObject());
        }
    }

    /** Runs the PDF core's queue, the background tasks and the main looper until done holds. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        do {
            drainCore();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Lets queued work finish: a few rounds of the core's queue, background threads and looper. */
    static void settle() {
        for (int i = 0; i < 5; i++)
            await(() -> true);
    }

    private static void drainCore() {
        CountDownLatch latch = new CountDownLatch(1);
        CancellableAsyncTask.MUPDF_EXECUTOR.execute(latch::countDown);
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the shown page view holds its rendered bitmap, with dark pixels (the page's title). */
    static boolean shown(PdfViewer viewer) {
        View page = viewer.getDisplayedView();
        if (page == null)
            return false;
        for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
            View child = ((ViewGroup) page).getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
                for (int x = 0; bm != null && x < bm.getWidth(); x += 2)
                    for (int y = 0; y < bm.getHeight() / 4; y += 2)
                        if (Color.red(bm.getPixel(x, y)) < 100)
                            return true;
            }
        }
        return false;
    }

    /** A finger tap at a point of page 1 given in template units. */
    static void tap(PdfViewer viewer, float x, float y) {
        View page = viewer.getDisplayedView();
        float scale = page.getWidth() / PAGE_WIDTH;
        touch(viewer, page.getLeft() + x * scale, page.getTop() + y * scale);
    }

    static void tapCentre(PdfViewer viewer, float[] r) {
        tap(viewer, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    /** A tap at a point of the viewer, in its own pixels. */
    public static void touch(View viewer, float x, float y) {
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Starts the stand-in server on a free loopback port, points the client at it and logs alice in.
     */
    public static SignServer startServer(Activity activity) throws Exception {
        SignServer server = SignServer.start(SignServer.DEFAULT_SEED);
        EndpointManager.setServerUrl(server.baseUrl());
        ViewerFixture.<UserModel>call(l -> Authentication.login("alice", "alice-pw", l, activity));
        return server;
    }

    /** Makes the call and runs the viewer's work until its one callback; its value, or its error thrown. */
    static <T> T call(Consumer<CalratecServiceListener<T>> call) throws Exception {
        List<Object> outcome = new ArrayList<>();
        call.accept(new CalratecServiceListener<T>() {
            @Override
            public void onSuccess(T data) {
                outcome.add(data == null ? "null" : data);
            }

            @Override
            public void onFailure(Exception e) {
                outcome.add(e);
            }
        });
        await(() -> !outcome.isEmpty());
        settle();
        if (outcome.get(0) instanceof Exception)
            throw (Exception) outcome.get(0);
        @SuppressWarnings("unchecked") T value = "null".equals(outcome.get(0)) ? null : (T) outcome.get(0);
        return value;
    }

    /** The dialog that the last tap opens, once it shows. */
    static AlertDialog dialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A stylus stroke through the x, y pairs, in the view's own pixels. */
    static void stroke(View view, float... xy) {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length / 2; i++) {
            MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
            pc.x = xy[2 * i];
            pc.y = xy[2 * i + 1];
            pc.pressure = 0.5f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length / 2 - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 1, new MotionEvent.PointerProperties[]{pp},
                    new MotionEvent.PointerCoords[]{pc}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0));
        }
    }

    /** A two-finger pinch about the viewer's centre, the fingers' distance growing from 100 to 300 px. */
    static void pinch(View viewer) {
        float cx = viewer.getWidth() / 2f, cy = viewer.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        for (int i = 0; i <= 6; i++) {
            float half = 50 + 100 * Math.min(i, 5) / 5f;
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pc[0].x = cx - half;
            pc[1].x = cx + half;
            pc[0].y = pc[1].y = cy;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == 6 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, i == 0 ? 1 : 2, pp, pc, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, cx - 150, cy, 0));
        settle();
    }

    /** One finger dragged by dy pixels from the viewer's centre. */
    static void drag(View viewer, float dy) {
        float x = viewer.getWidth() / 2f, y = viewer.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        // held still before lifting: no fling
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 1900, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    /** A call with no value. */
    static void run(Consumer<CalratecServiceListener<Void>> call) throws Exception {
        call(call);
    }

    /** An activity, with the session store the app's login sets up. */
    static Activity activity() {
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        Authentication.setSharedPreferences(activity);
        return activity;
    }
}
