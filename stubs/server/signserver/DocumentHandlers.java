// Stand-in for the signing server's document endpoints (owner side): create, copy from a
// template, upload and fetch the PDF, update, decline, delete, lists and counts, history and
// attachments, answered from the Store.
package signserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Reply;

final class DocumentHandlers {

    private final Store store;

    DocumentHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.secured("POST", "/doc/create", this::create);
        r.secured("POST", "/doc/{templateId}/copyFromTemplate", this::copyFromTemplate);
        r.secured("POST", "/doc/{docId}/pdf", this::uploadPdf);
        r.secured("GET", "/doc/{docId}", c -> Reply.json(show(document(c), c.user)));
        r.secured("GET", "/doc/{docId}/pdf", this::pdf);
        r.secured("POST", "/doc/{docId}/update", this::update);
        r.secured("DELETE", "/doc/{docId}", this::delete);
        r.secured("POST", "/doc/{docId}/decline", this::decline);
        r.secured("POST", "/doc", this::list);
        r.secured("GET", "/doc/list-document-counts", this::counts);
        r.secured("GET", "/doc/registrations", this::toBeSigned);
        r.secured("GET", "/doc/{docId}/history-log", c -> Reply.json(history(List.of(document(c)), null)));
        r.secured("POST", "/doc/history-log", c -> Reply.json(history(store.visibleDocuments(c.user), c.json())));
        r.secured("POST", "/doc/{docId}/attach-file-to-pdf", this::attach);
        r.secured("GET", "/signing/document/{docId}/onlyFillPdf", this::filledPdf);
    }

    Store.Document document(Call c) {
        Store.Document d = store.documents.get(c.param("docId"));
        if (d == null) throw new Failure(404, "no document " + c.param("docId"));
        return d;
    }

    /** Stores a CreateDocumentModel; the reply is the new id as plain text. */
    private Reply create(Call c) {
        JsonObject body = c.json();
        if (Store.str(body, "name") == null) throw new Failure(400, "name is required");
        Store.Document d = newDocument(c.user, body);
        store.log(d, c.user.username, "CREATE", Store.str(body, "name"));
        return Reply.text(d.id);
    }

    /** A new document with the template's PDF and fields, the caller as its recipient. */
    private Reply copyFromTemplate(Call c) {
        Store.Template t = store.templates.get(c.param("templateId"));
        if (t == null) throw new Failure(404, "no template " + c.param("templateId"));
        JsonObject meta = new JsonObject();
        meta.addProperty("name", t.name);
        meta.addProperty("status", "READY");
        JsonObject recipient = new JsonObject();
        recipient.addProperty("email", c.user.email);
        recipient.addProperty("name", c.user.username);
        recipient.addProperty("recipientType", "SIGNER");
        recipient.addProperty("orderNum", 1);
        JsonArray recipients = new JsonArray();
        recipients.add(recipient);
        meta.add("recipients", recipients);
        meta.add("pdfTemplate", t.fields.deepCopy());
        Store.Document d = newDocument(c.user, meta);
        d.templateId = t.id;
        d.pdf = t.pdf;
        store.log(d, c.user.username, "COPY_FROM_TEMPLATE", t.id);
        return Reply.text(d.id);
    }

    private Store.Document newDocument(Store.User user, JsonObject meta) {
        Store.Document d = new Store.Document();
        d.id = store.newId("doc", store.documents);
        d.createdBy = user.username;
        d.createdAt = new Date();
        d.meta = meta;
        if (Store.str(meta, "status") == null) meta.addProperty("status", "DRAFT");
        meta.add("pdfTemplate", Store.normalise(meta.get("pdfTemplate")));
        store.documents.put(d.id, d);
        return d;
    }

    /** Sets the document's PDF from raw bytes or from the first part of a multipart body. */
    private Reply uploadPdf(Call c) {
        Store.Document d = document(c);
        byte[] pdf = c.isMultipart() ? c.parts().get(0).content : c.body;
        int pages = Pdfs.pageCount(pdf);
        d.pdf = pdf;
        store.log(d, c.user.username, "UPLOAD_PDF", pages + " pages");
        return Reply.message("OK");
    }

    private Reply pdf(Call c) {
        Store.Document d = document(c);
        if (d.pdf == null) throw new Failure(404, "document " + d.id + " has no PDF yet");
        return Reply.bytes(d.pdf, "application/pdf");
    }

    /** The document's PDF with its stored pdfTemplateData filled in at its fields. */
    private Reply filledPdf(Call c) throws Exception {
        Store.Document d = document(c);
        if (d.pdf == null) throw new Failure(404, "document " + d.id + " has no PDF yet");
        JsonElement data = d.meta.get("pdfTemplateData");
        return Reply.bytes(Pdfs.fill(Pdfs.fillable(d.pdf, d.template()), d.template(), data instanceof JsonObject ? (JsonObject) data : null), "application/pdf");
    }

    /** Replaces the metadata fields present in the CreateDocumentModel, the template included. */
    private Reply update(Call c) {
        Store.Document d = document(c);
        JsonObject body = c.json();
        synchronized (d) {
            for (Map.Entry<String, JsonElement> e : body.entrySet()) d.meta.add(e.getKey(), e.getValue());
            d.meta.add("pdfTemplate", Store.normalise(d.meta.get("pdfTemplate")));
        }
        store.log(d, c.user.username, "UPDATE", String.join(",", body.keySet()));
        return Reply.message("OK");
    }

    private Reply delete(Call c) {
        Store.Document d = document(c);
        if (!store.visible(d, c.user)) throw new Failure(403, c.user.username + " may not delete " + d.id);
        store.documents.remove(d.id);
        return Reply.empty();
    }

    private Reply decline(Call c) {
        Store.Document d = document(c);
        if (!store.visible(d, c.user)) throw new Failure(403, c.user.username + " is not a recipient of " + d.id);
        d.meta.addProperty("status", "DECLINED");
        store.log(d, c.user.username, "DECLINE", Store.str(c.json(), "message"));
        return Reply.message("OK");
    }

    /** The caller's documents as MassDocumentModels, newest first, with optional query and paging. */
    private Reply list(Call c) {
        JsonObject q = c.json();
        String query = Store.str(q, "query");
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Document d : store.visibleDocuments(c.user)) {
            String name = String.valueOf(Store.str(d.meta, "name"));
            if (query != null && !name.toLowerCase().contains(query.toLowerCase())) continue;
            Store.User owner = store.users.get(d.createdBy);
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("docName", name);
            o.addProperty("ownerName", owner == null ? d.createdBy : owner.firstName + " " + owner.lastName);
            o.addProperty("ownerUserName", d.createdBy);
            o.add("expiredDate", d.meta.get("expireDate"));
            o.addProperty("docStatus", status(d));
            o.addProperty("signerStatus", d.signedBy.contains(c.user.username) ? "SIGNED" : store.isRecipient(d, c.user) ? "WAITING" : "OWNER");
            o.addProperty("createDate", Store.format(d.createdAt));
            o.addProperty("numberOfSigned", d.signedBy.size());
            o.addProperty("numberOfRecipients", d.meta.get("recipients") instanceof JsonArray ? d.meta.getAsJsonArray("recipients").size() : 0);
            o.addProperty("docContent", Store.str(d.meta, "description"));
            rows.add(o);
        }
        int min = q.has("minListItem") ? q.get("minListItem").getAsInt() : 0;
        int max = q.has("maxListItem") && q.get("maxListItem").getAsInt() > 0 ? Math.min(q.get("maxListItem").getAsInt(), rows.size()) : rows.size();
        JsonArray documents = new JsonArray();
        for (int i = Math.max(0, min); i < max; i++) documents.add(rows.get(i));
        JsonObject out = new JsonObject();
        out.add("documents", documents);
        out.addProperty("end", rows.size());
        return Reply.json(out);
    }

    private Reply counts(Call c) {
        int all = 0, signed = 0, ready = 0, declined = 0, expired = 0;
        for (Store.Document d : store.visibleDocuments(c.user)) {
            all++;
            switch (status(d)) {
                case "SIGNED": signed++; break;
                case "READY": ready++; break;
                case "DECLINED": declined++; break;
                case "EXPIRED": expired++; break;
                default: break;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("all", all);
        o.addProperty("signed", signed);
        o.addProperty("ready", ready);
        o.addProperty("declined", declined);
        o.addProperty("expired", expired);
        return Reply.json(o);
    }

    /** Documents whose recipient the caller is and has not signed yet, still open for signing. */
    private Reply toBeSigned(Call c) {
        JsonArray out = new JsonArray();
        for (Store.Document d : store.visibleDocuments(c.user)) {
            if (!store.isRecipient(d, c.user) || d.signedBy.contains(c.user.username) || !"READY".equals(status(d)) || d.pdf == null) continue;
            Store.User owner = store.users.get(d.createdBy);
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("name", Store.str(d.meta, "name"));
            o.addProperty("email", owner == null ? null : owner.email);
            o.addProperty("createdAt", Store.format(d.createdAt));
            JsonObject template = new JsonObject();
            template.addProperty("id", d.templateId);
            template.add("template", d.template());
            o.add("pdfTemplate", template);
            out.add(o);
        }
        return Reply.json(out);
    }

    /** Stored events, optionally between startDate and endDate (UTC strings or epoch millis). */
    private static JsonArray history(List<Store.Document> docs, JsonObject q) {
        Date from = date(q, "startDate"), to = date(q, "endDate");
        JsonArray out = new JsonArray();
        for (Store.Document d : docs) {
            for (JsonObject e : d.history) {
                Date at = Store.parse(Store.str(e, "date"));
                if ((from == null || !at.before(from)) && (to == null || !at.after(to))) out.add(e);
            }
        }
        return out;
    }

    private Reply attach(Call c) throws Exception {
        Store.Document d = document(c);
        if (d.pdf == null) throw new Failure(404, "document " + d.id + " has no PDF yet");
        synchronized (d) {
            List<Store.Attachment> files = TemplateHandlers.attachments(c, d.attachments.size());
            d.pdf = Pdfs.attach(d.pdf, files);
            d.attachments.addAll(files);
            store.log(d, c.user.username, "ATTACH", files.size() + " files");
            return TemplateHandlers.attached(files);
        }
    }

    /** DocumentShowPdfModel of the document as the user sees it. */
    JsonObject show(Store.Document d, Store.User user) {
        JsonObject o = d.meta.deepCopy();
        o.addProperty("id", d.id);
        o.addProperty("createdAt", Store.format(d.createdAt));
        o.addProperty("createdBy", d.createdBy);
        o.addProperty("status", status(d));
        o.addProperty("numberOfPages", d.pdf == null ? 0 : Pdfs.pageCount(d.pdf));
        o.addProperty("orgId", Store.str(store.organisation, "orgId"));
        o.addProperty("currentUser", user.username);
        if (d.pdf != null) o.addProperty("pdfId", d.id + "-pdf");
        JsonArray attachments = new JsonArray();
        for (Store.Attachment a : d.attachments) attachments.add(a.id);
        o.add("attachments", attachments);
        return o;
    }

    /** The stored status, or EXPIRED once expireDate has passed on an unsigned document. */
    static String status(Store.Document d) {
        String status = String.valueOf(d.status());
        String expire = Store.str(d.meta, "expireDate");
        if (expire != null && !"SIGNED".equals(status) && Store.parse(expire).before(new Date())) return "EXPIRED";
        return status;
    }

    private static Date date(JsonObject q, String key) {
        JsonElement e = q == null ? null : q.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.getAsJsonPrimitive().isNumber() ? new Date(e.getAsLong()) : Store.parse(e.getAsString());
    }
}
