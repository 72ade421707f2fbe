/*
 * Drives PdfSignatureLocationDetector over a three-page PDF whose keywords sit at known points.
 * The tests check pages, positions, rectangle sizes, margins and the first-only flag of
 * getSignatures and getTags. They also check that bytes that are no PDF throw.
 */
package com.calratec.pdfviewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calratec.signing.model.PdfRectangleModel;
import com.calratec.signing.model.PdfSignatureFieldModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

public class PdfSignatureLocationDetectorTest {

    /**
     * A4 height, about 841.89 pt, flips a bottom-up baseline into the top-left coordinates the
     * detector reports.
     */
    private static final float PAGE_HEIGHT = PDRectangle.A4.getHeight();

    /** Three A4 pages: $SIGNATURE$ at (100, 700) on page 1 and (250, 150) on page 3, $EDITTEXT$ at (300, 500) on page 2. */
    private static byte[] pdf() throws Exception {
        String[][] pages = {{"Sign here: ", "$SIGNATURE$"}, {"Name: ", "$EDITTEXT$"}, {"Signed by: ", "$SIGNATURE$"}};
        float[][] at = {{100, 700}, {300, 500}, {250, 150}};
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(font, 12);
                    // The line starts left of the target by the prefix's width (glyph units / 1000
                    // × 12 pt), so the keyword itself begins exactly at the x in at.
                    cs.newLineAtOffset(at[i][0] - font.getStringWidth(pages[i][0]) * 12 / 1000, at[i][1]);
                    cs.showText(pages[i][0] + pages[i][1]);
                    cs.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** The keyword's top-left in top-left PDF points: x at the word, y just above the baseline. */
    private static void assertAt(float x, float baseline, float actualX, float actualY) {
        assertEquals(x, actualX, 0.5f);
        // For a baseline of 700 the top is 141.89, so y must fall strictly between 129.89 and
        // 141.89, one 12 pt line above it.
        float top = PAGE_HEIGHT - baseline;
        assertTrue("y " + actualY + " above baseline " + top, actualY < top && actualY > top - 12);
    }

    @Test
    public void signaturesAreFoundOnTheirPages() throws Exception {
        // The detector searches only for $SIGNATURE$, so the $EDITTEXT$ on page 2 is not matched.
        // The asserts below show the last two arguments act as the rectangle's width (120) and
        // height (40).
        PdfSignatureLocationDetector detector = new PdfSignatureLocationDetector(Arrays.asList("$SIGNATURE$"), 0, 0, 120, 40);

        List<PdfSignatureFieldModel> all = detector.getSignatures(pdf(), false);
        assertEquals(2, all.size());
        PdfRectangleModel first = all.get(0).getRectangle();
        assertEquals(1, first.getPage());
        assertAt(100, 700, first.getLeftTop().getX(), first.getLeftTop().getY());
        assertEquals(first.getLeftTop().getX() + 120, first.getRightBottom().getX(), 0.01f);
        assertEquals(first.getLeftTop().getY() + 40, first.getRightBottom().getY(), 0.01f);
        PdfRectangleModel third = all.get(1).getRectangle();
        assertEquals(3, third.getPage());
        assertAt(250, 150, third.getLeftTop().getX(), third.getLeftTop().getY());
        // The second match is expected to carry the id "imza2".
        assertEquals("imza2", all.get(1).getId());

        // With the flag true only the page 1 match is returned, not the one on page 3.
        List<PdfSignatureFieldModel> once = detector.getSignatures(pdf(), true);
        assertEquals(1, once.size());
        assertEquals(1, once.get(0).getRectangle().getPage());
    }

    @Test
    public void tagsAreFoundWithMargins() throws Exception {
        // The asserts expect x moved right by 5 and y moved up by 10. Page 2's tag lands at x 305
        // and y just above 841.89 − 510 = 331.89.
        PdfSignatureLocationDetector detector = new PdfSignatureLocationDetector(Arrays.asList("$SIGNATURE$", "$EDITTEXT$"), 5, -10, 0, 0);

        List<PdfTagModel> all = detector.getTags(pdf(), false);
        assertEquals(3, all.size());
        assertEquals(2, all.get(1).getPage());
        assertAt(300 + 5, 500 + 10, all.get(1).getX(), all.get(1).getY());
        assertEquals(3, all.get(2).getPage());

        // With the flag true each keyword is kept once at its first page: $SIGNATURE$ on page 1,
        // $EDITTEXT$ on page 2.
        List<PdfTagModel> once = detector.getTags(pdf(), true);
        assertEquals(2, once.size());
        assertEquals(1, once.get(0).getPage());
        assertEquals(2, once.get(1).getPage());
    }

    @Test
    public void aFileThatIsNoPdfFailsAtOpen() {
        PdfSignatureLocationDetector detector = new PdfSignatureLocationDetector(Arrays.asList("$SIGNATURE$"), 0, 0, 120, 40);
        // Plain text bytes, which must fail when opened as a PDF.
        assertThrows(Exception.class, () -> detector.getSignatures("not a pdf".getBytes(), false));
    }
}
