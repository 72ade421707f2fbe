package com.calratec.server.oauth;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.Response;
import com.calratec.server.services.CalratecServiceListener;

/**
 * Task to perform an Access token request
 */
public class AccessTokenRequesterTask extends AsyncTask<Void, Void, Object> {

    private SharedPreferences sharedPreferences;
    private UserInfo userInfo;
    private String captchaHeaderValue;
    private String userChannel;
    private CalratecServiceListener<OAuth2AccessToken> listener;
    @SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
    private boolean autoRefresh = true;
    private CalraTecOAuthServiceImpl service;

    /**
     * Construct a new task
     *
     * @param sharedPreferences shared preferences
     * @param userInfo          info required for access
     * @param listener          listener to get the access token
     */
    public AccessTokenRequesterTask(SharedPreferences sharedPreferences,
                                    UserInfo userInfo,
                                    String captchaHeaderValue,
                                    CalratecServiceListener<OAuth2AccessToken> listener,
                                    String userChannel) {
        this.sharedPreferences = sharedPreferences;
        this.userInfo = userInfo;
        this.listener = listener;
        this.captchaHeaderValue = captchaHeaderValue;
        this.userChannel = userChannel;
    }

    /**
     * Runs off the UI thread. It returns either the token or the caught exception, because
     * AsyncTask allows only one result type.
     */
    @Override
    protected Object doInBackground(Void... params) {
        // The cast holds because CalraTecOAuthApi.createService always returns a
        // CalraTecOAuthServiceImpl.
        try {
            // use the helper to build the service
            service = (CalraTecOAuthServiceImpl) new OAuthUtil().getService(userInfo);
            // set the captcha header value
            if (captchaHeaderValue != null){
                service.setCaptchaHeaderValue(captchaHeaderValue);
            }
            // Both headers must be set before createAccessTokenRequest, which reads them while
            // building the request.
            if (userChannel != null){
                service.setUserChannelHeaderValue(userChannel);
            }

            // post the access token request to the endpoint
            Response response = service.execute(
                    service.createAccessTokenRequest(" ")
            );
            return service.getApi().getAccessTokenExtractor()
                    .extract(response);
        } catch (Exception ex) {
            // Any exception from building, sending or extracting is passed back as the result.
            return ex;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread. Anything that is not a token is the exception from
        // doInBackground; a null result reaches onFailure as null.
        if (result instanceof OAuth2AccessToken) {
            // got access token
            listener.onSuccess((OAuth2AccessToken) result);
        } else {
            listener.onFailure((Exception) result);
        }
    }

}
