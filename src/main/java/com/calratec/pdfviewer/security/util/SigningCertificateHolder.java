package com.calratec.pdfviewer.security.util;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * What a remote signer reads from its token: the signing certificate (named public key by the
 * callers, since it carries the key) and the chain of certificates above it.
 */
public class SigningCertificateHolder {
    private final X509Certificate publicKey;
    private final List<X509Certificate> certificateChain;

    public SigningCertificateHolder(X509Certificate publicKey, List<X509Certificate> certificateChain) {
        this.publicKey = publicKey;
        this.certificateChain = certificateChain;
    }

    public X509Certificate getPublicKey() {
        return publicKey;
    }

    public List<X509Certificate> getCertificateChain() {
        return certificateChain;
    }
}
