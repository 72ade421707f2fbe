/*
 * A mutable holder for an OAuth client id, client secret and scope, each read and written through
 * its own getter and setter with no checks; every field starts as null.
 */
package com.calratec.server.oauth;

/**
 * OAuth client credentials.
 */
public class UserInfo {

    private String client_id;
    private String client_secret;
    private String scope;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
