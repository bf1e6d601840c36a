package com.torlador.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.CommonCallback;
import java.util.function.BooleanSupplier;

/** Test support: the stand-in shop server on loopback (before Constant reads its setting), and waiting. */
public final class TestShop {
    static {
        HostServer.startIfNeeded();
    }

    private TestShop() {
    }

    /** Call first in a test class's static block, so the server runs before the app's classes load. */
    public static void start() {
    }

    /** Runs the main looper until done or 10 s have passed. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A CommonCallback that records what it was handed. */
    public static class Answer extends CommonCallback {
        public volatile boolean done;
        public String body;
        public int code = Integer.MIN_VALUE;
        public Exception error;

        @Override
        public void onSuccess(String response, int code, String msg) {
            this.body = response;
            this.code = code;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done = true;
        }

        public Answer await() throws InterruptedException {
            idleUntil(() -> done);
            return this;
        }
    }
}
