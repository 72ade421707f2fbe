/*
 * Read-only user profile with no setters, so its fields are filled only by reflection.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class UserModel implements Serializable {

    private String username;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * A Boolean object, so an absent value reads as null rather than false; unboxing it to boolean
     * would throw.
     */
    private Boolean autoLogin;

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getAutoLogin() {
        return autoLogin;
    }
}
