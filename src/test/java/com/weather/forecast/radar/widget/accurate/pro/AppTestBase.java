/*
 * Base class for the Robolectric tests. It starts the server that answers the app's requests,
 * stores its base URL in a system property, and offers two ways to let time pass: waitFor runs
 * until a condition holds, and settle runs for a fixed span of the looper's clock. Both also sleep
 * in real time, so work on other threads can finish and post back.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import weatherserver.StandInServer;

/**
 * Shared by the tests: one stand-in server for the whole run (its place by IP is Hanoi), the
 * setting that points the app at it, and a wait that lets the main looper run while Volley answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started in the static block, before any test method of a subclass runs.
     */
    protected static final StandInServer SERVER;

    static {
        try {
            SERVER = StandInServer.start("Hanoi");
        } catch (java.io.IOException e) {
            // A failure to start becomes an initializer error, so the test classes built on this
            // one cannot run.
            throw new ExceptionInInitializerError(e);
        }
        // Set once here for the whole JVM; nothing in these tests clears it.
        System.setProperty("weather.server", SERVER.getBaseUrl());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (with its clock) until the condition holds, for at most 60 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time while each round moves the looper's clock by 50 ms, so a
        // slow machine gets fewer looper steps before the 60 s run out.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the paused main looper's clock and runs whatever falls due; the 10
            // ms sleep gives other threads time to post their results to it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run for the given time of its clock, answering what Volley sends meanwhile. */
    protected static void settle(long millis) {
        // Runs in steps of 50 ms, rounded up: settle(300) runs six rounds, settle(120) three, and
        // settle(0) none.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
