package com.calratec.server.oauth;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.builder.api.SignatureType;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.calratec.server.EndpointManager;

/**
 * Implementation from {@link DefaultApi20}
 */
class CalraTecOAuthApi extends DefaultApi20 {

    public CalraTecOAuthApi() {
        // blank
    }

    /**
     * The holder class creates INSTANCE on the first instance() call, and class initialization
     * makes that happen only once.
     */
    private static class InstanceHolder {
        private static final CalraTecOAuthApi INSTANCE = new CalraTecOAuthApi();
    }

    /**
     * Get an instance of the api
     *
     * @return instance of the api
     */
    public static CalraTecOAuthApi instance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Endpoints are read from EndpointManager on every call, not cached.
     */
    @Override
    public String getAccessTokenEndpoint() {
        return EndpointManager.getAccessTokenEndpoint();
    }

    @Override
    protected String getAuthorizationBaseUrl() {
        return EndpointManager.getAuthorizationBaseUrl();
    }

    /**
     * Returning the custom service lets callers cast to CalraTecOAuthServiceImpl and add the extra
     * headers.
     */
    @Override
    public OAuth20Service createService(OAuthConfig config) {
        return new CalraTecOAuthServiceImpl(this, config);
    }

    /**
     * Overridden to use the Bearer Auth to send access token.
     *
     * @return the signature type
     */
    @Override
    public SignatureType getSignatureType() {
        return SignatureType.BEARER_AUTHORIZATION_REQUEST_HEADER_FIELD;
    }

}
