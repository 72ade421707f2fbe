package com.calratec.signing.model;

/**
 * Server reply to a saved signature, in its message.
 */
public class SignatureMessageModel extends SimpleMessageModel {
}
