package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Body of POST /user/password: the user's current password and the new one.
 */
public class UpdatePasswordModel implements Serializable {
    private String oldPassword;
    private String newPassword;

    public UpdatePasswordModel(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
