/*
 * Pairs a list of documents with a Long named end.
 */
package com.calratec.signing.model;

import java.util.List;

public class ListDocumentsReturnModel {
    private List<MassDocumentModel> documents;
    /**
     * Boxed, so it may be null; unboxing it then throws NullPointerException. The documents list
     * is held by reference.
     */
    private Long end;

    public ListDocumentsReturnModel(List<MassDocumentModel> documents, Long end) {
        this.documents = documents;
        this.end = end;
    }

    public List<MassDocumentModel> getDocuments() {
        return documents;
    }

    public void setDocuments(List<MassDocumentModel> documents) {
        this.documents = documents;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }
}
