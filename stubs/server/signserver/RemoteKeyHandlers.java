// Stand-in for the signing server's remote key-pair (hardware token) endpoints: a sign request with
// a transactionId offers the bytes to sign and waits; the client fetches them, signs them with the
// token and posts the signature, which is checked with the certificate it gave at initialize.
package signserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Reply;

final class RemoteKeyHandlers {

    /** The client polls every 4 s, at most 60 times; a sign request waits a little longer. */
    private static final long WAIT_MILLIS = TimeUnit.MINUTES.toMillis(5);

    private static final class Transaction {
        X509Certificate certificate;
        volatile byte[] toBeSigned;
        byte[] signature;
        String status = "pending";
    }

    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();

    void register(Router r) {
        r.secured("POST", "/remote-signing/initialize", this::initialize);
        r.secured("GET", "/remote-signing/get-to-be-signed/{transactionId}", this::toBeSigned);
        r.secured("POST", "/remote-signing/sign/{transactionId}", this::sign);
        r.secured("GET", "/remote-signing/status/{transactionId}", this::status);
        r.secured("DELETE", "/remote-signing/finalize/{transactionId}", c -> {
            if (transactions.remove(c.param("transactionId")) == null) throw new Failure(404, "no transaction " + c.param("transactionId"));
            return Reply.empty();
        });
    }

    /** Keeps the signer's certificate (base64 DER); it may come before or after the sign request. */
    private Reply initialize(Call c) {
        JsonObject body = c.json();
        String tx = Store.str(body, "transactionId"), cert = Store.str(body, "publicKey");
        if (tx == null || cert == null) throw new Failure(400, "transactionId and publicKey are required");
        X509Certificate certificate;
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Pdfs.decode(cert)));
        } catch (Exception e) {
            throw new Failure(400, "publicKey is no X.509 certificate: " + e.getMessage());
        }
        Transaction t = transaction(tx);
        synchronized (t) {
            t.certificate = certificate;
        }
        return Reply.message("OK");
    }

    /** 404 until a sign request has offered the bytes to sign. */
    private Reply toBeSigned(Call c) {
        Transaction t = transactions.get(c.param("transactionId"));
        byte[] bytes = t == null ? null : t.toBeSigned;
        if (bytes == null) throw new Failure(404, "nothing to sign yet for " + c.param("transactionId"));
        JsonObject o = new JsonObject();
        o.addProperty("toBeSignedContent", Base64.getEncoder().encodeToString(bytes));
        return Reply.json(o);
    }

    /**
     * Checks the raw signature (SHA-256 with the certificate key's algorithm) over the offered
     * bytes; one that does not verify is refused and the transaction stays pending.
     */
    private Reply sign(Call c) throws Exception {
        Transaction t = transactions.get(c.param("transactionId"));
        String signed = Store.str(c.json(), "signedContent");
        if (t == null || t.toBeSigned == null) throw new Failure(404, "nothing to sign for " + c.param("transactionId"));
        if (signed == null) throw new Failure(400, "signedContent is required");
        synchronized (t) {
            if (t.certificate == null) throw new Failure(409, "transaction " + c.param("transactionId") + " is not initialized");
            String algorithm = t.certificate.getPublicKey().getAlgorithm();
            Signature check = Signature.getInstance("SHA256with" + ("EC".equals(algorithm) ? "ECDSA" : algorithm));
            check.initVerify(t.certificate.getPublicKey());
            check.update(t.toBeSigned);
            byte[] signature = Pdfs.decode(signed);
            boolean valid;
            try {
                valid = check.verify(signature);
            } catch (java.security.SignatureException e) {
                valid = false;
            }
            if (!valid) throw new Failure(400, "the signature does not verify with the certificate");
            t.signature = signature;
            t.status = "finished";
            t.notifyAll();
        }
        return Reply.message("OK");
    }

    private Reply status(Call c) {
        Transaction t = transactions.get(c.param("transactionId"));
        if (t == null) throw new Failure(404, "no transaction " + c.param("transactionId"));
        JsonObject o = new JsonObject();
        synchronized (t) {
            o.addProperty("status", t.status);
        }
        return Reply.json(o);
    }

    /** Called by a sign request: the bytes the token is to sign. */
    void offer(String tx, byte[] toBeSigned) {
        Transaction t = transaction(tx);
        synchronized (t) {
            t.toBeSigned = toBeSigned;
            t.signature = null;
            t.status = "pending";
        }
    }

    /** Waits for the verified signature of an offered transaction. */
    byte[] await(String tx) throws InterruptedException {
        Transaction t = transaction(tx);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        synchronized (t) {
            while (t.signature == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new Failure(504, "no signature came for " + tx);
                t.wait(left);
            }
            return t.signature;
        }
    }

    private Transaction transaction(String tx) {
        return transactions.computeIfAbsent(tx, k -> new Transaction());
    }
}
