/*
 * Request body for creating or updating a document, filled through setters and read by no getter,
 * so its fields leave the object only through serialization. Recipients, attributes and the PDF
 * template are nested model objects. optionalData carries free-form JSON as a Gson JsonObject
 * without further modelling. expireDate is a java.sql.Timestamp, which can hold nanoseconds beyond
 * a plain Date's milliseconds.
 */
package com.calratec.signing.model;

import com.google.gson.JsonObject;
import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Body of document create and update.
 */
public class CreateDocumentModel implements Serializable {

    private String name;
    private String documentType;
    private String documentFolder;
    private String description;
    private String status;
    private Timestamp expireDate;
    private Recipient[] recipients;
    private DocumentAttribute attributes;
    private String signatureLevel;
    /**
     * Arbitrary extra JSON, passed along as it is.
     */
    private JsonObject optionalData;
    private String message;
    private Template pdfTemplate;

    public void setName(String name) {
        this.name = name;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setDocumentFolder(String documentFolder) {
        this.documentFolder = documentFolder;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExpireDate(Timestamp expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * The array is kept by reference, so changes the caller makes to it afterwards show up in this
     * body.
     */
    public void setRecipients(Recipient[] recipients) {
        this.recipients = recipients;
    }

    public void setAttributes(DocumentAttribute attributes) {
        this.attributes = attributes;
    }

    public void setSignatureLevel(String signatureLevel) {
        this.signatureLevel = signatureLevel;
    }

    public void setOptionalData(JsonObject optionalData) {
        this.optionalData = optionalData;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPdfTemplate(Template pdfTemplate) {
        this.pdfTemplate = pdfTemplate;
    }
}
