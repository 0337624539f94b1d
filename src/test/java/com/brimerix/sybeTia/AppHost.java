package com.brimerix.sybeTia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.StandInBackend;

/**
 * The host's part for tests: the stand-in backend on this machine with the app's server setting pointing at it, and
 * the main looper run while the app's background calls answer.
 */
public final class AppHost {

    private static StandInBackend backend;

    private AppHost() {
    }

    /** Starts the stand-in backend once per JVM; call it before any app class reads its server addresses. */
    public static synchronized StandInBackend backend() {
        if (backend == null) {
            try {
                backend = StandInBackend.start(0);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in backend did not start", e);
            }
            System.setProperty("sybetia.server", "http://127.0.0.1:" + backend.port());
            HostKeyStore.install();
        }
        return backend;
    }

    /** Runs the main looper until done holds or timeoutMillis pass; returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
