package com.calratec.server.error;

import com.github.scribejava.core.model.Response;

import java.io.IOException;

/**
 * Exception thrown when the server answers a request with an error
 */
public class ServerErrorException extends Exception {
    /**
     * Construct a ServerErrorException with the specified detail message.
     *
     * @param message error message
     */
    public ServerErrorException(String message) {
        super(message);
    }

    /**
     * Construct a ServerErrorException using a response; the message is the status code and body.
     *
     * @param response Calratec Server Response
     * @throws IOException On body read exception
     */
    public ServerErrorException(Response response) throws IOException {
        super(response.getCode() + " " + response.getBody());
    }
}
