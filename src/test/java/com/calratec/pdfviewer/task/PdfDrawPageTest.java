/*
 * Checks page drawing in two ways. The first test builds a one-page A4 PDF with a line of bold
 * text. It runs drawPage into a half-scale bitmap, then counts dark pixels where the text falls
 * and white pixels below it. The second test gives PdfPageAdapter a core whose getPageSize returns
 * half the real size. It then runs the main looper until the page view's first child is an
 * ImageView.
 */
package com.calratec.pdfviewer.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calratec.pdfviewer.core.PDFCore;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.view.PdfPageAdapter;
import com.calratec.signing.model.PdfDataModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** Renders a page the way the viewer's draw task does: a PdfCancellableTaskDefinition calling drawPage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfDrawPageTest {

    @Test
    public void drawPageShowsTheTextOnWhite() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 36);
                cs.newLineAtOffset(100, 700);
                cs.showText("HHHHHH");
                cs.endText();
            }
            doc.save(out);
        }
        // The core reads the PDF from the bytes just saved, with no file involved.
        final PDFCore core = new PDFCore(null, out.toByteArray(), "pdf");
        // A4 at 0.5 px per point: the text spans x 50 to about 128 px and y 58 to 71 px.
        final Bitmap bm = Bitmap.createBitmap(298, 421, Bitmap.Config.ARGB_8888);
        // The task is not handed to an executor: its doInBackground() is called right on the test
        // thread, and the pixel checks read the bitmap as soon as that returns.
        new PdfCancellableTaskDefinition<Void, Void>(core) {
            @Override
            public Void doInBackground(PDFCore.Cookie cookie, Void... params) {
                core.drawPage(bm, 0, 298, 421, 0, 0, 298, 421, cookie);
                return null;
            }
        }.doInBackground();

        // The window x 50 to 127, y 60 to 69 holds 780 pixels inside the text band; more than 150
        // with red under 128 means glyph strokes were drawn, not a blank page.
        int dark = 0;
        for (int x = 50; x < 128; x++)
            for (int y = 60; y < 70; y++)
                if (Color.red(bm.getPixel(x, y)) < 128) dark++;
        assertTrue("dark pixels in the text: " + dark, dark > 150);
        // Every 7th pixel from y 100 down must be exactly opaque white (0xFFFFFFFF); a fresh
        // ARGB_8888 bitmap starts transparent (0), so this fails unless the page background is
        // painted.
        for (int x = 0; x < 298; x += 7)
            for (int y = 100; y < 421; y += 7)
                assertEquals(Color.WHITE, bm.getPixel(x, y));
        core.onDestroy();
    }

    /** A core that reports the page narrower than its real width still gets it sized and drawn, after a short wait. */
    @Test
    public void pageIsSizedWhenTheCoreReportsItNarrow() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(out);
        }
        PDFCore core = new PDFCore(null, out.toByteArray(), "pdf") {
            @Override
            public PointF getPageSize(int page) {
                PointF size = super.getPageSize(page);
                // Both dimensions are halved, so an A4 page reports about 298 by 421 points.
                return new PointF(size.x / 2, size.y / 2);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PdfPageAdapter adapter = new PdfPageAdapter(activity, core, new AuditTrail("u", "d", "o", activity));
        adapter.setTemplate(null);
        adapter.setPdfData(new PdfDataModel());
        FrameLayout parent = new FrameLayout(activity);
        // The parent gets a 300 by 420 size before getView sees it.
        parent.layout(0, 0, 300, 420);
        ViewGroup page = (ViewGroup) adapter.getView(0, null, parent);
        // Polls for up to 10 seconds, idling the main looper and sleeping 20 ms each round so
        // background work can post its result; it stops as soon as child 0 is an ImageView.
        long end = System.currentTimeMillis() + 10000;
        while (!(page.getChildAt(0) instanceof ImageView) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("page set up", page.getChildAt(0) instanceof ImageView);
        core.onDestroy();
    }
}
