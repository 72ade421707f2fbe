/*
 * Covers the signing calls: signing a copied document, signing a template with and without storing
 * the result, and signing a PDF the client sends. It also covers the open-link flow for a
 * recipient with no login, and remote signing, where a separate key holder signs content the
 * server hands out. Shared static helpers build a sign model holding a small PNG, count the images
 * on a PDF's first page and extract its text with PDFBox; ServiceCallsTest imports login and text
 * from here. Results are checked by counting stamped images and searching text.
 */
package com.calratec.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.calratec.server.error.NotFoundException;
import com.calratec.server.error.ServerErrorException;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.ServerCall;
import com.calratec.signing.model.DirectSignModel;
import com.calratec.signing.model.DirectSignResultModel;
import com.calratec.signing.model.DirectSignSignatureModel;
import com.calratec.signing.model.DocumentShowPdfModel;
import com.calratec.signing.model.GetSignerStatusModel;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PdfRectangleModel;
import com.calratec.signing.model.PdfTemplateModel;
import com.calratec.signing.model.RemoteKeyPairInitModel;
import com.calratec.signing.model.RemoteKeyPairSignModel;
import com.calratec.signing.model.RemoteKeyPairStatusModel;
import com.calratec.signing.model.RemoteKeyPairToBeSignedModel;
import com.calratec.signing.model.SignWithTemplateModel;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.TemplatePdfSignature;
import com.calratec.signing.model.TemplateSignModel;
import com.calratec.signing.model.ToBeSignedDocumentModel;
import com.calratec.signing.model.UserModel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.security.auth.x500.X500Principal;

import signserver.OpenLinkHandlers;

public class SigningCallsTest extends ServerTestBase {

    static void login() {
        // Logs in through the overload that takes the application context.
        ServerTestBase.<UserModel>ok(l -> Authentication.login("alice", "alice-pw", l, RuntimeEnvironment.getApplication()));
    }

