// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
// Page units are PDF points from the top left of the (rotated) crop box, so they equal real units:
// getPageSize and getPageRealSize hold the same floats. Form values live in memory only.
package com.calratec.pdfviewer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calratec.pdfviewer.base.PdfPageSize;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquiggly;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationStrikeout;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationUnderline;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One open PDF document. Document access is serialised on this object; the page sizes, the page
 * count and javascriptSupported are cached or constant and never wait.
 */
public class PDFCore {

    /** Per-render token: abort() skips a render not yet begun, destroy() makes it invalid. */
    public class Cookie {
        private volatile boolean aborted;
        private volatile boolean destroyed;

        public void abort() {
            aborted = true;
        }

        public void destroy() {
            destroyed = true;
        }

        public boolean isValid() {
            return !destroyed;
        }
    }

    private static final float INK_WIDTH = 10;

    private PDDocument doc;
    private final PDFRenderer renderer;
    private final PDAcroForm form;
    private final PDRectangle[] crop;
    private final int[] rotation;
    private final PdfPageSize[] sizes;
    private PDTerminalField focused;
    private int focusedPage = -1;

    /** Opens a PDF file; throws if it is unreadable or not a PDF. The context is not needed. */
    public PDFCore(Context context, String path) throws Exception {
        this(Loader.loadPDF(new File(path)));
    }

    /** Opens a PDF held in memory; throws if it is not a PDF. The context may be null; magic is only a name hint. */
    public PDFCore(Context context, byte[] buffer, String magic) throws Exception {
        this(Loader.loadPDF(buffer));
    }

    private PDFCore(PDDocument doc) {
        this.doc = doc;
        renderer = new PDFRenderer(doc);
        form = doc.getDocumentCatalog().getAcroForm();
        int count = doc.getNumberOfPages();
        crop = new PDRectangle[count];
        rotation = new int[count];
        sizes = new PdfPageSize[count];
        for (int i = 0; i < count; i++) {
            PDPage page = doc.getPage(i);
            crop[i] = page.getCropBox();
            rotation[i] = (page.getRotation() % 360 + 360) % 360;
            boolean turned = rotation[i] == 90 || rotation[i] == 270;
            sizes[i] = new PdfPageSize(turned ? crop[i].getHeight() : crop[i].getWidth(),
                    turned ? crop[i].getWidth() : crop[i].getHeight());
        }
    }

    public int countPages() {
        return sizes.length;
    }

    public PointF getPageSize(int page) {
        return new PointF(sizes[page].getWidth(), sizes[page].getHeight());
    }

    public PdfPageSize getPageRealSize(int page) {
        return sizes[page];
    }

