/*
 * Shows hourly forecast rows for one place, using only data passed in the fragment arguments. No
 * request is made. onCreate copies the arguments into fields. onCreateView builds the view,
 * adjusts the host toolbar and calls bindList, which sets a new adapter and attaches the bottom
 * banner. refreshData runs bindList again, but only while a view exists, because listView and
 * bannerLayout are set in onCreateView.
 */
package com.weather.forecast.radar.widget.accurate.pro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.adapters.HourlyWeatherAdapter;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.util.AdHelper;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;

import java.util.ArrayList;

/**
 * Hourly details of one place, one row per hour, pushed over the pages by HomeFragment. The
 * arguments carry the hours (KEY_HOURLY), the time zone (KEY_TIMEZONE), its offset in ms
 * (KEY_OFFSET) and the place's name (KEY_ADDRESS_NAME).
 */
public class DailyFragment extends BaseWeatherFragment {

    /**
     * Starts empty, so the adapter still gets a list when KEY_HOURLY is absent or null.
     */
    private ArrayList<DataHour> hours = new ArrayList<>();
    private String timeZone;
    /**
     * getInt returns 0 when KEY_OFFSET is missing, and the adapter then receives 0.
     */
    private int timeOffset;
    private String addressName;
    private ListView listView;
    private LinearLayout bannerLayout;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The null check keeps the empty default instead of replacing it with null.
            if (args.getSerializable("KEY_HOURLY") != null) {
                hours = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");
            }
            timeZone = args.getString("KEY_TIMEZONE");
            timeOffset = args.getInt("KEY_OFFSET");
            addressName = args.getString("KEY_ADDRESS_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Throws ClassCastException if the host is not MainActivity; the calls below are
        // MainActivity's own.
        MainActivity activity = (MainActivity) getActivity();
        // The page background is carried over; the host's toolbar goes on serving as the bar, with
        // a back icon until the fragment is popped.
        if (activity.getBackgroundResource() != 0) {
            // Zero means the host has no background resource, so the layout keeps its own.
            rootView.findViewById(R.id.relHourly).setBackgroundResource(activity.getBackgroundResource());
        }
        activity.setToolbarNavIcon(getResources().getDrawable(R.drawable.ic_back));
        activity.lockTitleBar(true);
        rootView.findViewById(R.id.toolbar_hourly).setVisibility(View.GONE);
        // The rows are ready from the arguments, so there is nothing to load and the progress bar
        // stays hidden.
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_address_name)).setText(addressName);
        ((TextView) rootView.findViewById(R.id.tv_hourly_time)).setText(R.string.title_hourly_weather);
        listView = rootView.findViewById(R.id.lvHour);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        bindList();
        return rootView;
    }

    private void bindList() {
        // A new adapter is built on each bind, so isFahrenheit, isKmDistance and is12HourFormat
        // are read as they are now. This is how refreshData picks up changed units.
        listView.setAdapter(new HourlyWeatherAdapter(getActivity(), hours, timeZone, timeOffset,
                isFahrenheit(), isKmDistance(), is12HourFormat()));
        // Runs on every bind as well, so refreshData also attaches the banner again.
        AdHelper.attachAdView(bannerLayout, AdConfig.mainBanner);
    }

    /**
     * Binds the rows again in the current units and puts the banner under them, for example once
     * the banner has loaded. Does nothing while the fragment has no view.
     */
    public void refreshData() {
        // Before onCreateView, or after the view is destroyed, listView is unset or belongs to a
        // dead view, so nothing is bound.
        if (getView() != null) {
            bindList();
        }
    }
}
