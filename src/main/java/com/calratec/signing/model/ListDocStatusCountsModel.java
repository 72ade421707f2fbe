/*
 * Holds five document counts by status label: all, signed, ready, declined and expired.
 */
package com.calratec.signing.model;

public class ListDocStatusCountsModel {
    private int all;
    private int signed;
    private int ready;
    private int declined;
    private int expired;

    /**
     * Leaves every count at zero.
     */
    public ListDocStatusCountsModel() {
    }

    /**
     * All five arguments are ints in this order, so swapping two compiles silently; nothing checks
     * that counts are non-negative or that all relates to the others.
     */
    public ListDocStatusCountsModel(int all, int signed, int ready, int declined, int expired) {
        this.all = all;
        this.signed = signed;
        this.ready = ready;
        this.declined = declined;
        this.expired = expired;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public int getReady() {
        return ready;
    }

    public void setReady(int ready) {
        this.ready = ready;
    }

    public int getDeclined() {
        return declined;
    }

    public void setDeclined(int declined) {
        this.declined = declined;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }
}
