/*
 * A single callback for action views: implementations tell the actions apart by view.getId(), and
 * the caller passes the boolean along with the view.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

import android.view.View;

/**
 * Told when an action view (a list header, a lock screen button) is clicked; the view's id says
 * which.
 */
public interface ClickActionHandler {
    void onActionClick(View view, boolean hasInteracted);
}
