package com.calratec.server.error;

/**
 * Exception thrown when the username or password is not correct
 */
public class UsernamePasswordException extends Exception {
    /**
     * Extends Exception, not ServerErrorException, so catch blocks for server errors do not catch
     * it.
     */
    public UsernamePasswordException(String message) {
        super(message);
    }
}
