/*
 * Wraps a list of PdfTemplateModel results; the list stays null until setTemplates is called.
 */
package com.calratec.signing.model;

import java.util.List;

public class TemplateQueryResultModel {

    private List<PdfTemplateModel> templates;

    public List<PdfTemplateModel> getTemplates() {
        return templates;
    }

    public void setTemplates(List<PdfTemplateModel> templates) {
        this.templates = templates;
    }
}
