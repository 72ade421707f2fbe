/*
 * Carries the three inputs for filling a PDF: the PDF as a String named pdfBase64, a Template and
 * a PdfDataModel.
 */
package com.calratec.signing.model;

public class FillPdfWithTemplateModel {
    private String pdfBase64 ;
    private Template template;
    private PdfDataModel pdfData;

    /**
     * Leaves all three fields null until the setters run.
     */
    public FillPdfWithTemplateModel() {
    }

    /**
     * Stores the given references as they are; nothing is checked or copied.
     */
    public FillPdfWithTemplateModel(String pdfBase64, Template template, PdfDataModel pdfData) {
        this.pdfBase64 = pdfBase64;
        this.template = template;
        this.pdfData = pdfData;
    }

    public String getPdfBase64() {
        return pdfBase64;
    }

    public void setPdfBase64(String pdfBase64) {
        this.pdfBase64 = pdfBase64;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public PdfDataModel getPdfData() {
        return pdfData;
    }

    public void setPdfData(PdfDataModel pdfData) {
        this.pdfData = pdfData;
    }
}
