/*
 * Holds the values of a registration request: a name and contact URL, the contact's first name,
 * last name and mail, a billing address, city, country, an app header, a captcha response and a
 * language. It is Serializable, offers an empty constructor and one that fills every field, and
 * checks or normalises nothing.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class RegistrationModel implements Serializable {

    private String name;
    private String contactUrl;
    private String contactName;
    private String contactLastname;
    private String contactMail;
    private String billingAddress;
    private String city;
    private String country;
    private String appHeader;
    private String userCaptchaResponse;
    private String userLanguage;

    /**
     * Leaves all eleven fields null; each must then be filled through its setter.
     */
    public RegistrationModel() {

    }

    /**
     * Parameter order differs from field order: contactMail is seventh, after country, and
     * contactLastname ninth, after appHeader. All eleven are Strings, so swapped arguments still
     * compile; passing the last name seventh, for example, stores it as contactMail.
     */
    public RegistrationModel(String name, String contactUrl, String contactName, String billingAddress, String city, String country, String contactMail, String appHeader, String contactLastname, String userCaptchaResponse, String userLanguage) {
        this.name = name;
        this.contactUrl = contactUrl;
        this.contactName = contactName;
        this.billingAddress = billingAddress;
        this.city = city;
        this.country = country;
        this.contactMail = contactMail;
        this.appHeader = appHeader;
        this.contactLastname = contactLastname;
        this.userCaptchaResponse = userCaptchaResponse;
        this.userLanguage = userLanguage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getContactMail() {
        return contactMail;
    }

    public void setContactMail(String contactMail) {
        this.contactMail = contactMail;
    }

    public String getAppHeader() {
        return appHeader;
    }

    public void setAppHeader(String appHeader) {
        this.appHeader = appHeader;
    }

    public String getContactLastname() {
        return contactLastname;
    }

    public void setContactLastname(String contactLastname) {
        this.contactLastname = contactLastname;
    }

    public String getUserCaptchaResponse() {
        return userCaptchaResponse;
    }

    public void setUserCaptchaResponse(String userCaptchaResponse) {
        this.userCaptchaResponse = userCaptchaResponse;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }
}
