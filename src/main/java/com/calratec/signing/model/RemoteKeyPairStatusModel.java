package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Server reply holding a remote key pair's status as a read-only string.
 */
public class RemoteKeyPairStatusModel implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
