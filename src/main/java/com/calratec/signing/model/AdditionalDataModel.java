/*
 * Carries thirteen account and signing settings in one mutable object, set all at once through the
 * constructor and changed one field at a time through setters. Getters hand back the stored
 * references, so the signs list and the nested billing, detail and notification objects are shared
 * with whoever holds them.
 */
package com.calratec.signing.model;

import java.util.List;

public class AdditionalDataModel {
    private UserBillingModel billing;
    private String company;
    /**
     * Plain int with no range check; zero or negative values are stored as given.
     */
    private int expire;
    /**
     * Held by reference: setSigns keeps the caller's list and getSigns returns that same list, so
     * changes made through either side show up in this model.
     */
    private List<UserSignModel> signs;
    private String operation;
    private String status;
    private AuditDetailModel detail;
    private UserNotificationModel notification;
    /**
     * A double, so fractional values are kept; nothing here checks its sign or range.
     */
    private double paperSavingMultiplier;
    private String department;
    private String role;
    private String dateFormat;
    private String mobilePhone;

    /**
     * The only constructor, so every instance needs all thirteen values; the arguments are
     * positional and several are adjacent Strings (operation, status, then department, role,
     * dateFormat, mobilePhone), so swapping two of them still compiles and stores each value in
     * the wrong field.
     */
    public AdditionalDataModel(UserBillingModel billing, String company, int expire, List<UserSignModel> signs, String operation, String status, AuditDetailModel detail, UserNotificationModel notification, double paperSavingMultiplier, String department, String role, String dateFormat, String mobilePhone) {
        this.billing = billing;
        this.company = company;
        this.expire = expire;
        this.signs = signs;
        this.operation = operation;
        this.status = status;
        this.detail = detail;
        this.notification = notification;
        this.paperSavingMultiplier = paperSavingMultiplier;
        this.department = department;
        this.role = role;
        this.dateFormat = dateFormat;
        this.mobilePhone = mobilePhone;
    }

    public UserBillingModel getBilling() {
        return billing;
    }

    public void setBilling(UserBillingModel billing) {
        this.billing = billing;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public List<UserSignModel> getSigns() {
        return signs;
    }

    public void setSigns(List<UserSignModel> signs) {
        this.signs = signs;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public AuditDetailModel getDetail() {
        return detail;
    }

    public void setDetail(AuditDetailModel detail) {
        this.detail = detail;
    }

    public UserNotificationModel getNotification() {
        return notification;
    }

    public void setNotification(UserNotificationModel notification) {
        this.notification = notification;
    }

    public double getPaperSavingMultiplier() {
        return paperSavingMultiplier;
    }

    public void setPaperSavingMultiplier(double paperSavingMultiplier) {
        this.paperSavingMultiplier = paperSavingMultiplier;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}
