/*
 * Callback pair: success with any number of strings, or failure with a message.
 */
package com.calratec.digisignapp.util;

public interface ConnectionListener {

    void onSuccess( String... args );
    void onFailure( String failMsg );

}
