package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Body of POST /user/me: the profile fields to change; a null field is left as it is.
 */
public class UpdateUserModel implements Serializable {
    private String firstName;
    private String lastName;
    private String email;

    public UpdateUserModel(String firstName, String lastName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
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
}
