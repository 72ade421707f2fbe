package com.calratec.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.calratec.server.services.CalratecServiceListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import signserver.SignServer;

/**
 * Starts the stand-in server for each test, points the client at it with a fresh session, and
 * waits for callbacks by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected SignServer server;

    @Before
    public void startServer() throws Exception {
        server = SignServer.start(SignServer.DEFAULT_SEED);
        EndpointManager.setServerUrl(server.baseUrl());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Authentication.setSharedPreferences(RuntimeEnvironment.getApplication());
        Authentication.cleanSession();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void loginAlice() {
        ServerTestBase.<com.calratec.signing.model.UserModel>ok(l -> Authentication.login("alice", "alice-pw", l));
    }

    /** Runs the call and idles the main looper until its one callback, which must come on the main thread. */
    protected static <T> Outcome<T> await(Consumer<CalratecServiceListener<T>> call) {
        Outcome<T> outcome = new Outcome<>();
        call.accept(new CalratecServiceListener<T>() {
            @Override
            public void onSuccess(T data) {
                outcome.done(data, null);
            }

            @Override
            public void onFailure(Exception e) {
                outcome.done(null, e);
            }
        });
        long deadline = System.currentTimeMillis() + 20000;
        while (outcome.calls.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("callbacks", 1, outcome.calls.size());
        return outcome;
    }

    /** A successful call's value. */
    protected static <T> T ok(Consumer<CalratecServiceListener<T>> call) {
        Outcome<T> outcome = await(call);
        assertNull(String.valueOf(outcome.error), outcome.error);
        return outcome.value;
    }

    /** A successful call's value; type names the call's result type. */
    protected static <T> T ok(Class<T> type, Consumer<CalratecServiceListener<T>> call) {
        return ok(call);
    }

    /** A failed call's exception; type names the call's result type. */
    protected static <T> Exception fails(Class<T> type, Consumer<CalratecServiceListener<T>> call) {
        Exception e = await(call).error;
        assertNotNull(e);
        return e;
    }

    protected static final class Outcome<T> {
        final List<Thread> calls = new ArrayList<>();
        public T value;
        public Exception error;

        synchronized void done(T value, Exception error) {
            assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
            this.value = value;
            this.error = error;
            calls.add(Thread.currentThread());
        }
    }
}
