package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Request body of POST /sms/otp: the phone number the one-time password goes to.
 */
public class SendOTPModel implements Serializable {
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