    /** A sign model with a PNG for the signature field and, when given, a value for text1. */
    static TemplateSignModel signModel(String signatureId, String text1) {
        // The 60x20 ARGB image starts transparent and gets one blue pixel at (10, 10). A write
        // failure is rethrown unchecked, so callers need not handle IOException.
        BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(10, 10, Color.BLUE.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TemplatePdfSignature signature = new TemplatePdfSignature();
        signature.setId(signatureId);
        signature.setImage(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        TemplateSignModel model = new TemplateSignModel();
        model.addSignature(signature);
        // When text1 is null, PdfData stays unset and the model only stamps the signature.
        if (text1 != null) {
            PdfEditTextDataModel value = new PdfEditTextDataModel();
            value.setId("text1");
            value.setValue(text1);
            PdfDataModel data = new PdfDataModel();
            data.setEditTextFields(new ArrayList<>(Collections.singletonList(value)));
            model.setPdfData(data);
        }
        return model;
    }

    /** The number of images on the PDF's first page. */
    static int images(byte[] pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            PDPage page = doc.getPage(0);
            int n = 0;
            // Only first-page XObject resources that are images are counted, so a stamp adds one
            // only if it is placed as an image resource of page 0.
            for (COSName name : page.getResources().getXObjectNames()) n += page.getResources().isImageXObject(name) ? 1 : 0;
            return n;
        }
    }

    static String text(byte[] pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    static List<String> toBeSigned() {
        List<String> ids = new ArrayList<>();
        // These are the ids of the documents the server currently lists as awaiting signature.
        for (ToBeSignedDocumentModel d : SigningCallsTest.<ToBeSignedDocumentModel[]>ok(ServerCall::listToBeSignedDocuments)) ids.add(d.getId());
        return ids;
    }

    @Test
    public void signingFillsStampsStoresAndTakesTheDocumentOffTheList() throws Exception {
        login();
        String docId = ok(l -> ServerCall.copyFromTemplate("t1", l));
        assertTrue(toBeSigned().contains(docId));
        // The signed PDF that comes back has one image, the stamp, and contains the value filled
        // into text1.
        byte[] signed = ok(l -> ServerCall.signToBeSignedDocumentTask(docId, signModel("sig1", "Alice Moreau"), l));
        assertEquals(1, images(signed));
        assertTrue(text(signed).contains("Alice Moreau"));
        assertFalse(toBeSigned().contains(docId));
        // The stored PDF equals the returned bytes, and the document's status becomes SIGNED.
        assertArrayEquals(signed, ok(l -> ServerCall.getDocumentPdf(docId, l)));
        assertEquals("SIGNED", SigningCallsTest.<DocumentShowPdfModel>ok(l -> ServerCall.getDocument(docId, l)).getStatus());

        // a template signed without keeping it, then kept under the sign model's docID
        byte[] fromTemplate = ok(l -> ServerCall.signTemplate("t3", signModel("sig1", null), l));
        assertEquals(1, images(fromTemplate));
        TemplateSignModel save = signModel("sig1", null);
        save.setDocID("DID-1");
        byte[] saved = ok(l -> ServerCall.signTemplateAndSave("t3", save, l));
        assertArrayEquals(saved, ok(l -> ServerCall.getDocumentPdf("DID-1", l)));
        save.setDocID("DID-2");
        // The variant without a return value succeeds with null, yet it still stores DID-2 with
        // its stamp.
        assertNull(SigningCallsTest.<Void>ok(l -> ServerCall.signTemplateAndSaveWithoutReturn("t3", save, l)));
        assertEquals(1, images(ok(l -> ServerCall.getDocumentPdf("DID-2", l))));

        // a PDF the client holds: at the fields of a template it sends, or at rectangles of its own
        PdfTemplateModel t3 = ok(l -> ServerCall.getTemplate("t3", l));
        String pdf = Base64.encodeToString(fromTemplate, Base64.DEFAULT);
        // The template-signed PDF already has one image, and signing it again at t3's fields adds
        // a second.
        assertEquals(2, images(ok(l -> ServerCall.signWithTemplate(new SignWithTemplateModel(signModel("sig1", null), t3, pdf), l))));
        DirectSignSignatureModel direct = new DirectSignSignatureModel();
        direct.setImage(signModel("sig1", null).getSignatures().get(0).getImage());
        direct.setRectangle(new PdfRectangleModel(50, 50, 200, 100, 1));
        DirectSignModel model = new DirectSignModel();
        model.setPdfData(pdf);
        model.setSignatures(Collections.singletonList(direct));
        DirectSignResultModel directlySigned = ok(l -> ServerCall.directSign(model, l));
        // directSign stamps the same PNG at a rectangle the client gives and returns the PDF as
        // Base64, which holds one image more than the input.
        assertEquals(images(fromTemplate) + 1, images(Base64.decode(directlySigned.getPdfData(), Base64.DEFAULT)));
    }

    @Test
    public void signingAnUnknownDocumentIsNotFound() throws Exception {
        login();
        TemplateSignModel model = signModel("sig1", null);
        assertTrue(fails(byte[].class, l -> ServerCall.signToBeSignedDocumentTask("no-such-doc", model, l)) instanceof NotFoundException);
    }

    @Test
    public void openLinkShowsFillsAndSignsForItsRecipientOnly() throws Exception {
        login();
        String docId = ok(l -> ServerCall.copyFromTemplate("t1", l));
        // With the session cleaned, the open-link calls carry only the link token.
        Authentication.cleanSession();
        // OpenLinkHandlers.token builds the server's link token for this document and recipient.
        String token = OpenLinkHandlers.token(docId, "alice");

        DocumentShowPdfModel doc = ok(l -> ServerCall.getDocumentOpen(token, l));
        assertEquals("alice", doc.getCurrentUser());
        assertEquals(1, doc.getPdfTemplate().getSignatures().size());
        // The recipient sees one signature field, and the filled PDF contains the template text
        // "Treatment consent".
        assertTrue(text(ok(l -> ServerCall.fillDocumentPdfOpen(token, l))).contains("Treatment consent"));
        assertEquals("WAITING", SigningCallsTest.<GetSignerStatusModel>ok(l -> ServerCall.getSignerStatus(token, l)).getStatus());
        assertEquals(1, images(ok(l -> ServerCall.signDocumentOpen(token, signModel("sig1", null), l))));
        // Signing through the link moves the signer's status from WAITING to SIGNED.
        assertEquals("SIGNED", SigningCallsTest.<GetSignerStatusModel>ok(l -> ServerCall.getSignerStatus(token, l)).getStatus());

        // signed once: a second signature is refused; a link of someone else is unknown
        TemplateSignModel again = signModel("sig1", null);
        // A second signature through the same link is refused with exactly ServerErrorException. A
        // token built for another recipient gives NotFoundException.
        assertSame(ServerErrorException.class, fails(byte[].class, l -> ServerCall.signDocumentOpen(token, again, l)).getClass());
        String other = OpenLinkHandlers.token(docId, "bob");
        assertTrue(fails(GetSignerStatusModel.class, l -> ServerCall.getSignerStatus(other, l)) instanceof NotFoundException);
    }

    @Test
    public void remoteSignatureIsOfferedCheckedWithTheCertificateAndEmbedded() throws Exception {
        login();
        String tx = "tx-1";
        // Before initialization nothing exists for the transaction, so the call fails with
        // NotFoundException.
        assertTrue(fails(RemoteKeyPairToBeSignedModel.class, l -> ServerCall.remoteKeyPairGetToBeSigned(tx, l)) instanceof NotFoundException);

        // A 2048-bit RSA key pair and a self-signed certificate act as the key holder. The encoded
        // certificate is sent both as the public key and as a one-element chain.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X509V1CertificateGenerator certificates = new X509V1CertificateGenerator();
        certificates.setSerialNumber(BigInteger.ONE);
        certificates.setIssuerDN(new X500Principal("CN=Token"));
        certificates.setSubjectDN(new X500Principal("CN=Token"));
        certificates.setNotBefore(new Date());
        // 86_400_000 ms is 24 hours, so the certificate is valid for one day.
        certificates.setNotAfter(new Date(System.currentTimeMillis() + 86_400_000L));
        certificates.setPublicKey(keys.getPublic());
        certificates.setSignatureAlgorithm("SHA256withRSA");
        X509Certificate certificate = certificates.generate(keys.getPrivate());
        RemoteKeyPairInitModel init = new RemoteKeyPairInitModel();
        init.setPublicKey(Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT));
        init.setCertificateChain(Collections.singletonList(Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT)));
        init.setTransactionId(tx);
        assertNotNull(SigningCallsTest.<SimpleMessageModel>ok(l -> ServerCall.remoteKeyPairInitialize(init, l)));

        // the sign request waits for the token's signature
        String docId = ok(l -> ServerCall.copyFromTemplate("t1", l));
        TemplateSignModel model = signModel("sig1", null);
        // With the transaction id on the signature, the sign request waits for the remote
        // signature. It is therefore started with its own listener and Outcome instead of ok,
        // because its callback only comes after the signature is supplied further down.
        model.getSignatures().get(0).setTransactionId(tx);
        Outcome<byte[]> signing = new Outcome<>();
        ServerCall.signToBeSignedDocumentTask(docId, model, new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                signing.done(data, null);
            }

            @Override
            public void onFailure(Exception e) {
                signing.done(null, e);
            }
        });
        Outcome<RemoteKeyPairToBeSignedModel> poll = null;
        // Polls up to 100 times, 50 ms apart, while the answer is still NotFoundException, that
        // is, until the pending sign request has posted content for the transaction.
        for (int i = 0; i < 100 && (poll == null || poll.error instanceof NotFoundException); i++) {
            Thread.sleep(50);
            poll = await(l -> ServerCall.remoteKeyPairGetToBeSigned(tx, l));
        }
        byte[] toBeSigned = Base64.decode(poll.value.getToBeSignedContent(), Base64.DEFAULT);
        // While the signature is outstanding, the status is pending.
        assertEquals("pending", SigningCallsTest.<RemoteKeyPairStatusModel>ok(l -> ServerCall.remoteKeyPairGetStatus(tx, l)).getStatus());

        RemoteKeyPairSignModel wrong = new RemoteKeyPairSignModel();
        // 256 zero bytes, the size of a 2048-bit RSA signature (2048 / 8), are refused with
        // exactly ServerErrorException.
        wrong.setSignedContent(Base64.encodeToString(new byte[256], Base64.DEFAULT));
        assertSame(ServerErrorException.class, fails(SimpleMessageModel.class, l -> ServerCall.remoteKeyPairSign(tx, wrong, l)).getClass());
        // A SHA256withRSA signature over the exact content received, made with the private key
        // that matches the certificate, is accepted, and the status becomes finished.
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(keys.getPrivate());
        rsa.update(toBeSigned);
        RemoteKeyPairSignModel right = new RemoteKeyPairSignModel();
        right.setSignedContent(Base64.encodeToString(rsa.sign(), Base64.DEFAULT));
        assertNotNull(SigningCallsTest.<SimpleMessageModel>ok(l -> ServerCall.remoteKeyPairSign(tx, right, l)));
        assertEquals("finished", SigningCallsTest.<RemoteKeyPairStatusModel>ok(l -> ServerCall.remoteKeyPairGetStatus(tx, l)).getStatus());

        // Up to 2000 rounds of a 10 ms sleep and a looper idle wait for the pending sign callback,
        // which arrives on the main looper.
        for (int i = 0; i < 2000 && signing.calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(String.valueOf(signing.error), signing.error);
        try (PDDocument doc = Loader.loadPDF(signing.value)) {
            PDDocumentNameDictionary names = doc.getDocumentCatalog().getNames();
            // The signed PDF's first embedded file name begins with the transaction id.
            assertTrue(names.getEmbeddedFiles().getNames().keySet().iterator().next().startsWith(tx));
        }
        // Finalize succeeds with null, and the transaction is gone afterwards, so its status
        // lookup gives NotFoundException.
        assertNull(SigningCallsTest.<Void>ok(l -> ServerCall.remoteKeyPairFinalize(tx, l)));
        assertTrue(fails(RemoteKeyPairStatusModel.class, l -> ServerCall.remoteKeyPairGetStatus(tx, l)) instanceof NotFoundException);
    }
}
