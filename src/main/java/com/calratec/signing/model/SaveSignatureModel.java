/*
 * Pairs a signer id with a biometric string; the empty constructor leaves both null, and the
 * two-argument one stores them unchecked.
 */
package com.calratec.signing.model;

public class SaveSignatureModel {
    private String signerId;
    private String biometric;

    public SaveSignatureModel() {

    }

    public SaveSignatureModel(String signerId, String biometric) {
        this.signerId = signerId;
        this.biometric = biometric;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    public String getBiometric() {
        return biometric;
    }

    public void setBiometric(String biometric) {
        this.biometric = biometric;
    }
}