    /**
     * Renders the page scaled to pageW x pageH pixels and copies its patch at (patchX, patchY) into
     * bm at (0, 0), on white. Does nothing once the cookie is aborted or destroyed; never throws.
     */
    public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY,
                                      int patchW, int patchH, Cookie cookie) {
        int w = Math.min(patchW, bm.getWidth());
        int h = Math.min(patchH, bm.getHeight());
        if (doc == null || cookie.aborted || !cookie.isValid() || w <= 0 || h <= 0)
            return;
        try {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            // The renderer clears with the background colour, which is black unless set.
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, w, h);
            g.translate(-patchX, -patchY);
            renderer.renderPageToGraphics(page, g, pageW / sizes[page].getWidth(), pageH / sizes[page].getHeight());
            g.dispose();
            if (!cookie.aborted)
                bm.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        } catch (IOException | RuntimeException e) {
            // the bitmap keeps what it had: a page that cannot be rendered stays blank
        }
    }

    public void updatePage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY,
                           int patchW, int patchH, Cookie cookie) {
        drawPage(bm, page, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
    }

    public synchronized RectF[] getWidgetAreas(int page) {
        List<RectF> areas = new ArrayList<>();
        for (PDAnnotation a : annotations(page))
            if (a instanceof PDAnnotationWidget)
                areas.add(toPage(page, a.getRectangle()));
        return areas.toArray(new RectF[0]);
    }

    /** Every annotation of the page but widgets, links and popups. */
    public synchronized Annotation[] getAnnotations(int page) {
        List<Annotation> out = new ArrayList<>();
        for (PDAnnotation a : markups(page)) {
            Annotation.Type type;
            try {
                type = Annotation.Type.valueOf(a.getSubtype().toUpperCase(Locale.ROOT));
            } catch (RuntimeException e) {
                type = Annotation.Type.UNKNOWN;
            }
            out.add(new Annotation(toPage(page, a.getRectangle()), type));
        }
        return out.toArray(new Annotation[0]);
    }

    /**
     * Taps the form widget at (x, y): a check box toggles, a radio button selects its option, a
     * text or choice widget takes the focus and answers its value or options. Never null.
     */
    public synchronized PassClickResult passClickEvent(int page, float x, float y) {
        focused = null;
        if (form == null)
            return new PassClickResult(false);
        try {
            for (PDAnnotation a : annotations(page)) {
                if (!(a instanceof PDAnnotationWidget) || !toPage(page, a.getRectangle()).contains(x, y))
                    continue;
                for (PDField f : form.getFieldTree())
                    if (f instanceof PDTerminalField)
                        for (PDAnnotationWidget w : ((PDTerminalField) f).getWidgets())
                            if (w.getCOSObject() == a.getCOSObject())
                                return click((PDTerminalField) f, w, page);
            }
        } catch (IOException | RuntimeException e) {
            // a widget whose value cannot be set counts as a miss
        }
        return new PassClickResult(false);
    }

    private PassClickResult click(PDTerminalField field, PDAnnotationWidget widget, int page) throws IOException {
        if (field instanceof PDCheckBox) {
            PDCheckBox box = (PDCheckBox) field;
            if (box.isChecked())
                box.unCheck();
            else
                box.check();
            return new PassClickResult(true);
        }
        if (field instanceof PDRadioButton) {
            String on = null;
            PDAppearanceEntry normal = widget.getAppearance() == null ? null : widget.getAppearance().getNormalAppearance();
            if (normal != null && normal.isSubDictionary())
                for (COSName state : normal.getSubDictionary().keySet())
                    if (!COSName.Off.equals(state))
                        on = state.getName();
            boolean changed = on != null && !on.equals(field.getValueAsString());
            if (changed)
                field.setValue(on);
            return new PassClickResult(changed);
        }
        if (field instanceof PDSignatureField)
            return new PassClickResultSignature(false);
        if (field instanceof PDTextField) {
            focus(field, page);
            return new PassClickResultText(false, field.getValueAsString());
        }
        if (field instanceof PDChoice) {
            focus(field, page);
            return new PassClickResultChoice(false, ((PDChoice) field).getOptionsDisplayValues().toArray(new String[0]));
        }
        return new PassClickResult(false);
    }

    private void focus(PDTerminalField field, int page) {
        focused = field;
        focusedPage = page;
    }

    /** Sets the value of the focused text widget of the page; false if there is none or the value is refused. */
    public synchronized boolean setFocusedWidgetText(int page, String text) {
        if (!(focused instanceof PDTextField) || focusedPage != page)
            return false;
        try {
            focused.setValue(text);
            refreshAppearance(focused);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Selects selected[0], a display value as offered by passClickEvent, in the focused choice widget. */
    public synchronized void setFocusedWidgetChoiceSelected(String[] selected) {
        if (!(focused instanceof PDChoice) || selected.length == 0)
            return;
        PDChoice choice = (PDChoice) focused;
        try {
            int index = choice.getOptionsDisplayValues().indexOf(selected[0]);
            choice.setValue(index < 0 ? selected[0] : choice.getOptionsExportValues().get(index));
            refreshAppearance(choice);
        } catch (IOException | RuntimeException e) {
            // the value stays as it was
        }
    }

    private void refreshAppearance(PDField field) throws IOException {
        // With /NeedAppearances set, PDFBox leaves the appearance to the viewer, which is us.
        if (form.getNeedAppearances())
            form.refreshAppearances(Collections.singletonList(field));
    }

    /**
     * PDFBox runs no JavaScript. This still answers true, because the viewer lets no template field
     * be used without it; here it means that form widgets can be used.
     */
    public boolean javascriptSupported() {
        return true;
    }

    /** No JavaScript runs, so no alert is ever raised: returns null at once instead of blocking. */
    public PDFAlert waitForAlert() {
        return null;
    }

    public void replyToAlert(PDFAlert alert) {
    }

    public synchronized LinkInfo[] getPageLinks(int page) {
        List<LinkInfo> links = new ArrayList<>();
        for (PDAnnotation a : annotations(page)) {
            if (!(a instanceof PDAnnotationLink))
                continue;
            PDAnnotationLink link = (PDAnnotationLink) a;
            RectF rect = toPage(page, link.getRectangle());
            try {
                PDAction action = link.getAction();
                PDDestination dest = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                if (dest instanceof PDNamedDestination)
                    dest = doc.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
                if (action instanceof PDActionURI)
                    links.add(new LinkInfoExternal(rect, ((PDActionURI) action).getURI()));
                else if (action instanceof PDActionRemoteGoTo)
                    links.add(new LinkInfoRemote(rect));
                else if (dest instanceof PDPageDestination)
                    links.add(new LinkInfoInternal(rect, ((PDPageDestination) dest).retrievePageNumber()));
            } catch (IOException e) {
                // a link whose target cannot be read is left out
            }
        }
        return links.toArray(new LinkInfo[0]);
    }

    /** Lines of whitespace-separated words in reading order, with boxes in page units. */
    public synchronized TextWord[][] textLines(int page) {
        final List<TextWord[]> lines = new ArrayList<>();
        final List<TextWord> line = new ArrayList<>();
        if (doc == null)
            return new TextWord[0][];
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                private TextWord word;

                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (TextPosition p : positions) {
                        if (p.getUnicode().isBlank()) {
                            word = null;
                            continue;
                        }
                        if (word == null) {
                            word = new TextWord();
                            line.add(word);
                        }
                        float left = p.getXDirAdj();
                        float bottom = p.getYDirAdj();
                        word.w += p.getUnicode();
                        word.union(left, bottom - p.getHeightDir(), left + p.getWidthDirAdj(), bottom);
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    word = null;
                }

                @Override
                protected void writeLineSeparator() {
                    word = null;
                    if (!line.isEmpty())
                        lines.add(line.toArray(new TextWord[0]));
                    line.clear();
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(page + 1);
            stripper.setEndPage(page + 1);
            stripper.getText(doc);
        } catch (IOException e) {
            // the lines read so far are kept
        }
        if (!line.isEmpty())
            lines.add(line.toArray(new TextWord[0]));
        return lines.toArray(new TextWord[0][]);
    }

    /** The page text as simple HTML, one paragraph per line. */
    public byte[] html(int page) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (TextWord[] line : textLines(page)) {
            html.append("<p>");
            for (TextWord word : line)
                html.append(word.w.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append(' ');
            html.append("</p>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** quadPoints: four per line, (left,bottom), (right,bottom), (right,top), (left,top), in page units. */
    public synchronized void addMarkupAnnotation(int page, PointF[] quadPoints, Annotation.Type type) {
        PDAnnotationTextMarkup markup;
        switch (type) {
            case HIGHLIGHT: markup = new PDAnnotationHighlight(); break;
            case UNDERLINE: markup = new PDAnnotationUnderline(); break;
            case SQUIGGLY: markup = new PDAnnotationSquiggly(); break;
            case STRIKEOUT: markup = new PDAnnotationStrikeout(); break;
            default: return;
        }
        // PDF readers take each quad as top-left, top-right, bottom-left, bottom-right.
        PointF[] ordered = new PointF[quadPoints.length];
        for (int i = 0; i < quadPoints.length; i++)
            ordered[i] = quadPoints[i / 4 * 4 + new int[]{3, 2, 0, 1}[i % 4]];
        float[] quads = toPdf(page, ordered);
        markup.setQuadPoints(quads);
        markup.setColor(new PDColor(type == Annotation.Type.HIGHLIGHT ? new float[]{1, 1, 0} : new float[]{1, 0, 0}, PDDeviceRGB.INSTANCE));
        add(page, markup, new float[][]{quads});
    }

    /** One array of points per stroke, in page units; drawn red, 10 units wide like the view's ink. */
    public synchronized void addInkAnnotation(int page, PointF[][] arcs) {
        float[][] strokes = new float[arcs.length][];
        for (int i = 0; i < arcs.length; i++)
            strokes[i] = toPdf(page, arcs[i]);
        PDAnnotationInk ink = new PDAnnotationInk();
        ink.setInkList(strokes);
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(INK_WIDTH);
        ink.setBorderStyle(border);
        ink.setColor(new PDColor(new float[]{1, 0, 0}, PDDeviceRGB.INSTANCE));
        add(page, ink, strokes);
    }

    /** index is an index into the last getAnnotations(page) answer. */
    public synchronized void deleteAnnotation(int page, int index) {
        if (doc == null)
            return;
        try {
            PDAnnotation gone = markups(page).get(index);
            List<PDAnnotation> all = new ArrayList<>(doc.getPage(page).getAnnotations());
            all.removeIf(a -> a.getCOSObject() == gone.getCOSObject());
            doc.getPage(page).setAnnotations(all);
        } catch (IOException | RuntimeException e) {
            // nothing to delete
        }
    }

    private void add(int page, PDAnnotation annotation, float[][] points) {
        if (doc == null)
            return;
        float l = Float.MAX_VALUE, b = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE;
        for (float[] xy : points)
            for (int i = 0; i + 1 < xy.length; i += 2) {
                l = Math.min(l, xy[i]);
                r = Math.max(r, xy[i]);
                b = Math.min(b, xy[i + 1]);
                t = Math.max(t, xy[i + 1]);
            }
        annotation.setRectangle(new PDRectangle(l, b, r - l, t - b));
        try {
            annotation.constructAppearances(doc);
            List<PDAnnotation> all = new ArrayList<>(doc.getPage(page).getAnnotations());
            all.add(annotation);
            doc.getPage(page).setAnnotations(all);
        } catch (IOException | RuntimeException e) {
            // the annotation is not added
        }
    }

    /** Releases the document; later calls answer from the cache or do nothing. */
    public synchronized void onDestroy() {
        if (doc == null)
            return;
        try {
            doc.close();
        } catch (IOException e) {
            // closing is best effort
        }
        doc = null;
        focused = null;
    }

    private List<PDAnnotation> annotations(int page) {
        try {
            return doc == null ? Collections.emptyList() : doc.getPage(page).getAnnotations();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private List<PDAnnotation> markups(int page) {
        List<PDAnnotation> out = new ArrayList<>();
        for (PDAnnotation a : annotations(page))
            if (!(a instanceof PDAnnotationWidget || a instanceof PDAnnotationLink || a instanceof PDAnnotationPopup))
                out.add(a);
        return out;
    }

    /** A PDF rectangle in page units: top-left origin, turned with the page's /Rotate. */
    private RectF toPage(int page, PDRectangle r) {
        float[] a = toPage(page, r.getLowerLeftX(), r.getLowerLeftY());
        float[] b = toPage(page, r.getUpperRightX(), r.getUpperRightY());
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    private float[] toPage(int page, float x, float y) {
        PDRectangle c = crop[page];
        switch (rotation[page]) {
            case 90: return new float[]{y - c.getLowerLeftY(), x - c.getLowerLeftX()};
            case 180: return new float[]{c.getUpperRightX() - x, y - c.getLowerLeftY()};
            case 270: return new float[]{c.getUpperRightY() - y, c.getUpperRightX() - x};
            default: return new float[]{x - c.getLowerLeftX(), c.getUpperRightY() - y};
        }
    }

    /** Page-unit points back to PDF space, as x0, y0, x1, y1, ... */
    private float[] toPdf(int page, PointF[] points) {
        PDRectangle c = crop[page];
        float[] xy = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            float u = points[i].x, v = points[i].y;
            switch (rotation[page]) {
                case 90: xy[2 * i] = c.getLowerLeftX() + v; xy[2 * i + 1] = c.getLowerLeftY() + u; break;
                case 180: xy[2 * i] = c.getUpperRightX() - u; xy[2 * i + 1] = c.getLowerLeftY() + v; break;
                case 270: xy[2 * i] = c.getUpperRightX() - v; xy[2 * i + 1] = c.getUpperRightY() - u; break;
                default: xy[2 * i] = c.getLowerLeftX() + u; xy[2 * i + 1] = c.getUpperRightY() - v;
            }
        }
        return xy;
    }
}
