/*
 * Runs one ordered scenario against the server as alice. It lists, fetches, pages and searches
 * templates, fills template t1 by two routes, attaches a file to it, and copies it into a
 * document. The steps share server state, so their order matters. The attach step must follow the
 * first read of t1 because the two updatedAt values are compared. The final search expects the new
 * copy to come back first. Generated PDFs are checked through the text that PDFBox extracts.
 */
package com.calratec.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calratec.server.services.ServerCall;
import com.calratec.signing.model.AttachFileToPdfReturnModel;
import com.calratec.signing.model.FillPdfWithTemplateModel;
import com.calratec.signing.model.ListTemplateWithPagingModel;
import com.calratec.signing.model.ListTemplatesReturnModel;
import com.calratec.signing.model.MultipartFileModel;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PdfFillModel;
import com.calratec.signing.model.PdfTemplateModel;
import com.calratec.signing.model.SearchTemplateModel;
import com.calratec.signing.model.TemplateAttachFileToPdfModel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class TemplatesTest extends ServerTestBase {

    @Test
    public void templates() throws Exception {
        loginAlice();
        PdfTemplateModel[] all = ok(ServerCall::listTemplates);
        assertEquals(3, all.length);
        PdfTemplateModel consent = ok(l -> ServerCall.getTemplate("t1", l));
        assertEquals(1, consent.getTemplate().getSignatures().size());
        assertEquals(2, consent.getTemplate().getEditTextFields().size());

        // Page 0 of size 2, sorted by name descending: getFilteredListSize still counts all 3
        // templates, while the list holds only the two on this page, expected as t1 then t3.
        ListTemplatesReturnModel page = ok(l -> ServerCall.getTemplatesWithPaging(new ListTemplateWithPagingModel("name", "DESC", 0, 2), l));
        assertEquals(3, page.getFilteredListSize());
        assertEquals("t1", page.getTemplateList()[0].getId());
        assertEquals("t3", page.getTemplateList()[1].getId());
        // A search for "notice" over names is expected to match exactly one of the three
        // templates.
        ListTemplatesReturnModel found = ok(l -> ServerCall.searchTemplates(new SearchTemplateModel("notice", "name", "ASC", 0, 10), l));
        assertEquals(1, found.getFilteredListSize());

        // values are filled in at the template's fields
        PdfEditTextDataModel name = new PdfEditTextDataModel();
        // The value is tied to the template's first edit-text field only by that field's id.
        name.setId(consent.getTemplate().getEditTextFields().get(0).getId());
        name.setValue("Jane Roe");
        PdfDataModel data = new PdfDataModel();
        data.setEditTextFields(Collections.singletonList(name));
        PdfFillModel fill = new PdfFillModel();
        fill.setPdfData(data);
        byte[] generated = ok(l -> ServerCall.generatePdf("t1", fill, l));
        assertTrue(text(generated).contains("Jane Roe"));
        // With an empty fill model, generatePdf yields an unfilled t1. That PDF is base64-encoded
        // and filled again together with the template and the same data, so fillPdfWithTemplate
        // has to place "Jane Roe" by itself.
        byte[] blank = ok(l -> ServerCall.generatePdf("t1", new PdfFillModel(), l));
        FillPdfWithTemplateModel withTemplate = new FillPdfWithTemplateModel(Base64.getEncoder().encodeToString(blank), consent.getTemplate(), data);
        byte[] filled = ok(l -> ServerCall.fillPdfWithTemplate(withTemplate, l));
        assertTrue(text(filled).contains("Jane Roe"));

        List<MultipartFileModel> files = Collections.singletonList(new MultipartFileModel("xray.png", "image/png", new byte[]{1, 2, 3}));
        // A file named xray.png with type image/png is expected to come back with the extension
        // png.
        AttachFileToPdfReturnModel attached = ok(l -> ServerCall.templateAttachFileToPdf(new TemplateAttachFileToPdfModel("t1", files), l));
        assertEquals("png", attached.getFileExt());
        PdfTemplateModel changed = ok(l -> ServerCall.getTemplate("t1", l));
        // Attaching changes t1 on the server, so its updatedAt must be later than in the copy read
        // at the start.
        assertTrue(changed.getUpdatedAt().after(consent.getUpdatedAt()));

        String docId = ok(l -> ServerCall.copyFromTemplate("t1", l));
        ListTemplatesReturnModel instances = ok(l -> ServerCall.searchTemplateInstance(new ListTemplateWithPagingModel("name", "ASC", 0, 10), l));
        // With name ascending from page 0, the document just copied from t1 is expected to be the
        // first template instance.
        assertEquals(docId, instances.getTemplateList()[0].getId());
    }

    /**
     * Extracts all text of the PDF so the checks above can look for the filled value with
     * contains.
     */
    private static String text(byte[] pdf) throws Exception {
        return new PDFTextStripper().getText(Loader.loadPDF(pdf));
    }
}
