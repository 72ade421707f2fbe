// Stand-in for the signing server's audit-trail endpoints: keeps the entries sent in bulk under
// their id (a document's or a signing session's) and makes a PDF report listing them.
package signserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Reply;

final class AuditHandlers {

    private static final int LINES_PER_PAGE = 28, LINE_CHARS = 85;

    private final Store store;
    private final Map<String, List<JsonObject>> entries = new ConcurrentHashMap<>();

    AuditHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.secured("POST", "/audit/bulk", this::bulk);
        r.secured("GET", "/audit/{docId}/generate-pdf", this::report);
    }

    /** BulkAuditModel: {"audits":[{user, id, operation, status, detail:{date, message, ip, location}}]}. */
    private Reply bulk(Call c) {
        List<JsonObject> audits = SigningHandlers.list(c.json(), "audits");
        if (audits.isEmpty()) throw new Failure(400, "audits are required");
        for (JsonObject a : audits) {
            if (Store.str(a, "id") == null) throw new Failure(400, "each audit needs an id");
        }
        for (JsonObject a : audits) entries.computeIfAbsent(Store.str(a, "id"), k -> new CopyOnWriteArrayList<>()).add(a);
        return Reply.message("OK: " + audits.size() + " entries");
    }

    /** A PDF with one line per stored entry of the id, in the order they came. */
    private Reply report(Call c) throws Exception {
        String id = c.param("docId");
        List<JsonObject> list = entries.get(id);
        if (list == null) throw new Failure(404, "no audit entries for " + id);
        Store.Document d = store.documents.get(id);
        List<String> lines = new ArrayList<>();
        lines.add("Audit trail of " + id + (d == null ? "" : " (" + Store.str(d.meta, "name") + ")"));
        for (JsonObject a : list) {
            JsonElement detail = a.get("detail");
            JsonObject det = detail instanceof JsonObject ? (JsonObject) detail : new JsonObject();
            String line = Store.str(det, "date") + "  " + Store.str(a, "user") + "  " + Store.str(a, "operation") + " " + Store.str(a, "status")
                    + "  " + Store.str(det, "message") + " (" + Store.str(det, "ip") + ", " + Store.str(det, "location") + ")";
            lines.add(line.length() > LINE_CHARS ? line.substring(0, LINE_CHARS) : line);
        }
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i += LINES_PER_PAGE) pages.add(lines.subList(i, Math.min(lines.size(), i + LINES_PER_PAGE)));
        return Reply.bytes(Pdfs.make(pages, null).pdf, "application/pdf");
    }
}
