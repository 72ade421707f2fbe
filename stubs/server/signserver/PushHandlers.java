// Stand-in for the document push server: offers each user the documents waiting for their
// signature until that user finalizes them, with the PDF and the values to fill; an update
// changes a pushed document's values (and PDF).
package signserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Reply;

final class PushHandlers {

    private final Store store;
    /** docId + "/" + username of every finalized push. */
    private final Set<String> finalized = ConcurrentHashMap.newKeySet();

    PushHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.secured("GET", "/doc/pull", this::pull);
        r.secured("GET", "/doc/finalize/{docId}", c -> {
            finalized.add(pushed(c.param("docId"), c.user).id + "/" + c.user.username);
            return Reply.message("OK");
        });
        r.secured("POST", "/doc/update", this::update);
    }

    private boolean isPushed(Store.Document d, Store.User user) {
        return d.pdf != null && store.isRecipient(d, user) && !d.signedBy.contains(user.username)
                && "READY".equals(DocumentHandlers.status(d)) && !finalized.contains(d.id + "/" + user.username);
    }

    private Store.Document pushed(String id, Store.User user) {
        Store.Document d = id == null ? null : store.documents.get(id);
        if (d == null || !isPushed(d, user)) throw new Failure(404, "no pushed document " + id);
        return d;
    }

    /** PushServerDocumentModels {id, createdAt, data:{pdf, pdfData, templateId | template}}. */
    private Reply pull(Call c) {
        JsonArray out = new JsonArray();
        for (Store.Document d : store.visibleDocuments(c.user)) {
            if (!isPushed(d, c.user)) continue;
            JsonObject data = new JsonObject();
            data.addProperty("pdf", Base64.getEncoder().encodeToString(d.pdf));
            if (d.meta.get("pdfTemplateData") instanceof JsonObject) data.add("pdfData", d.meta.get("pdfTemplateData"));
            if (d.templateId != null) {
                data.addProperty("templateId", d.templateId);
            } else {
                JsonObject template = new JsonObject();
                template.addProperty("id", d.id);
                template.addProperty("name", Store.str(d.meta, "name"));
                template.addProperty("updatedAt", Store.format(d.createdAt));
                template.add("template", d.template());
                data.add("template", template);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("createdAt", Store.format(d.createdAt));
            o.add("data", data);
            out.add(o);
        }
        return Reply.json(out);
    }

    /** Takes the sent values (and a changed PDF) of a document pushed to the caller. */
    private Reply update(Call c) {
        JsonObject body = c.json();
        Store.Document d = pushed(Store.str(body, "id"), c.user);
        JsonElement data = body.get("data");
        if (!(data instanceof JsonObject)) throw new Failure(400, "data is required");
        JsonObject o = (JsonObject) data;
        synchronized (d) {
            if (o.get("pdfData") instanceof JsonObject) d.meta.add("pdfTemplateData", o.get("pdfData"));
            String pdf = Store.str(o, "pdf");
            if (pdf != null) {
                byte[] bytes = Pdfs.decode(pdf);
                Pdfs.pageCount(bytes);
                d.pdf = bytes;
            }
        }
        store.log(d, c.user.username, "PUSH_UPDATE", String.join(",", o.keySet()));
        return Reply.message("OK");
    }
}
