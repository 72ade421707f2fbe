/*
 * Checked exception whose no-argument form carries a fixed message about a null signature
 * configuration.
 */
package com.calratec.signing.exception;

public class SignatureConfigurationException extends Exception {
    public SignatureConfigurationException() {
        super("Signature Configuration can not be null");
    }

    public SignatureConfigurationException(String message) {
        super(message);
    }
}
