package com.calratec.pdfviewer.security.util;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * What a remote signer reads from its token: the signing certificate, which carries the public
 * key, and the chain of certificates above it.
 */
public class SigningCertificateHolder {
    private final X509Certificate signingCertificate;
    private final List<X509Certificate> certificateChain;

    public SigningCertificateHolder(X509Certificate signingCertificate, List<X509Certificate> certificateChain) {
        this.signingCertificate = signingCertificate;
        this.certificateChain = certificateChain;
    }

    public X509Certificate getSigningCertificate() {
        return signingCertificate;
    }

    public List<X509Certificate> getCertificateChain() {
        return certificateChain;
    }
}
