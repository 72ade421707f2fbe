package com.calratec.server.error;

/**
 * Exception thrown when the server is not reachable or
 * when there is no internet connection
 */
public class ConnectivityException extends ServerErrorException {
    /**
     * Construct an ConnectivityException with the specified detail message.
     *
     * @param message error message
     */
    public ConnectivityException(String message) {
        // Takes only a message: with no connection there is no server response to build one from.
        super(message);
    }
}
