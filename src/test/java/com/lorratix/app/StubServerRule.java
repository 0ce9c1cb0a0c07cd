package com.lorratix.app;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub API server on a free port and points the app at it (api.base) for one test.
 */
public class StubServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(0);
        System.setProperty("api.base", server.base());
    }

    @Override
    protected void after() {
        System.clearProperty("api.base");
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads), 20 s at most. */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        await(condition, 2000);
    }

    /** Runs the main looper for 5 s, so that what the screen started has answered. */
    public static void settle() throws Exception {
        await(() -> false, 500);
    }

    private static void await(java.util.concurrent.Callable<Boolean> condition, int rounds) throws Exception {
        for (int i = 0; i < rounds && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
