/*
 * Converts raw bytes and X.509 certificates to Base64 text and back, using Android's Base64 with
 * default flags in both directions.
 */
package com.calratec.pdfviewer.security.util;

import android.util.Base64;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class RemoteKeyPairConverter {
    /**
     * Encodes the certificate's encoded bytes; DEFAULT flags wrap longer output with line breaks.
     */
    public static String certificateToString(X509Certificate certificate) throws CertificateEncodingException {
        return Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT);
    }

    public static String contentToString(byte [] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static byte[] stringToContent(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
