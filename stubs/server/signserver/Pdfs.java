// Stand-in for the signing server's PDF engine: the PDF work of the stand-in signing server, done
// with Apache PDFBox. Rectangles are the client's: PDF points, origin top-left, y down, 1-based page.
package signserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class Pdfs {

    static final String SIGNATURE_TAG = "$SIGNATURE$";
    static final String EDITTEXT_TAG = "$EDITTEXT$";
    private static final PDType1Font FONT = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private static final float FONT_SIZE = 12, LEFT = 50, TOP = 70;

    private Pdfs() {
    }

    /** A PDF made from lines of text per page, and the fields found at its tags. */
    public static final class Made {
        public byte[] pdf;
        public final JsonArray signatures = new JsonArray();
        public final JsonArray editTextFields = new JsonArray();
    }

    /**
     * Writes each page's lines top-down on A4 pages. Each $SIGNATURE$ in a line gives a signature
     * field (180 x 60 pt from the tag), each $EDITTEXT$ an edit-text field (200 pt wide), owned by owner.
     */
    public static Made make(List<List<String>> pages, String owner) throws IOException {
        Made made = new Made();
        try (PDDocument doc = new PDDocument()) {
            for (int p = 0; p < pages.size(); p++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                float height = page.getMediaBox().getHeight();
                float y = TOP;
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    for (String line : pages.get(p)) {
                        text(cs, LEFT, height - y, FONT_SIZE, line);
                        boolean signatureLine = false;
                        for (int at = line.indexOf('$'); at >= 0; at = line.indexOf('$', at + 1)) {
                            float x = LEFT + FONT.getStringWidth(clean(line.substring(0, at))) / 1000 * FONT_SIZE;
                            if (line.startsWith(SIGNATURE_TAG, at)) {
                                JsonObject f = field("sig" + (made.signatures.size() + 1), rect(x, y - FONT_SIZE, x + 180, y + 48, p + 1), owner);
                                f.addProperty("name", "Signature " + (made.signatures.size() + 1));
                                f.addProperty("isRequired", true);
                                f.addProperty("clickToSign", false);
                                f.addProperty("drawToSign", false);
                                f.addProperty("isMetaDataEnabled", false);
                                made.signatures.add(f);
                                signatureLine = true;
                            } else if (line.startsWith(EDITTEXT_TAG, at)) {
                                JsonObject f = field("text" + (made.editTextFields.size() + 1), rect(x, y - FONT_SIZE, x + 200, y + 4, p + 1), owner);
                                f.addProperty("isRequired", false);
                                f.addProperty("defaultText", "");
                                f.addProperty("font", "Helvetica");
                                f.addProperty("fontSize", FONT_SIZE);
                                f.addProperty("isMultiline", false);
                                made.editTextFields.add(f);
                            }
                        }
                        y += signatureLine ? 72 : 24;
                    }
                }
            }
            made.pdf = save(doc);
        }
        return made;
    }

    /** The number of pages; a 400 failure when the bytes are no PDF. */
    public static int pageCount(byte[] pdf) {
        try (PDDocument doc = load(pdf)) {
            return doc.getNumberOfPages();
        } catch (IOException e) {
            throw new Router.Failure(400, "not a PDF: " + e.getMessage());
        }
    }

    /**
     * Fills the values of a PdfDataModel (edit texts, drop-downs, dates, check boxes, radio
     * buttons, images) into the rectangles of the template's fields with the same ids.
     */
    public static byte[] fill(byte[] pdf, JsonObject template, JsonObject data) throws IOException {
        try (PDDocument doc = load(pdf)) {
            if (data != null && template != null) {
                Map<String, JsonObject> fields = new HashMap<>();
                for (String list : Store.FIELD_LISTS) {
                    if (!(template.get(list) instanceof JsonArray)) continue;
                    for (JsonElement f : template.getAsJsonArray(list)) {
                        JsonObject field = f.getAsJsonObject();
                        fields.put(list + "/" + Store.str(field, "id"), field);
                        if (field.get("radioList") instanceof JsonArray) {
                            for (JsonElement o : field.getAsJsonArray("radioList")) {
                                fields.put("radio/" + Store.str(field, "id") + "/" + Store.str(o.getAsJsonObject(), "id"), o.getAsJsonObject());
                            }
                        }
                    }
                }
                for (JsonObject v : values(data, "editTextFields")) put(doc, fields.get("editTextFields/" + Store.str(v, "id")), Store.str(v, "value"));
                for (JsonObject v : values(data, "dropDownFields")) put(doc, fields.get("dropDownFields/" + Store.str(v, "id")), Store.str(v, "value"));
                for (JsonObject v : values(data, "dateFields")) {
                    JsonObject field = fields.get("dateFields/" + Store.str(v, "id"));
                    if (field == null || v.get("value") == null || v.get("value").isJsonNull()) continue;
                    String format = Store.str(field, "format");
                    SimpleDateFormat f = new SimpleDateFormat(format == null ? "yyyy-MM-dd" : format);
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    put(doc, field, f.format(new Date(v.get("value").getAsLong())));
                }
                for (JsonObject v : values(data, "checkBoxFields")) {
                    if (v.has("selected") && v.get("selected").getAsBoolean()) put(doc, fields.get("checkBoxFields/" + Store.str(v, "id")), "X");
                }
                for (JsonObject v : values(data, "radioButtonFields")) put(doc, fields.get("radio/" + Store.str(v, "id") + "/" + Store.str(v, "value")), "X");
                for (JsonObject v : values(data, "imageFields")) {
                    JsonObject field = fields.get("imageFields/" + Store.str(v, "id"));
                    String image = Store.str(v, "image");
                    if (field != null && image != null) drawImage(doc, field.getAsJsonObject("rectangle"), decode(image));
                }
            }
            return save(doc);
        }
    }

    /**
     * The PDF made fillable: each edit-text, date, drop-down, check-box and radio field of the
     * template that has no form widget yet gets one named by its id at its rectangle (a radio field
     * one per option, on in the option's id; a drop-down with its options).
     */
    public static byte[] fillable(byte[] pdf, JsonObject template) throws IOException {
        if (template == null) return pdf;
        try (PDDocument doc = load(pdf)) {
            PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
            if (form == null) {
                form = new PDAcroForm(doc);
                doc.getDocumentCatalog().setAcroForm(form);
            }
            if (form.getDefaultResources() == null) {
                PDResources resources = new PDResources();
                resources.put(COSName.HELV, FONT);
                form.setDefaultResources(resources);
            }
            if (form.getDefaultAppearance().isEmpty()) form.setDefaultAppearance("/Helv 12 Tf 0 g");
            for (String list : new String[]{"editTextFields", "dateFields", "dropDownFields", "checkBoxFields", "radioButtonFields"}) {
                if (!(template.get(list) instanceof JsonArray)) continue;
                for (JsonElement e : template.getAsJsonArray(list)) {
                    JsonObject f = e.getAsJsonObject();
                    String id = Store.str(f, "id");
                    if (id == null || form.getField(id) != null) continue;
                    PDTerminalField field = list.equals("checkBoxFields") ? new PDCheckBox(form)
                            : list.equals("radioButtonFields") ? new PDRadioButton(form)
                            : list.equals("dropDownFields") ? new PDComboBox(form) : new PDTextField(form);
                    field.setPartialName(id);
                    List<PDAnnotationWidget> widgets = new ArrayList<>();
                    if (field instanceof PDRadioButton && f.get("radioList") instanceof JsonArray) {
                        for (JsonElement o : f.getAsJsonArray("radioList")) {
                            widgets.add(widget(doc, o.getAsJsonObject().getAsJsonObject("rectangle"), Store.str(o.getAsJsonObject(), "id")));
                        }
                    } else if (f.get("rectangle") instanceof JsonObject) {
                        widgets.add(widget(doc, f.getAsJsonObject("rectangle"), field instanceof PDCheckBox ? "Yes" : null));
                    }
                    if (field instanceof PDComboBox && f.get("optionList") instanceof JsonArray) {
                        List<String> options = new ArrayList<>();
                        for (JsonElement o : f.getAsJsonArray("optionList")) options.add(o.getAsString());
                        ((PDComboBox) field).setOptions(options);
                    }
                    field.setWidgets(widgets);
                    form.getFields().add(field);
                }
            }
            return save(doc);
        }
    }

    /** A widget at a field rectangle; with an on state, it gets empty on and off appearances. */
    private static PDAnnotationWidget widget(PDDocument doc, JsonObject rect, String on) throws IOException {
        PDPage page = page(doc, rect);
        float x = point(rect, "leftTop", "x"), bottom = point(rect, "rightBottom", "y");
        PDAnnotationWidget w = new PDAnnotationWidget();
        w.setRectangle(new PDRectangle(x, page.getMediaBox().getHeight() - bottom,
                point(rect, "rightBottom", "x") - x, bottom - point(rect, "leftTop", "y")));
        w.setPage(page);
        w.setPrinted(true);
        page.getAnnotations().add(w);
        if (on != null) {
            COSDictionary states = new COSDictionary();
            states.setItem(COSName.getPDFName(on), new PDAppearanceStream(doc));
            states.setItem(COSName.Off, new PDAppearanceStream(doc));
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.setNormalAppearance(new PDAppearanceEntry(states));
            w.setAppearance(appearance);
            w.setAppearanceState("Off");
        }
        return w;
    }

    /** Embeds the files in the PDF's embedded-files name tree. */
    public static byte[] attach(byte[] pdf, List<Store.Attachment> files) throws IOException {
        try (PDDocument doc = load(pdf)) {
            PDDocumentNameDictionary names = doc.getDocumentCatalog().getNames();
            if (names == null) {
                names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
                doc.getDocumentCatalog().setNames(names);
            }
            PDEmbeddedFilesNameTreeNode tree = names.getEmbeddedFiles();
            if (tree == null) tree = new PDEmbeddedFilesNameTreeNode();
            Map<String, PDComplexFileSpecification> map = new HashMap<>();
            if (tree.getNames() != null) map.putAll(tree.getNames());
            for (Store.Attachment a : files) {
                PDEmbeddedFile file = new PDEmbeddedFile(doc, new ByteArrayInputStream(a.content));
                file.setSubtype(a.contentType);
                file.setSize(a.content.length);
                PDComplexFileSpecification spec = new PDComplexFileSpecification();
                spec.setFile(a.fileName);
                spec.setEmbeddedFile(file);
                map.put(a.id + "-" + a.fileName, spec);
            }
            tree.setNames(map);
            names.setEmbeddedFiles(tree);
            return save(doc);
        }
    }

    /** Writes text at the top-left of a field rectangle. */
    public static void drawText(PDDocument doc, JsonObject rect, String value) throws IOException {
        PDPage page = page(doc, rect);
        float height = page.getMediaBox().getHeight();
        float top = point(rect, "leftTop", "y");
        float size = Math.max(6, Math.min(FONT_SIZE, point(rect, "rightBottom", "y") - top - 2));
        try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            text(cs, point(rect, "leftTop", "x") + 2, height - top - size, size, value);
        }
    }

    /** Draws an image (PNG or JPEG bytes) scaled into a field rectangle. */
    public static void drawImage(PDDocument doc, JsonObject rect, byte[] image) throws IOException {
        PDPage page = page(doc, rect);
        float height = page.getMediaBox().getHeight();
        float x = point(rect, "leftTop", "x"), top = point(rect, "leftTop", "y");
        float w = point(rect, "rightBottom", "x") - x, h = point(rect, "rightBottom", "y") - top;
        PDImageXObject img = PDImageXObject.createFromByteArray(doc, image, "image");
        try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            cs.drawImage(img, x, height - top - h, w, h);
        }
    }

    /** Base64 as the client sends it (Base64.DEFAULT, with line breaks). */
    public static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    public static PDDocument load(byte[] pdf) throws IOException {
        return Loader.loadPDF(pdf);
    }

    public static byte[] save(PDDocument doc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        return out.toByteArray();
    }

    private static void put(PDDocument doc, JsonObject field, String value) throws IOException {
        if (field != null && value != null && !value.isEmpty()) drawText(doc, field.has("rectangle") ? field.getAsJsonObject("rectangle") : field, value);
    }

    private static List<JsonObject> values(JsonObject data, String list) {
        List<JsonObject> values = new ArrayList<>();
        if (data.get(list) instanceof JsonArray) for (JsonElement e : data.getAsJsonArray(list)) values.add(e.getAsJsonObject());
        return values;
    }

    private static PDPage page(PDDocument doc, JsonObject rect) {
        int page = rect.has("page") ? rect.get("page").getAsInt() : 1;
        if (page < 1 || page > doc.getNumberOfPages()) throw new Router.Failure(400, "no page " + page);
        return doc.getPage(page - 1);
    }

    private static float point(JsonObject rect, String corner, String axis) {
        return rect.getAsJsonObject(corner).get(axis).getAsFloat();
    }

    private static void text(PDPageContentStream cs, float x, float y, float size, String text) throws IOException {
        cs.beginText();
        cs.setFont(FONT, size);
        cs.newLineAtOffset(x, y);
        cs.showText(clean(text));
        cs.endText();
    }

    /** Helvetica (WinAnsi) writes Latin-1 only; other characters become '?'. */
    private static String clean(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) b.append(c >= 32 && c < 127 || c >= 160 && c < 256 ? c : '?');
        return b.toString();
    }

    private static JsonObject rect(float x1, float y1, float x2, float y2, int page) {
        JsonObject r = new JsonObject();
        r.add("leftTop", xy(x1, y1));
        r.add("rightBottom", xy(x2, y2));
        r.addProperty("page", page);
        return r;
    }

    private static JsonObject xy(float x, float y) {
        JsonObject p = new JsonObject();
        p.addProperty("x", x);
        p.addProperty("y", y);
        return p;
    }

    private static JsonObject field(String id, JsonObject rect, String owner) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.add("rectangle", rect);
        f.addProperty("isClickable", true);
        if (owner != null) f.addProperty("owner", owner);
        return f;
    }
}
