package com.calratec.server.error;

import com.github.scribejava.core.model.Response;

import java.io.IOException;

/**
 * Exception thrown when the requested resource is not found
 */
public class NotFoundException extends ServerErrorException {
    /**
     * Construct an NotFoundException with the specified detail message.
     *
     * @param message error message
     */
    public NotFoundException(String message) {
        super(message);
    }

    /**
     * Construct an NotFoundException using a response
     *
     * @param response Calratec Server Response
     * @throws IOException On body read exception
     */
    public NotFoundException(Response response) throws IOException {
        // Hands the response to ServerErrorException; a failed body read reaches the caller as
        // IOException.
        super(response);
    }
}
