/*
 * Supplies the radar screen with its address and display units. initialize must run after
 * attachView: it builds AppSettings from the Fahrenheit check and the saved wind-speed unit,
 * passes them to onSettingsChanged, then passes the address to showAddress.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.radar.widget.accurate.pro.base.BasePresenter;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.models.AppSettings;
import com.weather.forecast.radar.widget.accurate.pro.models.WindSpeed;

public class RadarPresenter extends BasePresenter<RadarView> {
    private Context context;
    /**
     * The constructor overwrites this with the caller's name, which may be null; a null address is
     * never sent to the view.
     */
    private String address = "";
    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    private AppSettings settings;

    RadarPresenter(Context context, String addressName, Double latitude, Double longitude) {
        this.context = context;
        this.address = addressName;
    }

    @Override
    public void detachView(){
        super.detachView();
    }

    void initialize() {
        loadSettings();
        sendAddressToView();
    }

    private void sendAddressToView() {
        // Any exception raised while reaching the view is logged rather than thrown.
        try {
            if (address != null) {
                getView().showAddress(address);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void loadSettings() {
        if (AppUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        // Falls back to the string form of WindSpeed.Kmh when no unit has been saved.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());

        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        if (getView() != null) {
            getView().onSettingsChanged(settings);
        }
    }
}
