/*
 * Holds nine boolean notification flags, from all and viewed through signedByMe to getEmail and
 * getSms. The only constructor sets them together, and setters change them one by one.
 */
package com.calratec.signing.model;

public class UserNotificationModel {
    private boolean all;
    private boolean viewed;
    private boolean signed;
    private boolean declined;
    private boolean accessFailed;
    private boolean signedByMe;
    private boolean declinedByMe;
    private boolean getEmail;
    private boolean getSms;

    /**
     * Takes all nine flags by position in field order. Because every parameter is a boolean,
     * swapping two arguments still compiles, so call sites must follow this order exactly. No
     * no-argument constructor is declared, so an instance can only be made with all nine values.
     */
    public UserNotificationModel(boolean all, boolean viewed, boolean signed, boolean declined, boolean accessFailed, boolean signedByMe, boolean declinedByMe, boolean getEmail, boolean getSms) {
        this.all = all;
        this.viewed = viewed;
        this.signed = signed;
        this.declined = declined;
        this.accessFailed = accessFailed;
        this.signedByMe = signedByMe;
        this.declinedByMe = declinedByMe;
        this.getEmail = getEmail;
        this.getSms = getSms;
    }

    public boolean isAll() {
        return all;
    }

    /**
     * Setting all leaves the other eight flags as they are; no method keeps them in step.
     */
    public void setAll(boolean all) {
        this.all = all;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public boolean isDeclined() {
        return declined;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public boolean isAccessFailed() {
        return accessFailed;
    }

    public void setAccessFailed(boolean accessFailed) {
        this.accessFailed = accessFailed;
    }

    public boolean isSignedByMe() {
        return signedByMe;
    }

    public void setSignedByMe(boolean signedByMe) {
        this.signedByMe = signedByMe;
    }

    public boolean isDeclinedByMe() {
        return declinedByMe;
    }

    public void setDeclinedByMe(boolean declinedByMe) {
        this.declinedByMe = declinedByMe;
    }

    /**
     * Accessors put the is prefix on the field name, giving isGetEmail and isGetSms.
     */
    public boolean isGetEmail() {
        return getEmail;
    }

    public void setGetEmail(boolean getEmail) {
        this.getEmail = getEmail;
    }

    public boolean isGetSms() {
        return getSms;
    }

    public void setGetSms(boolean getSms) {
        this.getSms = getSms;
    }
}
