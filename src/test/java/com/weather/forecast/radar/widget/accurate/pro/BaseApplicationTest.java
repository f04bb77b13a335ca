/*
 * Checks that the application object Robolectric creates from the manifest is a BaseApplication,
 * that the static getInstance returns that same object, and that getRequestQueue gives one shared
 * queue.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weather.forecast.radar.widget.accurate.pro.network.BaseApplication;

import org.junit.Test;

/**
 * The manifest's application starts as BaseApplication and owns the one request queue.
 */
public class BaseApplicationTest extends AppTestBase {
    @Test
    public void manifestApplicationIsTheInstanceWithOneQueue() {
        assertTrue(app() instanceof BaseApplication);
        assertSame(app(), BaseApplication.getInstance());
        // Two calls return the same object, so the queue is made once and kept rather than built
        // again on each call.
        assertSame(BaseApplication.getInstance().getRequestQueue(), BaseApplication.getInstance().getRequestQueue());
    }
}
