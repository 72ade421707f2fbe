package com.calratec.signing.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a document's history: who did what, with what detail, and when.
 */
public class GetHistoryLogWithDocIdReturnModel implements Serializable {

    private String user;
    private String operation;
    private String detail;
    private Date date;

    public String getUser() {
        return user;
    }

    public String getOperation() {
        return operation;
    }

    public String getDetail() {
        return detail;
    }

    public Date getDate() {
        return date;
    }
}
