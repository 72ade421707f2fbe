/*
 * Read-only document entry with no setters and no constructor that takes values, so its fields can
 * only be filled by reflection; left unfilled, every getter returns null.
 */
package com.calratec.signing.model;

import java.io.Serializable;
import java.util.Date;

public class ToBeSignedDocumentModel implements Serializable {

    private String id;
    private String name;
    private String email;
    private Date createdAt;
    private PdfTemplateModel pdfTemplate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public PdfTemplateModel getPdfTemplate() {
        return pdfTemplate;
    }
}
