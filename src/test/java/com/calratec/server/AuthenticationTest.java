/*
 * Tests the client's session handling against the server that ServerTestBase starts for each test.
 * It covers storing tokens and reading them back from shared preferences, password login with
 * token refresh and auto-login, a failed login reported through the listener, and an API key used
 * in place of a token. Each test begins with cleared preferences and a cleaned session, and the
 * empty values checked first come from that setup.
 */
package com.calratec.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Base64;

import com.calratec.server.services.ServerCall;
import com.calratec.signing.model.UserModel;
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AuthenticationTest extends ServerTestBase {

    @Test
    public void storedTokensComeBackFromFetch() throws Exception {
        SharedPreferences prefs = Authentication.getSharedPreferences();
        // With nothing stored, fetch returns empty strings rather than null for both tokens and
        // the username, and the three asserts depend on that.
        Authentication.OAuthPrefsModel empty = Authentication.fetch(prefs);
        assertEquals("", empty.getAccessToken());
        assertEquals("", empty.getRefreshToken());
        assertEquals("", empty.getUsername());

        Authentication.store(prefs, "alice", "AT-1", "RT-1", 1234L);
        Authentication.OAuthPrefsModel stored = Authentication.fetch(prefs);
        assertEquals("AT-1", stored.getAccessToken());
        assertEquals("RT-1", stored.getRefreshToken());
        assertEquals("alice", stored.getUsername());
        // validUntil comes back boxed, so it is cast to long before it is compared with 1234L.
        assertEquals(1234L, (long) stored.getValidUntil());

        // each encryption takes its own IV, and a value stored under the one kept IV still reads
        assertNotEquals(Authentication.encryptDecrypt("alice", "AT-1", true), Authentication.encryptDecrypt("alice", "AT-1", true));
        // This writes a ciphertext by hand, in the form the reader is expected to decode. It uses
        // AES/GCM with a key that is the SHA-256 digest of the username's UTF-8 bytes, and stores
        // the 16-byte IV Base64-encoded under the IV key. Only the access token entry is replaced.
        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA256").digest("alice".getBytes("UTF-8")), "AES"), new IvParameterSpec(iv));
        prefs.edit().putString(EndpointManager.getIVKey(), Base64.encodeToString(iv, Base64.DEFAULT))
                .putString(EndpointManager.getAccessTokenKey(), Base64.encodeToString(cipher.doFinal("AT-0".getBytes()), Base64.DEFAULT)).commit();
        // The access token decrypts to the value written by hand, so getAccessToken uses the
        // stored IV. The refresh token written earlier by store also still decrypts.
        assertEquals("AT-0", Authentication.getAccessToken());
        assertEquals("RT-1", Authentication.getRefreshToken());
    }

    @Test
    public void loginRefreshAutoLoginAndCleanSession() {
        // The login overload that takes the application context is used here, and after it both
        // the session check and auto-login report true.
        UserModel user = ok(l -> Authentication.login("alice", "alice-pw", l, RuntimeEnvironment.getApplication()));
        assertEquals("Moreau", user.getLastName());
        assertTrue(Authentication.isAlreadyLoggedIn());
        assertTrue(Authentication.isAutoLoginEnabled());

        // a lapsed token is refreshed before the next call
        SharedPreferences prefs = Authentication.getSharedPreferences();
        String lapsed = Authentication.getAccessToken();
        // Storing validUntil as 0 keeps both tokens but marks them lapsed, so the next server call
        // has to refresh first; the following assert checks that a new access token replaced the
        // old one.
        Authentication.store(prefs, "alice", lapsed, Authentication.getRefreshToken(), 0L);
        assertEquals("alice", ok(ServerCall::getSelf).getUsername());
        assertNotEquals(lapsed, Authentication.getAccessToken());

        // with the session gone, auto-login signs in again with the stored password
        Authentication.store(prefs, "alice", "", "", 0L);
        assertFalse(Authentication.isAlreadyLoggedIn());
        assertEquals("alice", ok(Authentication::tryAutoLogin).getUsername());
        assertTrue(Authentication.isAlreadyLoggedIn());

        // cleanSession turns off both the session and the auto-login setting.
        Authentication.cleanSession();
        assertFalse(Authentication.isAlreadyLoggedIn());
        assertFalse(Authentication.isAutoLoginEnabled());
    }

    @Test
    public void wrongPasswordFailsThroughTheCallback() {
        // The token endpoint's error reaches onFailure as an OAuth2AccessTokenErrorResponse. The
        // exception text is the assert's message, so a wrong type shows what arrived.
        Exception e = fails(UserModel.class, l -> Authentication.login("alice", "wrong", l));
        assertTrue(String.valueOf(e), e instanceof OAuth2AccessTokenErrorResponse);
        assertFalse(Authentication.isAlreadyLoggedIn());
    }

    @Test
    public void apiKeyStandsInForTheToken() {
        // With only an API key set and no login, getSelf succeeds, and the server answers as the
        // account the key belongs to.
        Authentication.setApiKey("key-frontdesk-7f3a9c");
        assertEquals("frontdesk", ok(ServerCall::getSelf).getUsername());
        Authentication.cleanSession();
        // cleanSession also drops the API key.
        assertNull(Authentication.getApiKey());
    }
}
