/*
 * Produces transaction identifiers as random UUID strings in hyphenated form.
 */
package com.calratec.pdfviewer.security.util;

import java.util.UUID;

public class RemoteKeyPairSigningUtil {

    public static String generateTransactionId() {
        return UUID.randomUUID().toString();
    }


}
