/*
 * Wraps a list of AuditModel records as one serializable body; the list is stored as passed, not
 * copied.
 */
package com.calratec.signing.model;

import java.io.Serializable;
import java.util.List;

public class BulkAuditModel implements Serializable {

    private List<AuditModel> audits;

    public BulkAuditModel(List<AuditModel> audits) {
        this.audits = audits;
    }
}
