package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x's {@code Description} (not served by any reachable
 * registry). The stand-in's description has no text, so it never draws anything; callers only
 * switch it off.
 */
public class Description extends ComponentBase {
}
