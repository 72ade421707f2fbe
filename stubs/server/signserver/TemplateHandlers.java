// Stand-in for the signing server's template endpoints: listing, paging and searching templates,
// filling their PDFs and attaching files to them, answered from the Store.
package signserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Part;
import signserver.Router.Reply;

final class TemplateHandlers {

    private final Store store;

    TemplateHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.secured("GET", "/template/forsign", c -> Reply.json(page(all(), null)));
        r.secured("GET", "/template/{templateId}", c -> Reply.json(json(template(c))));
        r.secured("POST", "/template/listwithpaging", c -> Reply.json(paged(all(), c.json())));
        r.secured("POST", "/template/search", c -> Reply.json(paged(all(), c.json())));
        r.secured("POST", "/template/search-template-instance", c -> Reply.json(paged(instances(), c.json())));
        r.secured("POST", "/signing/template/{templateId}/onlyFillPdf", this::generatePdf);
        r.secured("POST", "/template/fill-pdf-with-template", this::fillWithTemplate);
        r.secured("POST", "/template/{templateId}/attach-file-to-pdf", this::attach);
    }

    Store.Template template(Call c) {
        Store.Template t = store.templates.get(c.param("templateId"));
        if (t == null) throw new Failure(404, "no template " + c.param("templateId"));
        return t;
    }

    /** PdfTemplateModel: id, name, updatedAt and the template's fields. */
    static JsonObject json(Store.Template t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("updatedAt", Store.format(t.updatedAt));
        o.add("template", t.fields.deepCopy());
        return o;
    }

    private List<JsonObject> all() {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Template t : store.templates.values()) list.add(json(t));
        return list;
    }

    /** Documents made from a template, shaped as templates. */
    private List<JsonObject> instances() {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Document d : store.documents.values()) {
            if (d.templateId == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("name", Store.str(d.meta, "name"));
            o.addProperty("updatedAt", Store.format(d.createdAt));
            o.add("template", d.template().deepCopy());
            list.add(o);
        }
        return list;
    }

    /**
     * Filters by "query" (in the name), sorts by orderByColumn (name, updatedAt or id; ASC or
     * DESC) and keeps items minListItem (inclusive) to maxListItem (exclusive; 0 for all).
     */
    private static JsonObject paged(List<JsonObject> list, JsonObject q) {
        String query = Store.str(q, "query");
        if (query != null) list.removeIf(o -> !String.valueOf(Store.str(o, "name")).toLowerCase().contains(query.toLowerCase()));
        JsonObject out = new JsonObject();
        out.add("templateList", page(list, q));
        out.addProperty("filteredListSize", list.size());
        return out;
    }

    static JsonArray page(List<JsonObject> list, JsonObject q) {
        String column = q == null || Store.str(q, "orderByColumn") == null ? "name" : Store.str(q, "orderByColumn");
        Comparator<JsonObject> order = Comparator.comparing(o -> String.valueOf(Store.str(o, column)));
        list.sort("DESC".equalsIgnoreCase(Store.str(q, "orderByType")) ? order.reversed() : order);
        int min = q != null && q.has("minListItem") ? q.get("minListItem").getAsInt() : 0;
        int max = q != null && q.has("maxListItem") && q.get("maxListItem").getAsInt() > 0 ? q.get("maxListItem").getAsInt() : list.size();
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, min); i < Math.min(max, list.size()); i++) out.add(list.get(i));
        return out;
    }

    /** The template's PDF with the posted PdfFillModel's pdfData filled in. */
    private Reply generatePdf(Call c) throws Exception {
        Store.Template t = template(c);
        return Reply.bytes(Pdfs.fill(Pdfs.fillable(t.pdf, t.fields), t.fields, c.json().getAsJsonObject("pdfData")), "application/pdf");
    }

    /** The posted base64 PDF filled with the posted pdfData at the posted template's fields. */
    private Reply fillWithTemplate(Call c) throws Exception {
        JsonObject body = c.json();
        String pdf = Store.str(body, "pdfBase64");
        if (pdf == null) throw new Failure(400, "pdfBase64 is required");
        byte[] bytes = Pdfs.decode(pdf);
        Pdfs.pageCount(bytes);
        return Reply.bytes(Pdfs.fill(bytes, body.getAsJsonObject("template"), body.getAsJsonObject("pdfData")), "application/pdf");
    }

    /** Embeds the uploaded files in the template's PDF; a new PDF gets a new updatedAt. */
    private Reply attach(Call c) throws Exception {
        Store.Template t = template(c);
        synchronized (t) {
            List<Store.Attachment> files = attachments(c, t.attachments.size());
            t.pdf = Pdfs.attach(t.pdf, files);
            t.attachments.addAll(files);
            t.updatedAt = new Date();
            return attached(files);
        }
    }

    /** The multipart parts as attachments numbered after the existing ones. */
    static List<Store.Attachment> attachments(Call c, int existing) {
        List<Store.Attachment> files = new ArrayList<>();
        for (Part p : c.parts()) {
            Store.Attachment a = new Store.Attachment();
            a.id = "att-" + (existing + files.size() + 1);
            a.fileName = p.fileName == null ? p.name : p.fileName;
            a.contentType = p.contentType == null ? "application/octet-stream" : p.contentType;
            a.content = p.content;
            files.add(a);
        }
        if (files.isEmpty()) throw new Failure(400, "no file in the request");
        return files;
    }

    /** AttachFileToPdfReturnModel of the last file attached. */
    static Reply attached(List<Store.Attachment> files) {
        Store.Attachment last = files.get(files.size() - 1);
        int dot = last.fileName.lastIndexOf('.');
        JsonObject o = new JsonObject();
        o.addProperty("attachmentId", last.id);
        o.addProperty("fileExt", dot < 0 ? "" : last.fileName.substring(dot + 1));
        return Reply.json(o);
    }
}
