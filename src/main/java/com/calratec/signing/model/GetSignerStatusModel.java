package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Server reply: the recipient's status, SIGNED, WAITING, or the document's status when it is
 * no longer open.
 */
public class GetSignerStatusModel implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
