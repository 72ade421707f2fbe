/*
 * Walks one document through its life as the logged-in user. The steps are creation with a signer,
 * PDF upload and download, adding a signature field to its template, multipart and attachment
 * uploads, listing, status counts and history, then decline and deletion. The steps share the new
 * id and depend on their order, because later list ends, counts and history lengths include what
 * earlier calls did. The server's seeded documents also appear in those numbers, and seeded
 * document d1 supplies the PDF bytes used as upload content.
 */
package com.calratec.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calratec.server.error.NotFoundException;
import com.calratec.server.services.ServerCall;
import com.calratec.signing.model.AttachFileToPdfReturnModel;
import com.calratec.signing.model.CreateDocumentModel;
import com.calratec.signing.model.DocumentAttachFileToPdfModel;
import com.calratec.signing.model.DocumentShowPdfModel;
import com.calratec.signing.model.GetHistoryLogInputModel;
import com.calratec.signing.model.GetHistoryLogReturnModel;
import com.calratec.signing.model.GetHistoryLogWithDocIdReturnModel;
import com.calratec.signing.model.ListDocStatusCountsModel;
import com.calratec.signing.model.ListDocumentsModel;
import com.calratec.signing.model.ListDocumentsReturnModel;
import com.calratec.signing.model.MultipartFileModel;
import com.calratec.signing.model.MultipartFormDataModel;
import com.calratec.signing.model.PdfRectangleModel;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.calratec.signing.model.Recipient;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.ToBeSignedDocumentModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DocumentsTest extends ServerTestBase {

    @Test
    public void documents() {
        loginAlice();
        CreateDocumentModel model = new CreateDocumentModel();
        model.setName("Bleaching consent");
        model.setStatus("READY");
        // There is a single recipient with role SIGNER, and the remaining constructor arguments
        // are null, false or 1.
        model.setRecipients(new Recipient[]{new Recipient("alice@riverside.example", "Alice Moreau", "SIGNER", null, false, null, null, 1, null)});
        String id = ok(l -> ServerCall.createDocument(model, l));
        byte[] pdf = ok(l -> ServerCall.getDocumentPdf("d1", l));
        assertNotNull(ok(SimpleMessageModel.class, l -> ServerCall.createPdf(id, pdf, l)));
        byte[] stored = ok(l -> ServerCall.getDocumentPdf(id, l));
        // The bytes read back equal the upload exactly, so the PDF is stored unchanged.
        assertArrayEquals(pdf, stored);
        ToBeSignedDocumentModel[] waiting = ok(ServerCall::listToBeSignedDocuments);
        // The new document is listed as awaiting signature, with a creation time filled in by the
        // server.
        assertTrue(Arrays.stream(waiting).anyMatch(d -> d.getId().equals(id) && d.getCreatedAt() != null));

        // the owner adds a signature field, as the document screen does, and reads it back
        DocumentShowPdfModel shown = ok(l -> ServerCall.getDocument(id, l));
        assertEquals(1, shown.getNumberOfPages());
        // The template is taken from the server's view of the document, so what it already holds
        // is kept and only its signature list is replaced.
        Template template = shown.getPdfTemplate();
        PdfSignatureFieldModel signature = new PdfSignatureFieldModel();
        signature.setId("sig1");
        signature.setOwner("alice");
        signature.setRectangle(new PdfRectangleModel(50, 100, 230, 160, 1));
        // The singleton is copied into an ArrayList so the template holds a list that can still be
        // changed.
        template.setSignatures(new ArrayList<>(Collections.singletonList(signature)));
        model.setPdfTemplate(template);
        // The update resends the original create model, now carrying the template, so name, status
        // and recipients are sent as they were at creation.
        assertNotNull(ok(SimpleMessageModel.class, l -> ServerCall.updateDocument(id, model, l)));
        DocumentShowPdfModel updated = ok(l -> ServerCall.getDocument(id, l));
        assertEquals("sig1", updated.getPdfTemplate().getSignatures().get(0).getId());
        byte[] filled = ok(l -> ServerCall.getOnlyFillPdf(id, l));
        byte[] toSign = ok(l -> ServerCall.getToBeSignedDocument(id, l));
        // The filled PDF and the PDF to be signed are checked only by their first four bytes, the
        // PDF header.
        assertEquals("%PDF", new String(filled, 0, 4));
        assertEquals("%PDF", new String(toSign, 0, 4));

        List<MultipartFileModel> upload = Collections.singletonList(new MultipartFileModel("plan.pdf", "application/pdf", pdf));
        // The multipart upload sends the same PDF bytes under the form field "file".
        assertNotNull(ok(SimpleMessageModel.class, l -> ServerCall.createPdfMultiPart(id, new MultipartFormDataModel("file", upload), l)));
        List<MultipartFileModel> note = Collections.singletonList(new MultipartFileModel("note.txt", "text/plain", "call back".getBytes()));
        AttachFileToPdfReturnModel attached = ok(l -> ServerCall.documentAttachFileToPdf(new DocumentAttachFileToPdfModel(id, note), l));
        // The attachment's extension is reported from the file name note.txt.
        assertEquals("txt", attached.getFileExt());

        ListDocumentsReturnModel list = ok(l -> ServerCall.listDocuments(new ListDocumentsModel(), l));
        // With default list options the result ends at 4, a count that includes the seeded
        // documents as well as this one.
        assertEquals(4L, (long) list.getEnd());
        ListDocStatusCountsModel counts = ok(ServerCall::listDocStatusCounts);
        // The new document was created READY, so it is one of the three READY documents.
        assertEquals(3, counts.getReady());
        assertEquals(1, counts.getSigned());
        GetHistoryLogWithDocIdReturnModel[] log = ok(l -> ServerCall.getHistoryLogWithDocId(id, l));
        // By this point the document has five history entries, and the first one names the
        // logged-in user and an operation.
        assertEquals(5, log.length);
        assertEquals("alice", log[0].getUser());
        assertNotNull(log[0].getOperation());
        GetHistoryLogReturnModel[] all = ok(l -> ServerCall.getHistoryLogWithDate(new GetHistoryLogInputModel(), l));
        // The undated query returns three entries more than this document has; those three belong
        // to other documents.
        assertEquals(log.length + 3, all.length);
        GetHistoryLogInputModel range = new GetHistoryLogInputModel();
        range.setStartDate(log[0].getDate());
        // Starting the range at the date of this document's first entry leaves exactly its own
        // entries, so the other three are dated earlier.
        GetHistoryLogReturnModel[] recent = ok(l -> ServerCall.getHistoryLogWithDate(range, l));
        assertEquals("only this document's entries are as new", log.length, recent.length);
        assertEquals(id, recent[0].getDocId());

        SimpleMessageModel reason = new SimpleMessageModel();
        reason.setMessage("wrong date");
        // Declining with a reason sets the status to DECLINED. It also appends a sixth history
        // entry, at index 5, whose detail is the reason text.
        assertNotNull(ok(SimpleMessageModel.class, l -> ServerCall.declineDocument(id, reason, l)));
        DocumentShowPdfModel declined = ok(l -> ServerCall.getDocument(id, l));
        assertEquals("DECLINED", declined.getStatus());
        GetHistoryLogWithDocIdReturnModel[] afterDecline = ok(l -> ServerCall.getHistoryLogWithDocId(id, l));
        assertEquals("DECLINE", afterDecline[5].getOperation());
        assertEquals("wrong date", afterDecline[5].getDetail());
        // Delete succeeds with a null value, typed as Void, and any later get for the id fails
        // with NotFoundException.
        ok(Void.class, l -> ServerCall.deleteDocument(id, l));
        assertTrue(fails(DocumentShowPdfModel.class, l -> ServerCall.getDocument(id, l)) instanceof NotFoundException);
    }
}
