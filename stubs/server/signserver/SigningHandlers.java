// Stand-in for the signing server's signing endpoints: fills the sent values into the PDF, stamps
// each signature image into its field's rectangle (PDFBox), waits for remote (hardware token)
// signatures, stores the result where the call names it and returns the signed PDF.
package signserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Reply;

final class SigningHandlers {

    private final Store store;
    private final RemoteKeyHandlers remote;

    SigningHandlers(Store store, RemoteKeyHandlers remote) {
        this.store = store;
        this.remote = remote;
    }

    void register(Router r) {
        r.secured("POST", "/signing/document/{docId}/save", this::signDocument);
        r.secured("POST", "/signing/template/{templateId}", c -> {
            Store.Template t = template(c);
            return pdf(sign(t.pdf, t.fields, c.json()));
        });
        r.secured("POST", "/signing/template/{templateId}/save", this::signTemplateAndSave);
        r.secured("POST", "/signing/signWithTemplate", this::signWithTemplate);
        r.secured("POST", "/signing/direct", this::directSign);
    }

    private Store.Template template(Call c) {
        Store.Template t = store.templates.get(c.param("templateId"));
        if (t == null) throw new Failure(404, "no template " + c.param("templateId"));
        return t;
    }

    /** The logged-in signer signs a document of which they are a recipient. */
    private Reply signDocument(Call c) throws Exception {
        Store.Document d = store.documents.get(c.param("docId"));
        if (d == null) throw new Failure(404, "no document " + c.param("docId"));
        if (!store.isRecipient(d, c.user)) throw new Failure(403, c.user.username + " is not a recipient of " + d.id);
        return pdf(signAsRecipient(d, c.user.username, c.json()));
    }

    /**
     * Signs the document for the recipient with that identity, keeps the signed PDF as the
     * document's PDF and sets it SIGNED once every signer has signed.
     */
    byte[] signAsRecipient(Store.Document d, String identity, JsonObject model) throws Exception {
        if (d.pdf == null) throw new Failure(404, "document " + d.id + " has no PDF yet");
        if (!"READY".equals(DocumentHandlers.status(d))) throw new Failure(409, "document " + d.id + " is " + DocumentHandlers.status(d));
        if (d.signedBy.contains(identity)) throw new Failure(409, identity + " has already signed " + d.id);
        byte[] signed = sign(d.pdf, d.template(), model);
        synchronized (d) {
            d.pdf = signed;
            d.meta.remove("pdfTemplateData"); // the values are in the PDF now
            d.signedBy.add(identity);
            boolean all = true;
            for (JsonObject r : recipients(d)) {
                if (!"CC".equalsIgnoreCase(Store.str(r, "recipientType"))) all &= d.signedBy.contains(identity(r));
            }
            if (all) d.meta.addProperty("status", "SIGNED");
        }
        store.log(d, identity, "SIGN", signatureIds(model));
        return signed;
    }

    /** A new document of the template, signed by the caller; its id is the model's docID when free. */
    private Reply signTemplateAndSave(Call c) throws Exception {
        Store.Template t = template(c);
        JsonObject model = c.json();
        byte[] signed = sign(t.pdf, t.fields, model);
        Store.Document d = new Store.Document();
        String docId = Store.str(model, "docID");
        d.id = docId != null && docId.matches("[A-Za-z0-9_-]+") && !store.documents.containsKey(docId) ? docId : store.newId("doc", store.documents);
        d.createdBy = c.user.username;
        d.createdAt = new Date();
        d.templateId = t.id;
        d.pdf = signed;
        String name = Store.str(model, "documentName");
        d.meta.addProperty("name", name == null ? t.name : name);
        d.meta.addProperty("status", "SIGNED");
        d.meta.addProperty("deviceId", Store.str(model, "deviceId"));
        if (model.get("optionalData") instanceof JsonObject) d.meta.add("optionalData", model.get("optionalData"));
        JsonObject recipient = new JsonObject();
        recipient.addProperty("email", c.user.email);
        recipient.addProperty("name", c.user.username);
        recipient.addProperty("recipientType", "SIGNER");
        JsonArray recipients = new JsonArray();
        recipients.add(recipient);
        d.meta.add("recipients", recipients);
        d.meta.add("pdfTemplate", t.fields.deepCopy());
        d.signedBy.add(c.user.username);
        store.documents.put(d.id, d);
        store.log(d, c.user.username, "SIGN", signatureIds(model));
        return pdf(signed);
    }

