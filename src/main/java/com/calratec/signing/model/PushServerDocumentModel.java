package com.calratec.signing.model;

import java.io.Serializable;
import java.util.Date;

public class PushServerDocumentModel implements Serializable {

    private Date createdAt;

    public Date getCreatedAt() {
        return createdAt;
    }
}
