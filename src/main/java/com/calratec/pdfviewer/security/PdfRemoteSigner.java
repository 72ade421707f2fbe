/*
 * Asynchronous signer contract: certificates and signatures come back through
 * CalratecServiceListener callbacks rather than return values, and a nested handler is told when a
 * token is inserted or removed.
 */
package com.calratec.pdfviewer.security;

import com.calratec.pdfviewer.security.util.SigningCertificateHolder;
import com.calratec.server.services.CalratecServiceListener;

public interface PdfRemoteSigner {

    void readCertificates(CalratecServiceListener<SigningCertificateHolder> _callback);

    void sign(byte[] _toBeSigned, CalratecServiceListener<byte[]> _callback);

    boolean isTokenAvailable();
    void setTokenHandler(RemoteSignerTokenHandler _tokenHandler);
    void clearTokenHandler();

    interface RemoteSignerTokenHandler {
        void tokenInserted();
        void tokenRemoved();
    }

}
