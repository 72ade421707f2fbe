package com.calratec.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.calratec.server.services.ServerCall;
import com.calratec.signing.model.UserModel;
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AuthenticationTest extends ServerTestBase {

    @Test
    public void storedTokensComeBackFromFetch() {
        SharedPreferences prefs = Authentication.getSharedPreferences();
        Authentication.OAuthPrefsModel empty = Authentication.fetch(prefs);
        assertEquals("", empty.getAccessToken());
        assertEquals("", empty.getRefreshToken());
        assertEquals("", empty.getUserInfo());

        Authentication.store(prefs, "alice", "AT-1", "RT-1", 1234L);
        Authentication.OAuthPrefsModel stored = Authentication.fetch(prefs);
        assertEquals("AT-1", stored.getAccessToken());
        assertEquals("RT-1", stored.getRefreshToken());
        assertEquals("alice", stored.getUserInfo());
        assertEquals(1234L, (long) stored.getValidUntil());
    }

    @Test
    public void loginRefreshAutoLoginAndCleanSession() {
        UserModel user = ok(l -> Authentication.login("alice", "alice-pw", l, RuntimeEnvironment.getApplication()));
        assertEquals("Moreau", user.getLastName());
        assertTrue(Authentication.isAlreadyLoggedIn());
        assertTrue(Authentication.isAutoLoginEnabled());

        // a lapsed token is refreshed before the next call
        SharedPreferences prefs = Authentication.getSharedPreferences();
        String lapsed = Authentication.getAccessToken();
        Authentication.store(prefs, "alice", lapsed, Authentication.getRefreshToken(), 0L);
        assertEquals("alice", ok(ServerCall::getSelf).getUsername());
        assertNotEquals(lapsed, Authentication.getAccessToken());

        // with the session gone, auto-login signs in again with the stored password
        Authentication.store(prefs, "alice", "", "", 0L);
        assertFalse(Authentication.isAlreadyLoggedIn());
        assertEquals("alice", ok(Authentication::tryAutoLogin).getUsername());
        assertTrue(Authentication.isAlreadyLoggedIn());

        Authentication.cleanSession();
        assertFalse(Authentication.isAlreadyLoggedIn());
        assertFalse(Authentication.isAutoLoginEnabled());
    }

    @Test
    public void wrongPasswordFailsThroughTheCallback() {
        Exception e = fails(UserModel.class, l -> Authentication.login("alice", "wrong", l));
        assertTrue(String.valueOf(e), e instanceof OAuth2AccessTokenErrorResponse);
        assertFalse(Authentication.isAlreadyLoggedIn());
    }

    @Test
    public void apiKeyStandsInForTheToken() {
        Authentication.setApiKey("key-frontdesk-7f3a9c");
        assertEquals("frontdesk", ok(ServerCall::getSelf).getUsername());
        Authentication.cleanSession();
        assertNull(Authentication.getApiKey());
    }
}
