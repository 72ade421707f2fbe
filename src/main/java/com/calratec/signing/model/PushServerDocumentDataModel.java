/*
 * Groups a PDF string, a PdfDataModel, a template id and a PdfTemplateModel for one document; all
 * four start null and are optional.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;

import java.util.Objects;

public class PushServerDocumentDataModel {
    private String pdf;
    private PdfDataModel pdfData;
    private String templateId;
    private PdfTemplateModel template;

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public PdfDataModel getPdfData() {
        return pdfData;
    }

    public void setPdfData(PdfDataModel pdfData) {
        this.pdfData = pdfData;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public PdfTemplateModel getTemplate() {
        return template;
    }

    public void setTemplate(PdfTemplateModel template) {
        this.template = template;
    }

    @Override
    public boolean equals(Object obj) {
        // Anything not an instance of this class, null included, is unequal; subclass instances
        // pass.
        if(obj == null || !(obj instanceof PushServerDocumentDataModel)) {
            return false;
        }
        PushServerDocumentDataModel pushServerDocumentDataModelComparing = (PushServerDocumentDataModel)obj;
        return ModelUtils.checkNullOrEquals(this.pdf, pushServerDocumentDataModelComparing.pdf) &&
               ModelUtils.checkNullOrEquals(this.pdfData, pushServerDocumentDataModelComparing.pdfData) &&
               ModelUtils.checkNullOrEquals(this.templateId, pushServerDocumentDataModelComparing.templateId) &&
               ModelUtils.checkNullOrEquals(this.template, pushServerDocumentDataModelComparing.template);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so a model with nothing set still gets a hash without
        // throwing.
        return Objects.hash(pdf, pdfData, templateId, template);
    }
}
