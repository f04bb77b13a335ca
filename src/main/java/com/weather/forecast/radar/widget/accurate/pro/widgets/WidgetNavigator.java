/*
 * Moves each widget through the app's saved address list and records the widget's choice in
 * WidgetStore. showNext and showPrevious step the stored position forward or back with
 * wrap-around, and resolveAddress clamps a stored position into range. On a non-empty list each of
 * them saves the resulting position along with an address id built from that address's latitude
 * and longitude. fetchWeather hands an address id to ApplicationModules to load its weather data.
 */
package com.weather.forecast.radar.widget.accurate.pro.widgets;

import android.content.Context;

import com.utility.DebugLog;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;

import java.util.List;

public class WidgetNavigator {
    /**
     * Called from WeatherLoadTask's background thread in WidgetProviderTrans, so the lookup stays
     * off the main thread.
     */
    public WeatherEntity fetchWeather(Context context, String addressId) {
        return ApplicationModules.getInstance().getWeatherData(context, addressId);
    }

    public void showPrevious(Context context, int appWidgetId) {

        List<Address> list = ApplicationModules.getAddressList(context);
        int position = WidgetStore.getAddressPosition(context, appWidgetId);



        int nextPosition = 0;

        DebugLog.logd("[" + appWidgetId + "]: " + position);
        // With no addresses nothing is saved, but the widget update below still runs.
        if (!list.isEmpty()) {
            // A stored position of 0 wraps to the last index, and so do -1 (no saved entry) and an
            // index past the end of a shortened list; e.g. with 3 addresses, 0 → 2, 2 → 1, -1 → 2
            // and 7 → 2.
            if (position <= 0 || position > list.size() - 1) {
                Address address = list.get(list.size() - 1);
                String addressId = AppUtils.toAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                nextPosition = list.size() - 1;
                WidgetStore.saveWidgetAddress(context, appWidgetId, addressId, nextPosition);
            } else {
                nextPosition = position - 1;
                Address address = list.get(nextPosition);
                String addressId = AppUtils.toAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                WidgetStore.saveWidgetAddress(context, appWidgetId, addressId, nextPosition);
            }
        }
        AppUtils.updateWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStore.getAddressPosition(context, appWidgetId));
    }

    /**
     * Clamps the stored position into the list and saves it again with the current address id;
     * e.g. with 3 addresses, -1 becomes 0 and 5 becomes 2. With no addresses it stores an empty id
     * at position 0 and returns null, which updateWidget answers with the empty layout.
     */
    public Address resolveAddress(Context context, int address_position, int appWidgetId) {
        List<Address> list = ApplicationModules.getAddressList(context);

        if(list.isEmpty()){
            WidgetStore.saveWidgetAddress(context, appWidgetId, "", 0);
            return null;
        }else{
            if (address_position < 0) {
                address_position = 0;
            }

            if (address_position >= list.size()) {
                address_position = list.size() -1;
            }
        }

        Address address = list.get(address_position);
        // The id is rebuilt from coordinates on every call, so the stored id follows whatever
        // address now sits at that index.
        String addressId = AppUtils.toAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        WidgetStore.saveWidgetAddress(context, appWidgetId, addressId, address_position);

        return address;
    }

    public void showNext(Context context, int appWidgetId) {
        List<Address> list = ApplicationModules.getAddressList(context);
        int position = WidgetStore.getAddressPosition(context, appWidgetId);

        int nextPosition = 0;
        DebugLog.logd("[" + appWidgetId + "]: " + position);
        if (!list.isEmpty()) {
            // From the last index or beyond, the position wraps to the first address. A missing
            // entry (-1) is below the last index, so it steps to 0. For example, with 3 addresses:
            // -1 → 0, 1 → 2, 2 → 0 and 5 → 0.
            if (position >= list.size() - 1) {
                Address address = list.get(0);
                String addressId = AppUtils.toAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                WidgetStore.saveWidgetAddress(context, appWidgetId, addressId, 0);
            } else {
                nextPosition = position + 1;
                Address address = list.get(nextPosition);
                String addressId = AppUtils.toAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                WidgetStore.saveWidgetAddress(context, appWidgetId, addressId, nextPosition);
            }
        }
        AppUtils.updateWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStore.getAddressPosition(context, appWidgetId));
    }
}
