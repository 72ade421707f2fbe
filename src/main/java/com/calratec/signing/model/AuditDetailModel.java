/*
 * Holds one audit event's date, message, IP and location, fixed by the constructor; with no
 * getters or setters, the fields are reached only reflectively, e.g. by a serializer.
 */
package com.calratec.signing.model;

import java.io.Serializable;
import java.util.Date;

public class AuditDetailModel implements Serializable {

    private Date date;
    private String message;
    private String ip;
    private String location;

    public AuditDetailModel(Date date, String message, String ip, String location) {
        this.date = date;
        this.message = message;
        this.ip = ip;
        this.location = location;
    }
}
