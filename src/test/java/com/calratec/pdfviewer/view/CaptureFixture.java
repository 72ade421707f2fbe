package com.calratec.pdfviewer.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.calratec.pdfviewer.PdfViewer;
import com.calratec.pdfviewer.ViewerFixture;
import com.calratec.server.Authentication;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.model.PdfRectangleModel;
import com.calratec.signing.model.PdfTemplateModel;
import com.google.gson.Gson;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import signserver.SignServer;

/** A PdfViewer on an A4 page with the given template, in an activity, and taps on its fields. */
class CaptureFixture {
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final PdfViewer viewer = new PdfViewer(activity);
    final PdfTemplateModel model;
    final byte[] pdf = a4Pdf();

    CaptureFixture(String templateJson) throws Exception {
        model = new Gson().fromJson("{\"id\":\"capture\",\"template\":" + templateJson.replace('\'', '"') + "}", PdfTemplateModel.class);
        Authentication.setSharedPreferences(activity);
        activity.setContentView(viewer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewer.load(pdf, model, null);
        waitFor(() -> viewer.getDisplayedView() != null && viewer.getDisplayedView().getWidth() > 0);
        idle(1000);
    }

    /** The stand-in server with its seed, the viewer pointed at it and logged in as alice. */
    SignServer startServer() throws Exception {
        return ViewerFixture.startServer(activity);
    }

    /** Makes the call with a listener that collects what it is told: values and errors. */
    static <T> List<Object> listen(Consumer<CalratecServiceListener<T>> call) {
        List<Object> outcome = new CopyOnWriteArrayList<>();
        call.accept(new CalratecServiceListener<T>() {
            @Override
            public void onSuccess(T data) {
                outcome.add(data);
            }

            @Override
            public void onFailure(Exception e) {
                outcome.add(e);
            }
        });
        return outcome;
    }

    /** A field's rectangle in template JSON: PDF points from the top left, page 1. */
    static String rect(int left, int top, int right, int bottom) {
        return "'rectangle':{'leftTop':{'x':" + left + ",'y':" + top + "},'rightBottom':{'x':" + right + ",'y':" + bottom + "},'page':1}";
    }

    /** Taps the middle of a rectangle given in PDF points, as a finger would. */
    void tap(PdfRectangleModel r) {
        View page = viewer.getDisplayedView();
        float scale = page.getWidth() / PDRectangle.A4.getWidth();
        float x = page.getLeft() + scale * (r.getLeftTop().getX() + r.getRightBottom().getX()) / 2;
        float y = page.getTop() + scale * (r.getLeftTop().getY() + r.getRightBottom().getY()) / 2;
        ViewerFixture.touch(viewer, x, y);
    }

    /** Runs the main looper, letting the given time pass. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper while background work goes on, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static byte[] a4Pdf() throws Exception {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(PDRectangle.A4));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
