package com.calratec.signing.model;

/**
 * One entry of the history of the caller's documents, with the document it belongs to.
 */
public class GetHistoryLogReturnModel extends GetHistoryLogWithDocIdReturnModel {

    private String docId;

    public String getDocId() {
        return docId;
    }
}
