/*
 * Pairs a signer id with a biometric string, both plain values with no checks.
 */
package com.calratec.signing.model;

public class VerificationModel {

    private String signerId;
    private String biometric;

    public VerificationModel() {
    }

    public VerificationModel(String id, String biometric) {
        this.signerId = id;
        this.biometric = biometric;
    }

    /**
     * getId and setId read and write the signerId field, so that field is exposed as the property
     * id.
     */
    public String getId() {
        return signerId;
    }

    public void setId(String id) {
        this.signerId = id;
    }

    public String getBiometric() {
        return biometric;
    }

    public void setBiometric(String biometric) {
        this.biometric = biometric;
    }

}
