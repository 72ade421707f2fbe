/*
 * Exercises the biometric, identity-check, audit, OTP and document-push calls against the test
 * server. iso builds ISO 19794-7 signature data from a stroke count and a duration, so enrollment
 * and verification are driven by those two numbers. The push tests register listeners on the
 * static DocumentPushService and use until to idle the main looper until a matching list arrives.
 * Each push test stops the service and removes every listener in finally, so nothing carries into
 * later tests. One push test runs its own HTTP server to count how many fetches arrive.
 */
package com.calratec.server;

import static com.calratec.server.SigningCallsTest.login;
import static com.calratec.server.SigningCallsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.calratec.server.error.NotFoundException;
import com.calratec.server.services.DocumentPushService;
import com.calratec.server.services.ServerCall;
import com.calratec.signing.model.AuditDetailModel;
import com.calratec.signing.model.AuditModel;
import com.calratec.signing.model.AuditResultModel;
import com.calratec.signing.model.BulkAuditModel;
import com.calratec.signing.model.EnrollmentModel;
import com.calratec.signing.model.EnrollmentResultModel;
import com.calratec.signing.model.IDInformationModel;
import com.calratec.signing.model.MernisValidationResultModel;
import com.calratec.signing.model.OCRIDModel;
import com.calratec.signing.model.OCRValidationResultModel;
import com.calratec.signing.model.OnlyOcrInputModel;
import com.calratec.signing.model.OnlyOcrReturnModel;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PushServerDocumentModel;
import com.calratec.signing.model.SaveSignatureModel;
import com.calratec.signing.model.SendOTPModel;
import com.calratec.signing.model.SignatureEnrollmentCheckModel;
import com.calratec.signing.model.SignatureMessageModel;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.VerificationModel;
import com.calratec.signing.model.VerificationResultModel;
import com.elnonor.isolib.data.Channel;
import com.elnonor.isolib.data.ChannelAttribute;
import com.elnonor.isolib.data.ChannelType;
import com.elnonor.isolib.data.FullPoint;
import com.elnonor.isolib.data.IsoSignature;
import com.elnonor.isolib.data.Representation2014;
import com.elnonor.isolib.data.SignPoint;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class ServiceCallsTest extends ServerTestBase {

    /** ISO 19794-7:2014 data of a signature with the strokes (10 points each) over the seconds. */
    private static String iso(int strokes, float seconds) {
        // There are four channels: X and Y with scaling value 39296, DT with 1000, and S with no
        // scaling.
        Representation2014 representation = new Representation2014();
        for (ChannelType type : new ChannelType[]{ChannelType.X, ChannelType.Y, ChannelType.DT, ChannelType.S}) {
            Channel channel = new Channel(type);
            if (type != ChannelType.S) channel.putAttribute(ChannelAttribute.SCALING_VALUE, type == ChannelType.DT ? 1000 : 39296);
            representation.getHeader().putChannel(channel);
        }
        // The loop makes strokes * 10 points. For iso(2, 1.0f) that is 20 points: x grows by 0.002
        // per point at a fixed y, each DT is 1.0 / 20 = 0.05, and the pen lifts on points 9 and
        // 19, ending each stroke of ten.
        for (int i = 0; i < strokes * 10; i++) {
            SignPoint point = new FullPoint();
            point.setX(0.002f * i);
            point.setY(0.01f);
            point.setDT(seconds / (strokes * 10));
            point.setPenDown(i % 10 != 9);
            representation.addSignPoint(point);
        }
        IsoSignature signature = new IsoSignature();
        signature.addRepresentation(representation);
        // The ISO 2014 encoding is Base64-encoded, which is the form the enroll, verify and save
        // calls take.
        return Base64.encodeToString(signature.getISO2014Data(), Base64.DEFAULT);
    }

    private static VerificationResultModel verify(String signer, String biometric) {
        return ok(l -> ServerCall.verify(new VerificationModel(signer, biometric), l));
    }

    @Test
    public void biometricsAreEnrolledVerifiedAndSaved() {
        login();
        EnrollmentModel enrollment = new EnrollmentModel();
        enrollment.setId("patient-7");
        // Index 0 holds a two-stroke signature lasting one second.
        enrollment.addBiometrics(0, iso(2, 1.0f));
        assertEquals("ENROLLED", ServiceCallsTest.<EnrollmentResultModel>ok(l -> ServerCall.enroll(enrollment, l)).getMessage());
        assertEquals("alice", ServiceCallsTest.<SignatureEnrollmentCheckModel>ok(l -> ServerCall.checkEnrollment("patient-7", l)).getEnrolledBy());
        // The same stroke count at 1.2 seconds is verified, while four strokes at the same
        // duration are declined.
        assertEquals("VERIFIED", verify("patient-7", iso(2, 1.2f)).getResult());
        assertEquals("DECLINED", verify("patient-7", iso(4, 1.0f)).getResult());
        assertEquals("SAVED", ServiceCallsTest.<SignatureMessageModel>ok(l -> ServerCall.saveSignature(new SaveSignatureModel("patient-7", iso(2, 1.0f)), l)).getMessage());
    }

    @Test
    public void verifyForASignerWhoNeverEnrolled() {
        login();
        // Verifying a signer who was never enrolled returns a NOT_ENROLLED result instead of
        // failing. checkEnrollment for the same id, however, fails with NotFoundException.
        assertEquals("NOT_ENROLLED", verify("nobody", iso(2, 1.0f)).getResult());
        assertTrue(fails(SignatureEnrollmentCheckModel.class, l -> ServerCall.checkEnrollment("nobody", l)) instanceof NotFoundException);
    }

    @Test
    public void idChecksAnswerOnlyFromWhatTheyWereSent() {
        login();
        IDInformationModel valid = new IDInformationModel("10000000146", "Ayse", "Yilmaz", "1985");
        // The two IDs differ only in their last digit: the first passes and the second fails, on
        // both the identity-number check and the OCR check.
        assertTrue(ServiceCallsTest.<MernisValidationResultModel>ok(l -> ServerCall.validateByMernis(valid, l)).getMernisResult());
        IDInformationModel wrongDigit = new IDInformationModel("10000000147", "Ayse", "Yilmaz", "1985");
        assertFalse(ServiceCallsTest.<MernisValidationResultModel>ok(l -> ServerCall.validateByMernis(wrongDigit, l)).getMernisResult());

        OCRIDModel ocrValid = new OCRIDModel();
        ocrValid.setIdInformation(valid);
        assertTrue(ServiceCallsTest.<OCRValidationResultModel>ok(l -> ServerCall.validateByOCR(ocrValid, l)).isValidated());
        OCRIDModel ocrWrong = new OCRIDModel();
        ocrWrong.setIdInformation(wrongDigit);
        assertFalse(ServiceCallsTest.<OCRValidationResultModel>ok(l -> ServerCall.validateByOCR(ocrWrong, l)).isValidated());
        // An OCR request without ID information is answered as not validated with no information,
        // rather than as an error.
        OCRValidationResultModel ocr = ok(l -> ServerCall.validateByOCR(new OCRIDModel(), l));
        assertFalse(ocr.isValidated());
        assertNull(ocr.getIdInformation());
        // The OCR-only call uses a separate endpoint, pointed here at the same test server. The
        // session is cleaned first, so this call goes out without a login.
        EndpointManager.RKYC_SERVER_URL = server.baseUrl();
        Authentication.cleanSession();
        OnlyOcrInputModel card = new OnlyOcrInputModel();
        card.setImage("iVBORw0KGgo=");
        // The request carries only a short Base64 image string, and the answer reports that no OCR
        // was done, along with a message.
        OnlyOcrReturnModel read = ok(l -> ServerCall.onlyOcr(card, l));
        assertFalse("no OCR here, and it says so", read.isOcrDone());
        assertNotNull(read.getMessage());
    }

    @Test
    public void auditEntriesMakeAReportAndOtpCodesAreMade() throws Exception {
        login();
        // There are two entries for the same document and event, START then COMPLETE, each with
        // detail dated now.
        BulkAuditModel bulk = new BulkAuditModel(Arrays.asList(
                new AuditModel("alice", "DID-9", "SIGNING", "START", new AuditDetailModel(new Date(), "signing started", null, "Lyon")),
                new AuditModel("alice", "DID-9", "SIGNING", "COMPLETE", new AuditDetailModel(new Date(), "signing completed", null, "Lyon"))));
        // The result text reports the number of entries received.
        assertEquals("OK: 2 entries", ServiceCallsTest.<AuditResultModel>ok(l -> ServerCall.sendBulkAudit(bulk, l)).getResult());
        // The report PDF is read with SigningCallsTest.text and must hold both the operation and
        // the detail text. A document id that has no entries gives NotFoundException.
        String report = text(ok(l -> ServerCall.auditGeneratePdf("DID-9", l)));
        assertTrue(report, report.contains("START") && report.contains("signing completed"));
        assertTrue(fails(byte[].class, l -> ServerCall.auditGeneratePdf("DID-0", l)) instanceof NotFoundException);

        SendOTPModel otp = new SendOTPModel();
        otp.setPhoneNumber("+90 532 000 11 22");
        // One code is returned for the phone number.
        assertEquals(1, ServiceCallsTest.<String[]>ok(l -> ServerCall.sendOtp(otp, l)).length);
    }

    /** Idles the main looper until a list the listener got passes the test; returns that list. */
    private static List<PushServerDocumentModel> until(List<List<PushServerDocumentModel>> seen, Predicate<List<PushServerDocumentModel>> test) throws Exception {
        // The loop runs up to 1000 rounds of looper idle plus a 10 ms sleep, about ten seconds,
        // and then fails with the number of lists seen.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any list received so far may match, not only the newest, because several polls can
            // deliver between two checks.
            for (List<PushServerDocumentModel> list : seen) if (test.test(list)) return list;
            Thread.sleep(10);
        }
        throw new AssertionError("no such list among " + seen.size());
    }

    /**
     * Ids keep list order, and the tests compare them with an exact expected order.
     */
    private static List<String> ids(List<PushServerDocumentModel> list) {
        List<String> ids = new ArrayList<>();
        for (PushServerDocumentModel d : list) ids.add(d.getId());
        return ids;
    }

    @Test
    public void pushServiceTellsListenersOfNewChangedAndFinalizedDocuments() throws Exception {
        // The push endpoint is pointed at the test server before login and start.
        EndpointManager.DOCUMENT_PUSH_SERVER_URL = server.baseUrl();
        login();
        List<List<PushServerDocumentModel>> seen = new CopyOnWriteArrayList<>();
        DocumentPushService.addListener(seen::add);
        DocumentPushService.setUsername("alice");
        DocumentPushService.setPollDelay(20);
        DocumentPushService.start();
        try {
            // The first list holds the two seeded documents, d2 then d1. Clearing seen afterwards
            // means the next wait only sees lists pushed later.
            until(seen, l -> ids(l).equals(Arrays.asList("d2", "d1")));
            seen.clear();
            String docId = ok(l -> ServerCall.copyFromTemplate("t1", l));
            // Copying template t1 adds a document, so a list of three arrives, and its first
            // element is the new document.
            PushServerDocumentModel pushed = until(seen, l -> ids(l).size() == 3).get(0);
            assertEquals(docId, pushed.getId());

            PdfEditTextDataModel value = new PdfEditTextDataModel();
            value.setId("text1");
            value.setValue("Ayse Yilmaz");
            // The pushed model is edited in place, given new PdfData holding one value for text1,
            // and sent back with update; the filled PDF then contains that value.
            pushed.getData().setPdfData(new PdfDataModel());
            pushed.getData().getPdfData().setEditTextFields(new ArrayList<>(Collections.singletonList(value)));
            assertNotNull(ServiceCallsTest.<SimpleMessageModel>ok(l -> DocumentPushService.update(pushed, l)));
            assertTrue(text(ok(l -> ServerCall.getOnlyFillPdf(docId, l))).contains("Ayse Yilmaz"));

            seen.clear();
            // Finalizing the document takes it off the pushed list, which returns to d2, d1.
            assertNotNull(ServiceCallsTest.<SimpleMessageModel>ok(l -> DocumentPushService.finalize(docId, l)));
            until(seen, l -> ids(l).equals(Arrays.asList("d2", "d1")));
        } finally {
            // Stopping the service and removing its listeners here keeps them from running into
            // later tests.
            DocumentPushService.stop();
            DocumentPushService.removeAllListeners();
        }
    }

    @Test
    public void pushServiceTakesAListenerAddedFromAnotherThreadWhileTelling() throws Exception {
        EndpointManager.DOCUMENT_PUSH_SERVER_URL = server.baseUrl();
        login();
        // told collects every list the first listener gets, and seen collects the lists for a
        // listener added from another thread.
        List<List<PushServerDocumentModel>> told = new CopyOnWriteArrayList<>(), seen = new CopyOnWriteArrayList<>();
        Thread adder = new Thread(() -> DocumentPushService.addListener(seen::add));
        DocumentPushService.addListener(list -> {
            told.add(list);
            // Only on its first call does the listener start the adder thread and wait up to 300
            // ms for it. That makes addListener run on another thread while the service is still
            // inside this notification.
            if (told.size() > 1) return;
            adder.start();
            try {
                adder.join(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        DocumentPushService.setPollDelay(20);
        DocumentPushService.start();
        try {
            ServiceCallsTest.<String>ok(l -> ServerCall.copyFromTemplate("t1", l));
            until(told, l -> ids(l).size() == 3);
            // Joining the adder guarantees that the second listener is registered before the next
            // copy.
            adder.join();
            ServiceCallsTest.<String>ok(l -> ServerCall.copyFromTemplate("t1", l));
            // The second listener then receives the list of four from the next copy, so a listener
            // added during notification is kept.
            until(seen, l -> ids(l).size() == 4);
        } finally {
            DocumentPushService.stop();
            DocumentPushService.removeAllListeners();
        }
    }

    @Test
    public void pushServiceRestartedWithinAPollDelayRunsOnePollAtATime() throws Exception {
        login();
        // fetches counts the requests that reach the push endpoint, and answer holds every
        // response back until finally releases it.
        AtomicInteger fetches = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer push = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets a second request be received and counted while the first is still
        // blocked.
        push.setExecutor(Executors.newCachedThreadPool());
        push.createContext("/", x -> {
            fetches.incrementAndGet();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each answer is an empty JSON array, sent with its two-byte length.
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("[]".getBytes());
            x.close();
        });
        push.start();
        EndpointManager.DOCUMENT_PUSH_SERVER_URL = "http://127.0.0.1:" + push.getAddress().getPort();
        DocumentPushService.setPollDelay(20);
        try {
            // as setUsername does between two starts; the next fetch waits for the first's answer
            DocumentPushService.start();
            DocumentPushService.stop();
            DocumentPushService.start();
            Thread.sleep(500);
            // After 500 ms exactly one fetch has arrived, so the restarted service did not start a
            // second fetch alongside the blocked one.
            assertEquals(1, fetches.get());
        } finally {
            DocumentPushService.stop();
            // Releasing answer only after stop lets the blocked handler finish without its answer
            // triggering another poll.
            answer.countDown();
            push.stop(0);
        }
    }
}
