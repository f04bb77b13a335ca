/*
 * Describes one radar option: a title, a type string, and two int icons for the normal and active
 * states.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.radar;

public class RadarType {
    public String title = "";
    public String type = "";
    public int icon = 0;
    public int iconActive = 0;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
