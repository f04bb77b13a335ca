/*
 * One address component with long and short names and its list of type strings.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.address;

import java.util.ArrayList;

public class Components {

    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<String>();

    public Components() {
    }

}
