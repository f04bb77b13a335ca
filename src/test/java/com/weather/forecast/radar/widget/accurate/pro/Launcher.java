/*
 * Command-line entry point that runs LaunchApp as a one-class JUnit run and turns the outcome into
 * a process exit status.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside the test suite: runs LaunchApp under Robolectric through JUnitCore.
 */
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.out.println("launcher: " + (result.wasSuccessful() ? "OK" : "FAILED") + " in " + result.getRunTime() + " ms");
        // Exits with 0 on success and 1 on any failure, which lets a calling script tell them
        // apart; System.exit ends the JVM even if non-daemon threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
