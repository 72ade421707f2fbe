package com.calratec.signing;

import static com.calratec.signing.PadStrokes.line;
import static com.calratec.signing.PadStrokes.newPad;

import com.calratec.server.ServerTestBase;
import com.calratec.signing.model.SignatureMessageModel;

import org.junit.Test;

/** saveSignature against the stand-in server, which parses the ISO data it is sent. */
public class SignaturePadUploadTest extends ServerTestBase {

    @Test
    public void padSignatureIsSavedForTheSigner() throws Exception {
        loginAlice();
        SignaturePad pad = newPad();
        line(pad, 50, 350, 100);

        ServerTestBase.<SignatureMessageModel>ok(l -> {
            try {
                pad.saveSignature("signer-1", l);
            } catch (Exception e) {
                // Wrapping turns any exception thrown by saveSignature inside the lambda into a
                // test failure.
                throw new AssertionError(e);
            }
        });
    }
}
