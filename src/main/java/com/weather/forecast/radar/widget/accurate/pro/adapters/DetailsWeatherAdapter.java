/*
 * Fills a list of daily forecast rows for a BaseAdapter, one row per DataDay. getView inflates a
 * row only when there is none to recycle, caches its child views in a DetailsViewHolder stored as
 * the row's tag, and on every call rebinds all texts, the icon and the visibilities from the day
 * at that position. Temperatures follow the useFahrenheit flag given at construction. Wind speed,
 * precipitation and pressure units are read from PreferenceHelper on each bind, so a changed
 * setting shows on the next redraw without rebuilding the adapter. Dates use the stored timeZone
 * and timeOffset.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.fragments.HomeFragment;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DetailsWeatherAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list is kept by reference, and getCount and getItem read it directly, so
     * changes to it only reach the screen after notifyDataSetChanged.
     */
    private ArrayList<DataDay> dataDays;
    private boolean useFahrenheit;
    /**
     * This zone is passed to AppUtils.formatDayDate for the date line, while the long date line
     * uses timeOffset instead.
     */
    private String timeZone = "";
    private int timeOffset = 0;

    public DetailsWeatherAdapter(Activity activity, ArrayList<DataDay> dataDays, String timeZone, int timeOffset, boolean useFahrenheit, boolean is24Hr, boolean isHrAvail) {
        this.activity = activity;
        this.dataDays = dataDays;
        this.timeZone = timeZone;
        this.timeOffset = timeOffset;
        this.useFahrenheit = useFahrenheit;

    }

    /**
     * Reports two view types, but getItemViewType returns 0 for every position, so all rows share
     * one recycling pool.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds the row's child views, looked up once at inflation, so rebinding a recycled row skips
     * the findViewById calls.
     */
    public class DetailsViewHolder {
        TextView tvUvIndex;
        TextView tvDewPoint;
        TextView tvWillChill;
        TextView tvCloudCover;
        TextView tvPrecipitation;
        TextView tvHumidity;
        TextView tvWidSpeed;
        TextView tvPrecipProbability;
        TextView tvPressure;
        TextView tvTimeHour;
        TextView tvDateHourly;

        TextView tvTemperature;
        TextView tvDay;
        TextView tvMinTemperature;
        TextView tvMaxTemperature;
        TextView tvWindDrect;
        ImageView ivWeather;
        LinearLayout llTemperature, llMinMaxTemperature;
        View imgBlur;
    }

    @Override
    public int getCount() {
        return dataDays.size();
    }

    @Override
    public Object getItem(int position) {
        return dataDays.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DetailsViewHolder detailsViewHolder;
        View rootView = view;
        // A null view means there is no row to recycle, so one is inflated, every child is looked
        // up once and the holder is attached as its tag. Otherwise the tag set here is read back.
        if (rootView == null) {
            detailsViewHolder = new DetailsViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.item_list_details_wethear, null);
            detailsViewHolder.tvTimeHour = rootView.findViewById(R.id.tvTimeHour);
            detailsViewHolder.tvDateHourly = rootView.findViewById(R.id.tvDateHourly);
            detailsViewHolder.tvHumidity = rootView.findViewById(R.id.tvHumidity);
            detailsViewHolder.tvPrecipitation = rootView.findViewById(R.id.tvPrecipitation);
            detailsViewHolder.tvWidSpeed = rootView.findViewById(R.id.tvWidSpeed);
            detailsViewHolder.tvPrecipProbability = rootView.findViewById(R.id.tvPrecipProbability);
            detailsViewHolder.tvUvIndex = rootView.findViewById(R.id.tvUvIndex);

            detailsViewHolder.tvWillChill = rootView.findViewById(R.id.tvWillChill);
            detailsViewHolder.tvDewPoint = rootView.findViewById(R.id.tvDewPoint);
            detailsViewHolder.tvCloudCover = rootView.findViewById(R.id.tvCloudCover);
            detailsViewHolder.tvPressure = rootView.findViewById(R.id.tvPressure);
            detailsViewHolder.ivWeather = rootView.findViewById(R.id.ivWeather);

            detailsViewHolder.tvTemperature = rootView.findViewById(R.id.tvTemperature);
            detailsViewHolder.tvMinTemperature = rootView.findViewById(R.id.tvMinTemperature);
            detailsViewHolder.tvMaxTemperature = rootView.findViewById(R.id.tvMaxTemperature);
            detailsViewHolder.tvWindDrect = rootView.findViewById(R.id.tvWindDrect);
            detailsViewHolder.tvDay = rootView.findViewById(R.id.tvDay);
            detailsViewHolder.llTemperature = rootView.findViewById(R.id.llTemperature);
            detailsViewHolder.llMinMaxTemperature = rootView.findViewById(R.id.llMinMaxTemperature);
            detailsViewHolder.imgBlur = rootView.findViewById(R.id.img_blur);

            rootView.setTag(detailsViewHolder);
        } else {
            detailsViewHolder = (DetailsViewHolder) rootView.getTag();
            Log.d("holder", "" + rootView.getTag());
        }

        // Visibilities are reset on every bind because a recycled row keeps whatever state it had.
        // A daily row hides the single temperature block and the blur overlay, and shows the
        // min/max block, the date and the day line.
        detailsViewHolder.imgBlur.setVisibility(View.GONE);
        detailsViewHolder.tvDateHourly.setVisibility(View.VISIBLE);
        DataDay dataDay = (DataDay) this.getItem(position);
        detailsViewHolder.tvDay.setVisibility(View.VISIBLE);
        detailsViewHolder.llTemperature.setVisibility(View.GONE);
        detailsViewHolder.llMinMaxTemperature.setVisibility(View.VISIBLE);

        // Day values are shown as stored when Fahrenheit is selected and converted otherwise.
        // Math.round rounds halves upward, so 21.5 shows as 22 and -2.5 shows as -2.
        if (useFahrenheit) {
            detailsViewHolder.tvWillChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
            detailsViewHolder.tvDewPoint.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(dataDay.getDewPoint())));
            detailsViewHolder.tvMaxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
            detailsViewHolder.tvMinTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
        } else {
            detailsViewHolder.tvWillChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(AppUtils.toCelsius(dataDay.getApparentTemperatureMax()))));
            detailsViewHolder.tvDewPoint.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(AppUtils.toCelsius(dataDay.getDewPoint()))));
            detailsViewHolder.tvMaxTemperature.setText(String.valueOf(Math.round(AppUtils.toCelsius(dataDay.getTemperatureMax()))));
            detailsViewHolder.tvMinTemperature.setText(String.valueOf(Math.round(AppUtils.toCelsius(dataDay.getTemperatureMin()))));
        }

        // The wind unit setting is 0 when unset. 0 goes through AppUtils.toKmh, 1 prints the
        // stored speed rounded with a mi/h suffix, and any other value goes through
        // AppUtils.toMetersPerSecond.
        int windSpeedSelect = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);
        if (windSpeedSelect == 0) {
            detailsViewHolder.tvWidSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(AppUtils.toKmh(dataDay.getWindSpeed())) + " " + activity.getString(R.string.distance_km));
        } else if (windSpeedSelect == 1) {
            detailsViewHolder.tvWidSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(dataDay.getWindSpeed()) + " mi/h");
        } else {
            detailsViewHolder.tvWidSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(AppUtils.toMetersPerSecond(dataDay.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers));
        }

        // Setting 0, the default, goes through AppUtils.toMillimeters and prints up to six
        // decimals with trailing zeros dropped, so 1.25 shows as 1.25 and 0.0 as 0. Any other
        // value prints the stored intensity with exactly four decimals, so 0.05 shows as 0.0500.
        // Both formats use the default locale's decimal separator.
        if (PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0) == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            detailsViewHolder.tvPrecipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " + df.format(AppUtils.toMillimeters(dataDay.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));
        } else {
            detailsViewHolder.tvPrecipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " + String.format("%.4f", dataDay.getPrecipIntensity()) + " " + activity.getString(R.string.inch_str));
        }

        // Cloud cover and humidity are fractions scaled to percent and rounded, so 0.456 shows as
        // 46%.
        detailsViewHolder.tvCloudCover.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(dataDay.getCloudCover() * 100) + "%");
        String forecastDate = AppUtils.formatDayDate(dataDay.getTime(), timeZone, activity);
        // The day line stays visible but is cleared, so a recycled row never shows an old label.
        detailsViewHolder.tvDay.setText("");
        detailsViewHolder.tvDateHourly.setText(forecastDate);
        // The time is scaled by 1000 before formatting, and the L suffix keeps the product in long
        // arithmetic so it cannot overflow int.
        detailsViewHolder.tvTimeHour.setText(DateFormats.formatLongDate(dataDay.getTime() * 1000L, timeOffset, activity));
        detailsViewHolder.tvHumidity.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(dataDay.getHumidity() * 100) + "%");

        // A snow type, matched case-insensitively, gets the snow chance label, and any other or
        // null type gets the rain label. If anything in this block throws, the row falls back to
        // the generic precipitation-probability text with the same percentage.
        try {
            if (dataDay.getPrecipType() != null && dataDay.getPrecipType().toLowerCase().equals("snow")) {
                detailsViewHolder.tvPrecipProbability.setText(HomeFragment.snowChanceLabel + ": " + (Math.round(dataDay.getPrecipProbability() * 100)) + "%");
            } else {
                detailsViewHolder.tvPrecipProbability.setText(HomeFragment.rainChanceLabel + ": " + (Math.round(dataDay.getPrecipProbability() * 100)) + "%");
            }
        } catch (Exception e) {
            detailsViewHolder.tvPrecipProbability.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(dataDay.getPrecipProbability() * 100) + "%");
        }

        // The UV index is shown exactly as returned, without rounding.
        detailsViewHolder.tvUvIndex.setText(activity.getString(R.string.uv_index_str) + " " + dataDay.getUvIndex());

        // The pressure setting defaults to 1, which rounds the stored value and labels it hPa.
        // Values 0, 2 and any other value go through the mmHg, atm and mbar converters, and their
        // results are printed as returned.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);
        if (pressureUnit == 0) {
            detailsViewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) + " " + AppUtils.convertToMmHg(dataDay.getPressure()) + " " + activity.getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            detailsViewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) + " " + Math.round(dataDay.getPressure()) + " " + activity.getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            detailsViewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) + " " + AppUtils.convertToAtm(dataDay.getPressure()) + " " + activity.getString(R.string.atm_str));
        } else {
            detailsViewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) + " " + AppUtils.convertToMbar(dataDay.getPressure()) + " " + activity.getString(R.string.mbar_str));
        }
        // The single temperature text is hidden too, because daily rows show only the min/max
        // fields set above.
        detailsViewHolder.tvTemperature.setVisibility(View.GONE);
        detailsViewHolder.ivWeather.setImageResource(AppUtils.getWeatherIconResource(dataDay.getIcon()));
        detailsViewHolder.tvWindDrect.setText(activity.getString(R.string.details_weather_wind_direct) + " " + AppUtils.getWindDirection(dataDay.getWindBearing(), activity));


        return rootView;
    }
}
