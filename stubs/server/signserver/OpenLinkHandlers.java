// Stand-in for the signing server's open (token link) endpoints: a recipient who has no account
// opens, fills and signs a document through the token of the link a real server would mail.
package signserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Reply;

public final class OpenLinkHandlers {

    private static final byte[] KEY = new SecureRandom().generateSeed(32);

    private final Store store;
    private final SigningHandlers signing;

    OpenLinkHandlers(Store store, SigningHandlers signing) {
        this.store = store;
        this.signing = signing;
    }

    void register(Router r) {
        r.open("GET", "/open/document/{token}", this::document);
        r.open("GET", "/open/signing/{token}/fill", this::fill);
        r.open("POST", "/open/signing/{token}/sign", c -> {
            Link link = link(c);
            return Reply.bytes(signing.signAsRecipient(link.doc, link.identity, c.json()), "application/pdf");
        });
        r.open("GET", "/open/signer-status/{token}", this::signerStatus);
    }

    /**
     * The token of the link for a document's recipient (identified by username, or e-mail when
     * no user has it): the document id and a MAC of it with the recipient.
     */
    public static String token(String docId, String identity) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] sum = mac.doFinal((docId + "\n" + identity).getBytes(StandardCharsets.UTF_8));
            return docId + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(sum, 16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Link {
        Store.Document doc;
        String identity;
    }

    /** The document and the recipient whose token this is; 404 for any other token. */
    private Link link(Call c) {
        String token = c.param("token");
        int dot = token.lastIndexOf('.');
        Store.Document d = dot < 0 ? null : store.documents.get(token.substring(0, dot));
        if (d != null) {
            for (JsonObject r : SigningHandlers.recipients(d)) {
                String identity = signing.identity(r);
                if (identity != null && token(d.id, identity).equals(token)) {
                    Link link = new Link();
                    link.doc = d;
                    link.identity = identity;
                    return link;
                }
            }
        }
        throw new Failure(404, "unknown or revoked link");
    }

    /** DocumentShowPdfModel with currentUser the recipient, as the field owners name them. */
    private Reply document(Call c) {
        Link link = link(c);
        Store.User viewer = new Store.User();
        viewer.username = link.identity;
        return Reply.json(new DocumentHandlers(store).show(link.doc, viewer));
    }

    private Reply fill(Call c) throws Exception {
        Store.Document d = link(c).doc;
        if (d.pdf == null) throw new Failure(404, "document " + d.id + " has no PDF yet");
        JsonElement data = d.meta.get("pdfTemplateData");
        return Reply.bytes(Pdfs.fill(Pdfs.fillable(d.pdf, d.template()), d.template(), data instanceof JsonObject ? (JsonObject) data : null), "application/pdf");
    }

    /** SIGNED, or the document's state for this recipient: WAITING, DECLINED or EXPIRED. */
    private Reply signerStatus(Call c) {
        Link link = link(c);
        String status = DocumentHandlers.status(link.doc);
        JsonObject o = new JsonObject();
        o.addProperty("status", link.doc.signedBy.contains(link.identity) ? "SIGNED" : "READY".equals(status) ? "WAITING" : status);
        o.addProperty("documentStatus", status);
        return Reply.json(o);
    }
}
