/*
 * Carries a username and a captcha response for starting a password reset.
 */
package com.calratec.signing.model;

public class ResetPasswordInitRequestModel {

    private String username;
    private String userCaptchaResponse;

    /**
     * Leaves both values null for later setters; the two-argument constructor stores them as given
     * without checks.
     */
    public ResetPasswordInitRequestModel() {

    }

    public ResetPasswordInitRequestModel(String username, String userCaptchaResponse) {
        this.username = username;
        this.userCaptchaResponse = userCaptchaResponse;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserCaptchaResponse() {
        return userCaptchaResponse;
    }

    public void setUserCaptchaResponse(String userCaptchaResponse) {
        this.userCaptchaResponse = userCaptchaResponse;
    }
}
