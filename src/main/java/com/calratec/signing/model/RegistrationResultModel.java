/*
 * The result accessors read and write the single field named message.
 */
package com.calratec.signing.model;

public class RegistrationResultModel {

    private String message;

    public String getResult() {
        return message;
    }

    public void setResult(String message) {
        this.message = message;
    }
}
