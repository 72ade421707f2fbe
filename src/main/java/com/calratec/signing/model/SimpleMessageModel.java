package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Plain {message} body, sent and received by many calls.
 */
public class SimpleMessageModel implements Serializable {

    private String message;
}
