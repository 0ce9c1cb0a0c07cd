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

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
