/*
 * Holds one toBeSignedContent string; it starts null and is stored as given, with no encoding or
 * format check.
 */
package com.calratec.signing.model;

public class RemoteKeyPairToBeSignedModel {

    private String toBeSignedContent;

    public String getToBeSignedContent() {
        return toBeSignedContent;
    }

    public void setToBeSignedContent(String toBeSignedContent) {
        this.toBeSignedContent = toBeSignedContent;
    }
}
