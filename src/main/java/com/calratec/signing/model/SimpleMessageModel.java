package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Plain {message} body, sent and received by many calls. A decline carries its reason in it.
 */
public class SimpleMessageModel implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
