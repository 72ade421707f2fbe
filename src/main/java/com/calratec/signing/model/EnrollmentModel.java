/*
 * Holds one signer enrollment: an id, ordered biometric strings, extra store attributes and
 * optional JSON data.
 */
package com.calratec.signing.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class EnrollmentModel {

    private String signerId;
    /**
     * Starts as an empty ArrayList so addBiometrics works on a new instance.
     */
    private List<String> biometrics = new ArrayList<>();
    private ExtraStoreAttributes extraStoreAttributes;
    private JsonObject optionalData;
    public String getId() {
        return signerId;
    }

    public void setId(String id) {
        this.signerId = id;
    }

    public List<String> getBiometrics() {
        return biometrics;
    }

    public void setBiometrics(List<String> biometric) {
        this.biometrics = biometric;
    }

    /**
     * Uses List.add(index, element): with [a, b], addBiometrics(1, x) gives [a, x, b]; order must
     * be from 0 to size or IndexOutOfBoundsException is thrown.
     */
    public void addBiometrics(int order, String biometric) {
        this.biometrics.add(order, biometric);
    }
    /**
     * Because order is an int, this calls List.remove(int) and deletes by position, shifting later
     * entries down by one.
     */
    public void removeBiometrics(int order) {
        this.biometrics.remove(order);
    }

    public ExtraStoreAttributes getExtraStoreAttributes() {
        return extraStoreAttributes;
    }

    public void setExtraStoreAttributes(ExtraStoreAttributes extraStoreAttributes) {
        this.extraStoreAttributes = extraStoreAttributes;
    }

    public JsonObject getOptionalData() {
        return optionalData;
    }

    public void setOptionalData(JsonObject optionalData) {
        this.optionalData = optionalData;
    }
}
