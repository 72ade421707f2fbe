/*
 * Holds who enrolled and when; enrolledAt stays a plain String, so no date parsing or check
 * happens here.
 */
package com.calratec.signing.model;

public class SignatureEnrollmentCheckModel {
    private String enrolledBy;
    private String enrolledAt;

    public String getEnrolledBy() {
        return enrolledBy;
    }

    public void setEnrolledBy(String enrolledBy) {
        this.enrolledBy = enrolledBy;
    }

    public String getEnrolledAt() {
        return enrolledAt;
    }

    public void setEnrolledAt(String enrolledAt) {
        this.enrolledAt = enrolledAt;
    }
}
