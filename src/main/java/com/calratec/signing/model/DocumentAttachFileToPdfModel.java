/*
 * Pairs a document id with the list of files to attach to it.
 */
package com.calratec.signing.model;

import java.util.List;

public class DocumentAttachFileToPdfModel {
    private String docId;
    private List<MultipartFileModel> files;

    /**
     * Leaves docId and files null until the setters run.
     */
    public DocumentAttachFileToPdfModel() {
    }

    /**
     * The files list is stored by reference, not copied here.
     */
    public DocumentAttachFileToPdfModel(String docId, List<MultipartFileModel> files) {
        this.docId = docId;
        this.files = files;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public List<MultipartFileModel> getFiles() {
        return files;
    }

    public void setFiles(List<MultipartFileModel> files) {
        this.files = files;
    }
}
