/*
 * Bundles a TemplateSignModel, a PdfTemplateModel and PDF data as a string. The one constructor
 * needs all three; being Serializable, writing it requires non-null values of the two model fields
 * to be serializable too.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class SignWithTemplateModel implements Serializable {

    private TemplateSignModel signModel;
    private PdfTemplateModel template;
    private String pdfData;

    public SignWithTemplateModel(TemplateSignModel signModel, PdfTemplateModel template, String pdfData) {
        this.signModel = signModel;
        this.template = template;
        this.pdfData = pdfData;
    }

    public TemplateSignModel getSignModel() {
        return signModel;
    }

    public void setSignModel(TemplateSignModel signModel) {
        this.signModel = signModel;
    }

    public PdfTemplateModel getTemplate() {
        return template;
    }

    public void setTemplate(PdfTemplateModel template) {
        this.template = template;
    }

    public String getPdfData() {
        return pdfData;
    }

    public void setPdfData(String pdfData) {
        this.pdfData = pdfData;
    }
}
