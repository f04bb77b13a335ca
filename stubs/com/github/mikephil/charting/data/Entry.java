package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 3.0.x's {@code Entry} (not served by any reachable registry): one
 * point of a data set, with an optional payload.
 */
public class Entry {
    private final float x;
    private final float y;
    /**
     * Unreadable here; the library's Entry returns it through getData().
     */
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
