/*
 * Read-only holder of one result string; nothing here sets it.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class VerificationResultModel implements Serializable {

    private String result;

    public String getResult() {
        return result;
    }
}
