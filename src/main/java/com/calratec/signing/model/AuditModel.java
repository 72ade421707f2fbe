/*
 * Audit record tying a user, id, operation and status to its AuditDetailModel, all fixed at
 * construction and exposed through no accessors.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class AuditModel implements Serializable {

    private String user;
    private String id;
    private String operation;
    private String status;
    private AuditDetailModel detail;

    public AuditModel(String user, String id, String operation, String status, AuditDetailModel detail) {
        this.user = user;
        this.id = id;
        this.operation = operation;
        this.status = status;
        this.detail = detail;
    }
}
