/*
 * Holds one signedContent string, null until set, with no format check.
 */
package com.calratec.signing.model;

public class RemoteKeyPairSignModel {

    private String signedContent;

    public String getSignedContent() {
        return signedContent;
    }

    public void setSignedContent(String signedContent) {
        this.signedContent = signedContent;
    }
}
