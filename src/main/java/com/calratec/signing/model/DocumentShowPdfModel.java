/*
 * Gathers what is shown about one document: identity, creator, signing server details, status and
 * expiry, recipients, attributes, template and preview data. The constructor fills nineteen
 * fields; message, attachments, pdfPreview, optionalData, pdfTemplateData and pdfId stay null
 * until their setters are called. Every field has package access, so other classes in this package
 * can read or write them without going through the accessors.
 */
package com.calratec.signing.model;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.sql.Timestamp;

public class DocumentShowPdfModel implements Serializable {
    String id;
    String name;
    /**
     * java.sql.Timestamp values, as is expireDate; the references are stored and returned as
     * given, so a caller that mutates one changes this model.
     */
    Timestamp createdAt;
    String createdBy;
    String signServerId;
    String signServerSoftwareVersion;
    String hash;
    String message;
    /**
     * Arrays for attachments and recipients are stored and returned by reference, so writing into
     * the array a getter returns changes this object's contents.
     */
    String[] attachments;
    String pdfPreview;
    /**
     * A Gson JsonObject tree, kept as received and returned by reference by getOptionalData.
     */
    JsonObject optionalData;
    PdfDataModel pdfTemplateData;
    /**
     * Set by the constructor; a plain int, so it is never null and no range check is applied.
     */
    int numberOfPages;
    String documentType;
    String documentFolder;
    String description;
    String status;
    Timestamp expireDate;
    Recipient[] recipients;
    DocumentAttribute attributes;
    String signatureLevel;
    Template pdfTemplate;
    String orgId;
    String currentUser;
    /**
     * Not a constructor parameter; stays null until setPdfId is called.
     */
    String pdfId;

    /**
     * Reads pdfId, which the constructor never sets; its setter sits with the other setters near
     * the end.
     */
    public String getPdfId() {
        return pdfId;
    }

    /**
     * Arguments are positional and include long runs of adjacent Strings such as signServerId,
     * signServerSoftwareVersion and hash, or documentType, documentFolder, description and status,
     * so swapping two of them compiles and stores values in the wrong fields.
     */
    public DocumentShowPdfModel(String id, String name, Timestamp createdAt, String createdBy, String signServerId, String signServerSoftwareVersion, String hash, int numberOfPages, String documentType, String documentFolder, String description, String status, Timestamp expireDate, Recipient[] recipients, DocumentAttribute attributes, String signatureLevel, Template pdfTemplate, String orgId, String currentUser) {
        this.id = id;
        this.name = name;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.signServerId = signServerId;
        this.signServerSoftwareVersion = signServerSoftwareVersion;
        this.hash = hash;
        this.numberOfPages = numberOfPages;
        this.documentType = documentType;
        this.documentFolder = documentFolder;
        this.description = description;
        this.status = status;
        this.expireDate = expireDate;
        this.recipients = recipients;
        this.attributes = attributes;
        this.signatureLevel = signatureLevel;
        this.pdfTemplate = pdfTemplate;
        this.orgId = orgId;
        this.currentUser = currentUser;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getSignServerId() {
        return signServerId;
    }

    public void setSignServerId(String signServerId) {
        this.signServerId = signServerId;
    }

    public String getSignServerSoftwareVersion() {
        return signServerSoftwareVersion;
    }

    public void setSignServerSoftwareVersion(String signServerSoftwareVersion) {
        this.signServerSoftwareVersion = signServerSoftwareVersion;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDocumentFolder() {
        return documentFolder;
    }

    public void setDocumentFolder(String documentFolder) {
        this.documentFolder = documentFolder;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Timestamp getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Timestamp expireDate) {
        this.expireDate = expireDate;
    }

    public Recipient[] getRecipients() {
        return recipients;
    }

    public void setRecipients(Recipient[] recipients) {
        this.recipients = recipients;
    }

    public DocumentAttribute getAttributes() {
        return attributes;
    }

    public void setAttributes(DocumentAttribute attributes) {
        this.attributes = attributes;
    }

    public String getSignatureLevel() {
        return signatureLevel;
    }

    public void setSignatureLevel(String signatureLevel) {
        this.signatureLevel = signatureLevel;
    }

    public Template getPdfTemplate() {
        return pdfTemplate;
    }

    public void setPdfTemplate(Template pdfTemplate) {
        this.pdfTemplate = pdfTemplate;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * The getters from here on read fields the constructor does not set, so each returns null on
     * an instance that has only been constructed.
     */
    public String getMessage() {
        return message;
    }

    public String[] getAttachments() {
        return attachments;
    }

    public String getPdfPreview() {
        return pdfPreview;
    }

    public JsonObject getOptionalData() {
        return optionalData;
    }

    public PdfDataModel getPdfTemplateData() {
        return pdfTemplateData;
    }

    /**
     * Apart from direct package access, these setters are the only way to fill the six fields the
     * constructor skips.
     */
    public void setPdfId(String pdfId) {
        this.pdfId = pdfId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAttachments(String[] attachments) {
        this.attachments = attachments;
    }

    public void setPdfPreview(String pdfPreview) {
        this.pdfPreview = pdfPreview;
    }

    public void setOptionalData(JsonObject optionalData) {
        this.optionalData = optionalData;
    }

    public void setPdfTemplateData(PdfDataModel pdfTemplateData) {
        this.pdfTemplateData = pdfTemplateData;
    }
}
