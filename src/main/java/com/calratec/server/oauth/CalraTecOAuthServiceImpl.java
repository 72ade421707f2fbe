package com.calratec.server.oauth;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.model.OAuthConstants;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.calratec.server.EndpointManager;

/**
 * Service implementation overriden to add an extra header
 * ( {@link CalraTecOAuthServiceImpl#captchaHeaderValue} )
 * to grant access
 */
class CalraTecOAuthServiceImpl extends OAuth20Service {
    /**
     * The captcha header value
     */
    private String captchaHeaderValue;
    private String userChannelHeaderValue;
    /**
     * Kept because createAccessTokenRequest needs the Api's verb and endpoint.
     */
    DefaultApi20 api;

    /**
     * Default constructor
     *
     * @param api    the Api
     * @param config the OAuthConfig for this Api
     */
    public CalraTecOAuthServiceImpl(DefaultApi20 api, OAuthConfig config) {
        super(api, config);
        this.api = api;
    }

    /**
     * Overridden to add the {@link CalraTecOAuthServiceImpl#captchaHeaderValue}
     * as an extra header
     *
     * @param code Access token code
     * @return the Access Token Request
     */
    @Override
    protected OAuthRequest createAccessTokenRequest(String code) {
        // The request is built here rather than in the superclass so the extra headers and the
        // EndpointManager grant type can be added.
        final OAuthRequest request = new OAuthRequest(api.getAccessTokenVerb(), api.getAccessTokenEndpoint());
        final OAuthConfig config = getConfig();
        request.addParameter(OAuthConstants.CLIENT_ID, config.getApiKey());
        request.addParameter(OAuthConstants.CLIENT_SECRET, config.getApiSecret());
        request.addParameter(OAuthConstants.CODE, code);
        request.addParameter(OAuthConstants.REDIRECT_URI, config.getCallback());
        // Scope is optional; a service built without one sends no scope parameter.
        String scope = config.getScope();
        if (scope != null) {
            request.addParameter(OAuthConstants.SCOPE, scope);
        }
        // The grant type comes from EndpointManager, not from the code argument, which is passed
        // through unchanged.
        request.addParameter(OAuthConstants.GRANT_TYPE, EndpointManager.getClientCredentials());
        // add captcha header
        if (captchaHeaderValue != null) {
            request.addHeader(EndpointManager.getCaptchaHeaderKey(), captchaHeaderValue);
        }
        // add user channel header
        if (userChannelHeaderValue != null) {
            request.addHeader(EndpointManager.getUserChannelHeaderKey(), userChannelHeaderValue);
        }

        // A header is left out only when its value is null; an empty string is still sent as a
        // header.
        return request;
    }


    /**
     * Get the captcha header value
     *
     * @return the captcha header value
     */
    public String getCaptchaHeaderValue() {
        return captchaHeaderValue;
    }

    /**
     * Set the captcha header value
     *
     * @param captchaHeaderValue captcha header value
     */
    public void setCaptchaHeaderValue(String captchaHeaderValue) {
        // Takes effect only if set before createAccessTokenRequest runs.
        this.captchaHeaderValue = captchaHeaderValue;
    }

    /**
     * Get the user channel header value
     *
     * @return the user channel header value
     */
    public String getUserChannelHeaderValue() {
        return userChannelHeaderValue;
    }

    /**
     * Set the user channel header value
     *
     * @param userChannelValue user channel header value
     */
    public void setUserChannelHeaderValue(String userChannelValue) {
        // Takes effect only if set before createAccessTokenRequest runs.
        this.userChannelHeaderValue = userChannelValue;
    }

}
