/*
 * Carries one recipient's email, name, type, note, authentication settings, order number and
 * mobile number. The only constructor takes all nine values, so no empty instance exists; each
 * field can be changed later through its setter, and the package-private fields can also be
 * reached directly from the same package.
 */
package com.calratec.signing.model;

public class Recipient {

    String email;
    String name;
    String recipientType;
    String note;
    /**
     * A Boolean object that may be null; unboxing it to boolean in that case throws a
     * NullPointerException.
     */
    Boolean authRequired;
    String authCode;
    String authDeliveryType;
    /**
     * A primitive int, so it can never be null; nothing here checks its range or that it is unique
     * among recipients.
     */
    int orderNum;
    String mobileNumber;

    public Recipient(String email, String name, String recipientType, String note, Boolean authRequired, String authCode, String authDeliveryType, int orderNum, String mobileNumber){
        this.email = email;
        this.name = name;
        this.recipientType = recipientType;
        this.note = note;
        this.authRequired = authRequired;
        this.authCode = authCode;
        this.authDeliveryType = authDeliveryType;
        this.orderNum = orderNum;
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(String recipientType) {
        this.recipientType = recipientType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Boolean getAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(Boolean authRequired) {
        this.authRequired = authRequired;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthDeliveryType() {
        return authDeliveryType;
    }

    public void setAuthDeliveryType(String authDeliveryType) {
        this.authDeliveryType = authDeliveryType;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
