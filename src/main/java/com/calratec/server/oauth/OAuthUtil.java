package com.calratec.server.oauth;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.oauth.OAuth20Service;

/**
 * Utility for oauth
 */
public class OAuthUtil {

    /**
     * Get the Oauth Service
     *
     * @param userInfo With access information
     * @return oAuth service
     */
    public OAuth20Service getService(UserInfo userInfo) {
        // Scope comes from userInfo. The built service is a CalraTecOAuthServiceImpl, through
        // CalraTecOAuthApi.createService.
        return new ServiceBuilder()
                .apiKey(userInfo.getClient_id())
                .apiSecret(userInfo.getClient_secret())
                .scope(userInfo.getScope())
                .build(CalraTecOAuthApi.instance());
    }

    /**
     * Get the Oauth Service by providing the clientId (apiKey)
     *
     * @param clientId Client id to be used
     * @return oAuth service
     */
    public OAuth20Service getService(String clientId) {
        // No scope is set here, so the access token request from this service has no scope
        // parameter.
        return new ServiceBuilder()
                .apiKey(clientId)
                .apiSecret("secret")
                .build(CalraTecOAuthApi.instance());
    }

}