    /** Signs the sent base64 PDF at the fields of the sent PdfTemplateModel. */
    private Reply signWithTemplate(Call c) throws Exception {
        JsonObject body = c.json();
        String pdf = Store.str(body, "pdfData");
        if (pdf == null || !(body.get("template") instanceof JsonObject)) throw new Failure(400, "pdfData and template are required");
        byte[] bytes = Pdfs.decode(pdf);
        Pdfs.pageCount(bytes);
        JsonObject model = body.get("signModel") instanceof JsonObject ? body.getAsJsonObject("signModel") : new JsonObject();
        return pdf(sign(bytes, body.getAsJsonObject("template").getAsJsonObject("template"), model));
    }

    /** Each signature carries its own rectangle; the reply holds the signed PDF in base64. */
    private Reply directSign(Call c) throws Exception {
        JsonObject body = c.json();
        String pdf = Store.str(body, "pdfData");
        if (pdf == null) throw new Failure(400, "pdfData is required");
        byte[] bytes = Pdfs.decode(pdf);
        Pdfs.pageCount(bytes);
        int stamped = 0;
        try (PDDocument doc = Pdfs.load(bytes)) {
            for (JsonObject s : list(body, "signatures")) {
                String image = Store.str(s, "image");
                if (image == null || !(s.get("rectangle") instanceof JsonObject)) throw new Failure(400, "each signature needs an image and a rectangle");
                Pdfs.drawImage(doc, s.getAsJsonObject("rectangle"), Pdfs.decode(image));
                stamped++;
            }
            bytes = Pdfs.save(doc);
        }
        JsonObject o = new JsonObject();
        o.addProperty("pdfData", Base64.getEncoder().encodeToString(bytes));
        o.addProperty("signatureCount", stamped);
        return Reply.json(o);
    }

    /**
     * Fills the model's pdfData, stamps each signature's image into the template field with its
     * id, then, for signatures with a transactionId, offers the digest of the stamped PDF to the
     * remote signer and waits for its verified signature, which is embedded as a file.
     */
    byte[] sign(byte[] pdf, JsonObject template, JsonObject model) throws Exception {
        JsonObject data = model.get("pdfData") instanceof JsonObject ? model.getAsJsonObject("pdfData") : null;
        byte[] filled = Pdfs.fill(pdf, template, data);
        Map<String, JsonObject> fields = new LinkedHashMap<>();
        for (JsonObject f : list(template, "signatures")) fields.put(Store.str(f, "id"), f);
        List<String> transactions = new ArrayList<>();
        try (PDDocument doc = Pdfs.load(filled)) {
            for (JsonObject s : list(model, "signatures")) {
                JsonObject field = fields.get(Store.str(s, "id"));
                if (field == null) throw new Failure(400, "no signature field " + Store.str(s, "id"));
                String image = Store.str(s, "image");
                if (image != null && !image.isEmpty()) Pdfs.drawImage(doc, field.getAsJsonObject("rectangle"), Pdfs.decode(image));
                if (Store.str(s, "transactionId") != null) transactions.add(Store.str(s, "transactionId"));
            }
            filled = Pdfs.save(doc);
        }
        if (transactions.isEmpty()) return filled;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(filled);
        for (String tx : transactions) remote.offer(tx, digest);
        List<Store.Attachment> signatures = new ArrayList<>();
        for (String tx : transactions) {
            Store.Attachment a = new Store.Attachment();
            a.id = tx;
            a.fileName = "signature.sig";
            a.contentType = "application/octet-stream";
            a.content = remote.await(tx);
            signatures.add(a);
        }
        return Pdfs.attach(filled, signatures);
    }

    /** A recipient's identity: the username of the user with its e-mail or name, else the e-mail. */
    String identity(JsonObject recipient) {
        String email = Store.str(recipient, "email"), name = Store.str(recipient, "name");
        Store.User u = email != null ? store.userByEmailOrName(email) : null;
        if (u == null && name != null) u = store.users.get(name);
        return u != null ? u.username : email != null ? email : name;
    }

    static List<JsonObject> recipients(Store.Document d) {
        return list(d.meta, "recipients");
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e instanceof JsonArray) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    private static String signatureIds(JsonObject model) {
        List<String> ids = new ArrayList<>();
        for (JsonObject s : list(model, "signatures")) ids.add(Store.str(s, "id"));
        return String.join(",", ids);
    }

    private static Reply pdf(byte[] bytes) {
        return Reply.bytes(bytes, "application/pdf");
    }
}
