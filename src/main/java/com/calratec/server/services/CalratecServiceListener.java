package com.calratec.server.services;

/**
 * Service listener which handle success or
 * failure of each service call
 *
 * @param <T> Type of service return value
 */
public interface CalratecServiceListener<T> {
    /**
     * Called when the service call encounter no problem
     *
     * @param data Data returned by the service call
     */
    void onSuccess(T data);

    /**
     * Called when the service call was not successful
     *
     * @param e Exception occurred
     */
    void onFailure(Exception e);
}
