/*
 * Collects audit entries for one document and operation in memory and uploads them together in a
 * single bulk server call. Each add stamps its entry with the current time, the device IP address
 * and a GPS location string read at that moment. send posts whatever has built up so far and does
 * not clear the list, so a second send posts the same entries again.
 */
package com.calratec.pdfviewer.util;

import android.content.Context;
import android.util.Log;

import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.model.AuditDetailModel;
import com.calratec.signing.model.AuditModel;
import com.calratec.signing.model.AuditResultModel;
import com.calratec.signing.model.BulkAuditModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditTrail {
    private String id;
    private String user;
    private String operation;
    private Context mContext;
    private TrackGPS gps;

    private List<AuditModel> audits;


    public AuditTrail (String user, String id, String operation, Context context) {
        this.user = user;
        this.id = id;
        this.operation = operation;
        mContext = context;
        // One tracker is created per trail and queried on every add.
        gps = new TrackGPS(mContext);
        audits = new ArrayList<>();
    }

    public String getId() { return id; }

    public void add(String status, String message) {
        audits.add(new AuditModel(user, id, operation, status,
                new AuditDetailModel(new Date(), message, (NetworkUtil.getIPAddress(true)), getLocation())));
    }

    public void send(CalratecServiceListener<AuditResultModel> listener) {
        Log.d("AUDIT: ", "Sending " + audits.size() + " audits for docId=" + id);
        ServerCall.sendBulkAudit(new BulkAuditModel(audits), listener);
    }

    /**
     * Returns latitude and longitude joined by a comma in Double.toString form, such as
     * "41.0,29.0", or "N/A" when GPS cannot supply a location.
     */
    private String getLocation() {
        if (gps.canGetLocation()) {
            return  (Double.toString(gps.getLatitude()) + "," + Double.toString(gps.getLongitude()));
        }
        return "N/A";
    }

    public int getAuditSize() {
        return audits.size();
    }

}
