/*
 * Request body for setting up a remote key pair: a public key, a certificate chain as strings, and
 * a transaction id. It is filled through setters and read by no getter; the chain list is kept by
 * reference.
 */
package com.calratec.signing.model;

import java.io.Serializable;
import java.util.List;

public class RemoteKeyPairInitModel implements Serializable {

    private String publicKey;
    private List<String> certificateChain;
    private String transactionId;

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setCertificateChain(List<String> certificateChain) {
        this.certificateChain = certificateChain;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
