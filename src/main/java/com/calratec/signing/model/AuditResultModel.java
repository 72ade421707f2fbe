/*
 * Holds one result string; getResult and setResult read and write the field named message.
 */
package com.calratec.signing.model;

public class AuditResultModel {
    private String message;


    public String getResult() {
        return message;
    }

    public void setResult(String result) {
        this.message = result;
    }
}
