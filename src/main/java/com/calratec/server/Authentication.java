/*
 * Keeps OAuth sign-in state in static fields and persists it in a SharedPreferences instance.
 * login either requests a token through AccessTokenRequesterTask or, when a stored unexpired token
 * exists, goes straight to fetching the user profile through ServerCall.getSelf. The profile then
 * decides whether the password is kept for tryAutoLogin. The username is stored as-is, while
 * tokens, expiry and password are encrypted by encryptDecrypt under an AES key derived from the
 * username. The preferences field must be set first, through setSharedPreferences or a login
 * overload taking a Context or preferences, because fetch, isAutoLoginEnabled and encryptDecrypt
 * all read it.
 */
package com.calratec.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.calratec.server.oauth.AccessTokenRequesterTask;
import com.calratec.server.oauth.OAuthUtil;
import com.calratec.server.oauth.UserInfo;
import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.model.UserModel;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Authentication {

    /**
     * Held only in memory and never written to preferences. cleanSession resets it to null.
     */
    private static String apiKey;
    /**
     * Shared by every static method here, and null until one of the setters runs.
     */
    private static SharedPreferences sharedPreferences;

    public static void login(String username, String password, CalratecServiceListener<UserModel> callback, Context context) {
        setSharedPreferences(context);
        login(username, password, callback);
    }

    public static void login(String username, String password, CalratecServiceListener<UserModel> callback, SharedPreferences sharedPreferences) {
        setSharedPreferences(sharedPreferences);
        login(username, password, callback);
    }

    public static void login(String username, String password, CalratecServiceListener<UserModel> callback) {
        login(username, password, null, callback);
    }

    public static void login(String username, String password, String captchaToken, CalratecServiceListener<UserModel> callback) {
        login(username, password, captchaToken, null, callback);
    }
    /**
     * Credentials travel as client id and secret with scope "all". captchaToken and channel are
     * null when a shorter overload is used.
     */
    public static void login(String username, String password, String captchaToken, String channel, CalratecServiceListener<UserModel> callback) {
        final UserInfo userInfo = new UserInfo();
        userInfo.setClient_id(username);
        userInfo.setClient_secret(password);
        userInfo.setScope("all");

        // An unexpired stored token skips the network token request.
        if (!isAlreadyLoggedIn()) {
            new AccessTokenRequesterTask(sharedPreferences, userInfo, captchaToken,
                    new CalratecServiceListener<OAuth2AccessToken>() {
                        @Override
                        public void onSuccess(OAuth2AccessToken response) {
                            // The token pair and its computed expiry are saved before the profile
                            // call, so getSelf can use the new token.
                            Authentication.store(sharedPreferences, userInfo.getClient_id(), response.getAccessToken(), response.getRefreshToken(), calculateValidUntil(response.getExpiresIn()));
                            getAndProcessUserModel(callback, username, password);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(e);
                        }
                    }
            , channel) .execute();
        } else {
            getAndProcessUserModel(callback, username, password);
        }
    }


    /**
     * A session counts as logged in when the decrypted access token is non-empty and the current
     * time is before the stored expiry. Any exception, such as the preferences not yet being set,
     * gives false.
     */
    public static boolean isAlreadyLoggedIn() {
        boolean isLoggedIn;

        try {
            // fetch yields an empty access token when none is stored, and encryptDecrypt yields ""
            // when decryption fails.
            if (getAccessToken().equals("")) {
                isLoggedIn = false;
            } else {
                long validUntil = getValidUntil();
                long now = new Date().getTime();

                isLoggedIn = (now < validUntil);
            }
        } catch (Exception e) {
            Log.e("Authentication", "isAlreadyLoggedIn",e);
            isLoggedIn = false;
        }

        return isLoggedIn;
    }

    /**
     * The saved password is decrypted with the username as key, then a normal login runs. Any
     * exception is passed to the listener rather than thrown.
     */
    public static void tryAutoLogin(CalratecServiceListener<UserModel> response) {
        try {
            if(isAutoLoginEnabled()) {
                String username = getUsername();
                String password = encryptDecrypt(username, sharedPreferences.getString(EndpointManager.getClientSecretKey(), ""), false);
                Authentication.login(username, password, response);
            } else {
                response.onFailure(new Exception("AutoLogin is not possible"));
            }
        } catch (Exception e) {
            response.onFailure(e);
        }
    }

    /**
     * Runs in the background: it builds the OAuth service for the stored username, exchanges the
     * stored refresh token, and stores the new pair with a fresh expiry. doInBackground returns
     * either the new token string or the caught exception.
     */
    public static void refreshToken(final CalratecServiceListener<String> response) {
        AsyncTask<Void, Void, Object> refreshTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void[] objects) {
                try {
                    OAuthUtil oAuthUtil = new OAuthUtil();
                    OAuth20Service service = oAuthUtil.getService(Authentication.getUsername());

                    OAuth2AccessToken newToken = service.refreshAccessToken(Authentication.getRefreshToken());

                    store(sharedPreferences, Authentication.getUsername(), newToken.getAccessToken(),
                            newToken.getRefreshToken(),  calculateValidUntil(newToken.getExpiresIn()));
                    return newToken.getAccessToken();
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // onPostExecute runs on the main thread and picks success or failure by the
                // result's type.
                if (o instanceof String) {
                    response.onSuccess((String) o);
                } else if (o instanceof Exception) {
                    response.onFailure((Exception) o);
                }
            }
        };
        refreshTask.execute();
    }

    public static boolean isAutoLoginEnabled() {
        // Checks only that the client-secret entry exists and is non-empty. cleanSession removes
        // that entry.
        return !sharedPreferences.getString(EndpointManager.getClientSecretKey(), "").equals("");
    }

    public static String getAccessToken() {
        return fetch(sharedPreferences).getAccessToken();
    }

    public static String getRefreshToken() {
        return fetch(sharedPreferences).getRefreshToken();
    }

    public static long getValidUntil() {
        try {
            return fetch(sharedPreferences).getValidUntil();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getUsername() {
        return fetch(sharedPreferences).getUsername();
    }

    /**
     * Removes the access token, refresh token, username and password entries. The valid-until and
     * IV entries stay. It returns quietly when preferences were never set.
     */
    public static void cleanSession() {
        apiKey = null;
        if(sharedPreferences == null) return;
        sharedPreferences.edit().remove(EndpointManager.getAccessTokenKey())
                .remove(EndpointManager.getRefreshTokenKey())
                .remove(EndpointManager.getClientIdKey())
                .remove(EndpointManager.getClientSecretKey())
                .apply();
    }

    public static long calculateValidUntil(int expires_in) {
        // A 30-second margin makes the token count as expired early. For example, expires_in 3600
        // gives (3600 − 30) × 1000 = 3,570,000 ms after now. The product is computed in int before
        // it is added to the long time.
        return new Date().getTime() +  (expires_in - 30) * 1000;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static void setSharedPreferences(SharedPreferences sharedPreferences) {
        Authentication.sharedPreferences = sharedPreferences;
    }

    public static void setSharedPreferences(Context context) {
        setSharedPreferences(
                PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Fetches the signed-in user's profile with the stored token. The password is saved only when
     * the profile's autoLogin flag is set; otherwise an empty password is encrypted and stored in
     * its place.
     */
    private static void getAndProcessUserModel(final CalratecServiceListener<UserModel> callback, final String username, final String password) {
        ServerCall.getSelf(new CalratecServiceListener<UserModel>() {
            @Override
            public void onSuccess(UserModel user) {
                Log.d("Authentication", "Get logged user info: " + user.getUsername() + " " + user.getFirstName() + " " + user.getLastName() + " " + user.getEmail());
                if (user.getAutoLogin())
                    storeLoginInfo(Authentication.getSharedPreferences(), username, password);
                else
                    storeLoginInfo(Authentication.getSharedPreferences(), username, "");

                callback.onSuccess(user);
            }
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * The username stays unencrypted because fetch needs it to derive the key for the other three
     * values. commit writes synchronously, so the values are readable as soon as this returns.
     */
    public static void store(SharedPreferences sharedPreferences, String username, String accessToken, String refreshToken, Long validUntil) {

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(EndpointManager.getClientIdKey(), username);
        prefsEditor.putString(EndpointManager.getAccessTokenKey(), encryptDecrypt(username, accessToken, true));
        prefsEditor.putString(EndpointManager.getRefreshTokenKey(), encryptDecrypt(username, refreshToken, true));
        prefsEditor.putString(EndpointManager.getValidUntilKey(), encryptDecrypt(username, validUntil.toString(), true));

        prefsEditor.commit();
    }

    /**
     * Overwrites both the username and the encrypted password entries.
     */
    public static void storeLoginInfo(SharedPreferences sharedPreferences, String username, String password) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(EndpointManager.getClientIdKey(), username);
        prefsEditor.putString(EndpointManager.getClientSecretKey(), encryptDecrypt(username, password, true));

        prefsEditor.commit();
    }

    public static OAuthPrefsModel fetch(SharedPreferences sharedPreferences) {
        // These defaults are returned unchanged when no access token has been stored.
        OAuthPrefsModel oAuthPrefsModel = new OAuthPrefsModel("","","", Long.getLong("0"));

        String accessToken = sharedPreferences.getString(EndpointManager.getAccessTokenKey(), null);
        if (accessToken == null) {
            return oAuthPrefsModel;
        }
        String username = sharedPreferences.getString(EndpointManager.getClientIdKey(), null);

        oAuthPrefsModel.setUsername(username);
        // Each value is decrypted with the stored username as key, matching how store encrypted
        // it.
        oAuthPrefsModel.setAccessToken(encryptDecrypt(username, sharedPreferences.getString(EndpointManager.getAccessTokenKey(), ""), false));
        oAuthPrefsModel.setRefreshToken(encryptDecrypt(username, sharedPreferences.getString(EndpointManager.getRefreshTokenKey(), ""), false));

        String validUntilStr = "0";
        try {
            validUntilStr = encryptDecrypt(username, sharedPreferences.getString(EndpointManager.getValidUntilKey(), "0"), false);
            // A failed decryption returns "", which is mapped to "0". An expiry of 0 is always in
            // the past, so isAlreadyLoggedIn reports false.
            if ("".equals(validUntilStr)) validUntilStr = "0";
        } catch (Exception e) {
            Log.e("Authentication", "Get Valid Until");
        }

        oAuthPrefsModel.setValidUntil(Long.parseLong(validUntilStr));

        return oAuthPrefsModel;
    }

    /**
     * The key is the SHA-256 digest of the key string's UTF-8 bytes, 32 bytes, so AES runs with a
     * 256-bit key. Encryption outputs base64(iv) + ":" + base64(ciphertext). Decryption splits at
     * the first colon, which the standard Base64 alphabet never contains. The listed crypto
     * exceptions are logged and yield "". Other runtime exceptions, such as a null input,
     * propagate.
     */
    public static String encryptDecrypt(String key, String inputString, boolean isEncrypt) {
        String result = "";
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA256");
            byte[] data = key.getBytes("UTF-8");
            sha256.update(data, 0, data.length);

            byte[] keyBytes = sha256.digest();
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            // Each encryption takes a fresh IV, stored before the ciphertext as "iv:ciphertext";
            // values stored without one were encrypted under the IV kept in the preferences.
            int ivEnd = isEncrypt ? -1 : inputString.indexOf(':');
            String storedIv = ivEnd < 0 ? sharedPreferences.getString(EndpointManager.getIVKey(), "") : inputString.substring(0, ivEnd);
            byte[] iv = isEncrypt ? generateRandomIV() : Base64.decode(storedIv, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init((isEncrypt? Cipher.ENCRYPT_MODE: Cipher.DECRYPT_MODE), skeySpec, new IvParameterSpec(iv));

            // The IV is encoded with NO_WRAP so no line break ends up before the colon separator.
            if (isEncrypt)
                result = Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(cipher.doFinal(inputString.getBytes()), Base64.DEFAULT);
            else
                result = new String(cipher.doFinal(Base64.decode(inputString.substring(ivEnd + 1), Base64.DEFAULT)));

        } catch (NoSuchAlgorithmException e) {
            Log.e("Authentication", "No such algorithm",e);
        } catch (NoSuchPaddingException e) {
            Log.e("Authentication", "No such padding",e);
        } catch (BadPaddingException e) {
            Log.e("Authentication", "BadPaddingException",e);
        } catch (IllegalBlockSizeException e) {
            Log.e("Authentication", "IllegalBlockSizeException",e);
        } catch (InvalidKeyException e) {
            Log.e("Authentication", "InvalidKeyException",e);
        } catch (UnsupportedEncodingException e) {
            Log.e("Authentication", "UnsupportedEncodingException",e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("Authentication", "InvalidAlgorithmParameterException",e);
        }

        return result;
    }

    public static byte[] generateRandomIV() {
        // Produces a 16-byte IV for each call.
        return new SecureRandom().generateSeed(16);
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String apiKey) {
        Authentication.apiKey = apiKey;
    }

    /**
     * Holds the decrypted values returned by fetch. The username is the stored plain value.
     */
    public static class OAuthPrefsModel {
        private String accessToken;
        private String username;
        private String refreshToken;
        private Long validUntil;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }


        public Long getValidUntil() {
            return validUntil;
        }

        public void setValidUntil(Long validUntil) {
            this.validUntil = validUntil;
        }

        public OAuthPrefsModel(String accessToken, String username, String refreshToken, Long validUntil) {
            this.accessToken = accessToken;
            this.username = username;
            this.refreshToken = refreshToken;
            this.validUntil = validUntil;
        }
    }
}
