/*
 * Checks PdfDataModel snapshots of edit-text values. cloneInner makes an equal copy that later
 * edits and closeEditables on the source leave alone. equalsForPage and clonePage compare and copy
 * one page's fields, using the shared template to know which field sits on which page.
 */
package com.calratec.signing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calratec.pdfviewer.util.PdfUtil;

import java.util.Arrays;

import org.junit.Test;

public class PdfDataModelTest {

    private static PdfEditTextFieldModel field(String id, int page) {
        PdfEditTextFieldModel field = new PdfEditTextFieldModel();
        field.setId(id);
        // The rectangle's last argument is the page and is 1-based here, while equalsForPage and
        // clonePage take 0-based indexes: field "b" on page 2 is page index 1.
        field.setRectangle(new PdfRectangleModel(0, 0, 10, 10, page));
        return field;
    }

    /**
     * Shared by data() and the page tests, because equalsForPage and clonePage need it to map
     * fields to pages.
     */
    private final Template template = new Template();

    /** Data of a template with edit text "a" on page 1 and "b" on page 2, as the viewer holds it. */
    private PdfDataModel data(String a, String b) {
        template.setEditTextFields(Arrays.asList(field("a", 1), field("b", 2)));
        PdfUtil.nonNullArrays(template);
        PdfDataModel data = new PdfDataModel();
        // One data entry per template field in template order, so index 0 is "a" and index 1 is
        // "b".
        data.setEditTextFields(PdfUtil.populateEditTextDataModel(template.getEditTextFields()));
        PdfUtil.nonNullArrays(data);
        data.getEditTextFields().get(0).setValue(a);
        data.getEditTextFields().get(1).setValue(b);
        return data;
    }

    @Test
    public void copyIsEqualAndIndependentOfTheSource() {
        PdfDataModel current = data("x", "y");
        PdfDataModel snapshot = new PdfDataModel();
        current.cloneInner(snapshot);
        current.closeEditables();
        assertEquals(snapshot, current);
        assertTrue(snapshot.getEditTextFields().get(0).getEditable());

        current.getEditTextFields().get(1).setValue("changed");
        assertNotEquals(snapshot, current);
        assertEquals("y", snapshot.getEditTextFields().get(1).getValue());
    }

    @Test
    public void changeIsSeenOnItsPageOnlyAndMergedBackPerPage() {
        PdfDataModel current = data("x", "y");
        PdfDataModel snapshot = new PdfDataModel();
        current.cloneInner(snapshot);

        current.getEditTextFields().get(1).setValue("changed");
        // Only "b" changed, so page index 0 still compares equal and page index 1 does not.
        assertTrue(snapshot.equalsForPage(current, 0, template));
        assertFalse(snapshot.equalsForPage(current, 1, template));

        // Copying page 1 alone brings "changed" into the snapshot, which then equals the source
        // again because no other field differed.
        current.clonePage(snapshot, 1, template);
        assertEquals(snapshot, current);
    }
}
