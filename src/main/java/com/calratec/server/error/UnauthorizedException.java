package com.calratec.server.error;

import com.github.scribejava.core.model.Response;

import java.io.IOException;

/**
 * Exception thrown when the server refuses the access token or api key (HTTP 401)
 */
public class UnauthorizedException extends ServerErrorException {
    /**
     * Construct an UnauthorizedException using a response
     *
     * @param response Calratec Server Response
     * @throws IOException On body read exception
     */
    public UnauthorizedException(Response response) throws IOException {
        super(response);
    }
}
