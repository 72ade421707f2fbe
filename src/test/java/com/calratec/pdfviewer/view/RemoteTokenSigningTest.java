/*
 * Signs both remote signature fields of a template with a Token, a PdfRemoteSigner holding an
 * in-memory RSA key, handed to the viewer through setRemoteSignerSelector. The viewer prompts for
 * each field by setting a token handler. The test inserts the token at each prompt, waits for the
 * remove-token toast, and removes it again. signedTemplate starts the server, stores the template
 * under the fixture's id, and taps both fields first. The tests cover a full signing, a token
 * pulled before any field is signed, and a token pulled at the last field through two further
 * entry points.
 */
package com.calratec.pdfviewer.view;

import static com.calratec.pdfviewer.view.CaptureFixture.idle;
import static com.calratec.pdfviewer.view.CaptureFixture.rect;
import static com.calratec.pdfviewer.view.CaptureFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.calratec.pdfviewer.security.PdfRemoteSigner;
import com.calratec.pdfviewer.security.util.SigningCertificateHolder;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.R;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.google.gson.JsonParser;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.security.auth.x500.X500Principal;

import signserver.SignServer;
import signserver.Store;

/** C13: a template with remote signature fields, signed on a hardware token handed in by the host. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTokenSigningTest {
    /**
     * Both spellings, remote and REMOTE, must be signed on the token: the full test counts two
     * token signatures.
     */
    private static final String TEMPLATE = "{'signatures':["
            + "{'id':'r1','name':'doctor','signingType':'remote','clickToSign':true," + rect(60, 600, 260, 680) + "},"
            + "{'id':'r2','name':'patient','signingType':'REMOTE','clickToSign':true," + rect(300, 600, 500, 680) + "}]}";
    private SignServer server;

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    @Test
    public void eachRemoteFieldIsSignedOnTheToken() throws Exception {
        CaptureFixture f = signedTemplate();
        Token token = new Token();
        // The selector returns the same token for every field.
        f.viewer.setRemoteSignerSelector(field -> token);
        // The listener collects either the signed PDF bytes or the exception; the loop below
        // drives the prompts while the signing runs.
        List<Object> outcome = CaptureFixture.<byte[]>listen(f.viewer::save);

        for (int field = 0; field < 2; field++)
            signNextField(f, token);

        waitFor(() -> !outcome.isEmpty());
        // One token signature per remote field.
        assertEquals(2, token.signed);
        try (PDDocument signed = Loader.loadPDF((byte[]) outcome.get(0))) {
            // The saved PDF lists two embedded files.
            assertEquals(2, signed.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().size());
        }
    }

    @Test
    public void tokenRemovedMidwayFailsTheSigning() throws Exception {
        CaptureFixture f = signedTemplate();
        Token token = new Token();
        f.viewer.setRemoteSignerSelector(field -> token);
        List<Object> outcome = CaptureFixture.<byte[]>listen(f.viewer::save);

        waitFor(() -> token.handler != null);
        token.insert();
        // The token is pulled right after it is inserted at the first prompt, before any field is
        // signed.
        token.remove();
        waitFor(() -> !outcome.isEmpty());
        assertEquals("Token is not available", ((Exception) outcome.get(0)).getMessage());
        // The signing fails with this message and the token never signed anything.
        assertEquals(0, token.signed);
    }

    /** signWithTemplate prompts for the token too; pulled during the last field's initialize call, it fails the signing and the prompt goes. */
    @Test
    public void tokenPulledAtTheLastFieldOfSignWithTemplateClosesThePrompt() throws Exception {
        pullTokenAtTheLastField(f -> f.viewer::signWithTemplate);
    }

    /** The same through save with a given model, called without the dialog of save(listener). */
    @Test
    public void tokenPulledAtTheLastFieldOfASaveClosesThePrompt() throws Exception {
        pullTokenAtTheLastField(f -> l -> f.viewer.save("capture", f.viewer.getPdfData(), f.viewer.getSignatures(), l));
    }

    /**
     * Takes the entry point as a function of the fixture, since the call needs the viewer that the
     * fixture builds.
     */
    private void pullTokenAtTheLastField(Function<CaptureFixture, Consumer<CalratecServiceListener<byte[]>>> call) throws Exception {
        CaptureFixture f = signedTemplate();
        Token token = new Token();
        f.viewer.setRemoteSignerSelector(field -> token);
        List<Object> outcome = CaptureFixture.listen(call.apply(f));

        signNextField(f, token);
        insertAtNextPrompt(token);
        // The first field is signed in full; at the second prompt the token goes in and straight
        // out again.
        token.remove();
        waitFor(() -> !outcome.isEmpty());
        // Gives the UI 100 ms to close the prompt after the failure is reported.
        idle(100);
        assertEquals("Token is not available", ((Exception) outcome.get(0)).getMessage());
        assertEquals(1, token.signed);
        assertNull(token.handler);
        // Only the first field was signed, the viewer cleared its handler, and the latest dialog,
        // the prompt, is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits for the token prompt of the next field and inserts the token. */
    private static void insertAtNextPrompt(Token token) throws InterruptedException {
        PdfRemoteSigner.RemoteSignerTokenHandler previous = token.handler;
        // Each field's prompt sets a new handler; waiting for one different from the last keeps
        // the token out of a prompt for a field that is already signed.
        waitFor(() -> token.handler != null && token.handler != previous);
        // Clears earlier toasts so the previous field's remove_token toast cannot end the wait in
        // signNextField at once.
        ShadowToast.reset();
        token.insert();
    }

    /** Inserts the token at the next field's prompt and removes it once that field is signed. */
    private static void signNextField(CaptureFixture f, Token token) throws InterruptedException {
        insertAtNextPrompt(token);
        // The remove_token toast is what marks the field as done; only then is the token pulled.
        waitFor(() -> f.activity.getString(R.string.remove_token).equals(ShadowToast.getTextOfLatestToast()));
        token.remove();
    }

    /** The viewer on the template, which the server also holds, with both fields signed. */
    private CaptureFixture signedTemplate() throws Exception {
        CaptureFixture f = new CaptureFixture(TEMPLATE);
        server = f.startServer();
        Store.Template t = new Store.Template();
        t.id = "capture";
        t.name = "Remote consent";
        t.updatedAt = new Date();
        t.pdf = f.pdf;
        t.fields = JsonParser.parseString(TEMPLATE).getAsJsonObject();
        // The server holds the same template under the fixture model's id, capture, with the same
        // PDF bytes and field JSON.
        server.store().templates.put(t.id, t);
        for (PdfSignatureFieldModel field : f.model.getTemplate().getSignatures())
            f.tap(field.getRectangle());
        return f;
    }

    /** A token holding a generated RSA key and its self-signed certificate. */
    private static final class Token implements PdfRemoteSigner {
        final KeyPair keys;
        final X509Certificate certificate;
        /**
         * Volatile because the test thread polls these while the viewer may change them from
         * another thread.
         */
        volatile boolean inserted;
        /**
         * Set by the viewer at each field's prompt and cleared afterwards; insert and remove call
         * it, so they need a prompt to be open.
         */
        volatile RemoteSignerTokenHandler handler;
        /**
         * Counts only successful signatures; a failing sign leaves it unchanged.
         */
        volatile int signed;

        Token() throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A fresh 2048-bit RSA key for each token, so every test signs with its own key.
            generator.initialize(2048);
            keys = generator.generateKeyPair();
            certificate = selfSigned(keys);
        }

        void insert() {
            // inserted is set before the handler hears of it, so isTokenAvailable already answers
            // true when the viewer reacts.
            inserted = true;
            handler.tokenInserted();
        }

        void remove() {
            // Likewise cleared first, so the viewer sees the token as unavailable as soon as it is
            // told.
            inserted = false;
            handler.tokenRemoved();
        }

        @Override
        public void readCertificates(CalratecServiceListener<SigningCertificateHolder> callback) {
            // The chain holds only the certificate itself, since it is self-signed.
            callback.onSuccess(new SigningCertificateHolder(certificate, Collections.singletonList(certificate)));
        }

        @Override
        public void sign(byte[] toBeSigned, CalratecServiceListener<byte[]> callback) {
            try {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(keys.getPrivate());
                signature.update(toBeSigned);
                byte[] value = signature.sign();
                signed++;
                // SHA256withRSA over the bytes the viewer hands in; the count rises only after
                // sign() returned, and any exception goes to onFailure instead.
                callback.onSuccess(value);
            } catch (Exception e) {
                callback.onFailure(e);
            }
        }

        @Override
        public boolean isTokenAvailable() {
            return inserted;
        }

        @Override
        public void setTokenHandler(RemoteSignerTokenHandler tokenHandler) {
            handler = tokenHandler;
        }

        @Override
        public void clearTokenHandler() {
            handler = null;
        }

        @SuppressWarnings("deprecation")
        private static X509Certificate selfSigned(KeyPair keys) throws Exception {
            X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
            generator.setSerialNumber(BigInteger.ONE);
            generator.setIssuerDN(new X500Principal("CN=Token holder"));
            // Issuer and subject are the same name, which makes the certificate self-signed.
            generator.setSubjectDN(new X500Principal("CN=Token holder"));
            generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
            // Valid from one minute ago until 86,400,000 ms, 24 hours, from now.
            generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
            generator.setPublicKey(keys.getPublic());
            generator.setSignatureAlgorithm("SHA256withRSA");
            return generator.generate(keys.getPrivate());
        }
    }
}
