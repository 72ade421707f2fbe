package com.calratec.signing.model;

import java.io.Serializable;

/**
 * One grant of the user's role, by name.
 */
public class RoleGrantModel implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
