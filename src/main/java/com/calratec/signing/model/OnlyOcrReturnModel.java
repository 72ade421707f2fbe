package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Server reply: whether the card was read, and the server's message.
 */
public class OnlyOcrReturnModel implements Serializable {

    private boolean ocrDone;
    private String message;

    public boolean isOcrDone() {
        return ocrDone;
    }

    public String getMessage() {
        return message;
    }
}
