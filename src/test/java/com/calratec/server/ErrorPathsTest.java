/*
 * Checks how failures map to the client's exception types. A token the server rejects gives
 * UnauthorizedException, and an unknown id gives NotFoundException. A request the server refuses
 * gives exactly ServerErrorException, and a port with nothing listening gives
 * ConnectivityException. Every one arrives through onFailure, which fails() waits for.
 */
package com.calratec.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calratec.server.error.ConnectivityException;
import com.calratec.server.error.NotFoundException;
import com.calratec.server.error.ServerErrorException;
import com.calratec.server.error.UnauthorizedException;
import com.calratec.server.services.ServerCall;
import com.calratec.signing.model.DocumentShowPdfModel;
import com.calratec.signing.model.PdfTemplateModel;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.ToBeSignedDocumentModel;
import com.calratec.signing.model.UpdatePasswordModel;
import com.calratec.signing.model.UserModel;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

public class ErrorPathsTest extends ServerTestBase {

    @Test
    public void expiredOrUnknownTokenIsUnauthorized() {
        // validUntil is set ten minutes ahead so the client does not refresh first and sends the
        // token as it is.
        long future = System.currentTimeMillis() + 600_000;
        // The server's token store issues a genuine token for the user with a negative lifetime,
        // so it has already expired when it is sent.
        String expired = server.store().issue("alice", -60);
        Authentication.store(Authentication.getSharedPreferences(), "alice", expired, "RT-none", future);
        assertTrue(fails(UserModel.class, ServerCall::getSelf) instanceof UnauthorizedException);

        // A token the server never issued is rejected in the same way, this time on the
        // to-be-signed list call.
        Authentication.store(Authentication.getSharedPreferences(), "alice", "AT-unknown", "RT-none", future);
        assertTrue(fails(ToBeSignedDocumentModel[].class, ServerCall::listToBeSignedDocuments) instanceof UnauthorizedException);
    }

    @Test
    public void unknownIdIsNotFound() {
        loginAlice();
        assertTrue(fails(DocumentShowPdfModel.class, l -> ServerCall.getDocument("no-such-doc", l)) instanceof NotFoundException);
        assertTrue(fails(PdfTemplateModel.class, l -> ServerCall.getTemplate("no-such-template", l)) instanceof NotFoundException);
    }

    @Test
    public void rejectedRequestIsAServerError() {
        loginAlice();
        Exception e = fails(SimpleMessageModel.class, l -> ServerCall.updatePassword(new UpdatePasswordModel("wrong", "new-pw"), l));
        // The classes are compared exactly, so a subclass of ServerErrorException would fail this
        // check.
        assertEquals(ServerErrorException.class, e.getClass());
    }

    @Test
    public void noServerListeningIsAConnectivityFailure() throws Exception {
        int port;
        // Binding to port 0 lets the system choose a free port, and closing the socket at the end
        // of the try leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        EndpointManager.setServerUrl("http://127.0.0.1:" + port);
        // An API key is set so that no login is needed, because a login would itself need the
        // unreachable server.
        Authentication.setApiKey("key-frontdesk-7f3a9c");
        assertTrue(fails(UserModel.class, ServerCall::getSelf) instanceof ConnectivityException);
    }
}
