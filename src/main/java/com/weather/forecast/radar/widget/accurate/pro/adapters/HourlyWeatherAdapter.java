/*
 * Binds a list of hourly forecast records to list rows, one inflated detail layout per record.
 * getView reuses a row through the ViewHolder kept in its tag, resets the row's shared visibility,
 * then fills every field from the record. Units come from the constructor flags and from stored
 * preferences that are read again on every bind, so a changed preference shows as soon as rows are
 * redrawn. Temperatures are shown raw with "F" or converted to Celsius, and times are epoch
 * seconds formatted in the stored offset. The list is kept by reference, so edits to it appear
 * once the host view refreshes.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HourlyWeatherAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<DataHour> hourlyItems;
    private int timeZoneOffset = 0;
    private boolean useFahrenheit = false;
    /**
     * Chooses the "hh:mm a" pattern over "HH:mm" when rows are bound.
     */
    private boolean use12HourFormat = false;

    /**
     * Every row reports type 0, so recycled views always come from one pool even though
     * getViewTypeCount declares two.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The list is stored as given, not copied; getCount and getItem read it directly, so a null
     * list fails at the first getCount.
     */
    public HourlyWeatherAdapter(Activity activity, ArrayList<DataHour> arrayList, String timeZone, int timeZoneOffset, boolean useFahrenheit, boolean use24HourFormat, boolean use12HourFormat) {
        this.activity = activity;
        this.hourlyItems = arrayList;
        this.timeZoneOffset = timeZoneOffset;
        this.useFahrenheit = useFahrenheit;
        this.use12HourFormat = use12HourFormat;
    }

    @Override
    public int getCount() {
        return this.hourlyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.hourlyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move with items when the list shifts.
        return position;
    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        boolean isSnow = false;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout_ attributes on the item's root element
            // are not applied.
            view = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_details_wethear, null);
            holder.timeView = view.findViewById(R.id.tvTimeHour);
            holder.dateView = view.findViewById(R.id.tvDateHourly);
            holder.humidityView = view.findViewById(R.id.tvHumidity);
            holder.precipitationView = view.findViewById(R.id.tvPrecipitation);
            holder.windSpeedView = view.findViewById(R.id.tvWidSpeed);
            holder.precipProbabilityView = view.findViewById(R.id.tvPrecipProbability);
            holder.uvIndexView = view.findViewById(R.id.tvUvIndex);
            holder.windChillView = view.findViewById(R.id.tvWillChill);
            holder.dewPointView = view.findViewById(R.id.tvDewPoint);
            holder.cloudCoverView = view.findViewById(R.id.tvCloudCover);
            holder.pressureView = view.findViewById(R.id.tvPressure);
            holder.weatherIconView = view.findViewById(R.id.ivWeather);
            holder.temperatureView = view.findViewById(R.id.tvTemperature);
            holder.windDirectionView = view.findViewById(R.id.tvWindDrect);
            holder.dayView = view.findViewById(R.id.tvDay);
            holder.temperatureUnitView = view.findViewById(R.id.tvTypeTemperature);
            holder.temperatureLayout = view.findViewById(R.id.llTemperature);
            holder.minMaxTemperatureLayout = view.findViewById(R.id.llMinMaxTemperature);
            holder.blurView = view.findViewById(R.id.img_blur);
            // The holder travels in the tag so later binds of this row skip every findViewById
            // lookup.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // These visibilities are set on each bind rather than only at inflation, so every row
        // shows the hourly arrangement: blur and day label hidden, min/max block hidden, date and
        // single temperature shown.
        holder.blurView.setVisibility(View.GONE);
        holder.dateView.setVisibility(View.VISIBLE);
        DataHour dataHour = (DataHour) getItem(position);
        holder.dayView.setVisibility(View.GONE);
        holder.temperatureLayout.setVisibility(View.VISIBLE);
        holder.minMaxTemperatureLayout.setVisibility(View.GONE);
        // Math.round rounds half up and returns a long, so 71.5 shows as "72"; the Celsius branch
        // converts through AppUtils.toCelsius before rounding.
        if (this.useFahrenheit) {
            holder.dewPointView.setText(this.activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(dataHour.getDewPoint())));
            holder.windChillView.setText(this.activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(dataHour.getApparentTemperature())));
            holder.temperatureView.setText(String.valueOf(Math.round(dataHour.getTemperature())));
            holder.temperatureUnitView.setText("F");
        } else {
            holder.dewPointView.setText(this.activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(AppUtils.toCelsius(dataHour.getDewPoint()))));
            holder.windChillView.setText(this.activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(AppUtils.toCelsius(dataHour.getApparentTemperature()))));
            holder.temperatureView.setText(String.valueOf(Math.round(AppUtils.toCelsius(dataHour.getTemperature()))));
            holder.temperatureUnitView.setText("C");
        }
        // Unit 0 (the default) converts through toKmh, 1 prints the raw value with "mi/h", and any
        // other value converts through toMetersPerSecond.
        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", this.activity, 0);
        if (windSpeedUnit == 0) {
            holder.windSpeedView.setText(this.activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(AppUtils.toKmh(dataHour.getWindSpeed())) + " " + this.activity.getString(R.string.distance_km));
        }else if (windSpeedUnit==1){
            holder.windSpeedView.setText(this.activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(dataHour.getWindSpeed()) + " " + "mi/h");
        }else{
            holder.windSpeedView.setText(this.activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(AppUtils.toMetersPerSecond(dataHour.getWindSpeed())) + " " + this.activity.getString(R.string.distance_mpers));
        }
        // Unit 0 converts to millimeters and formats with up to six decimals and no trailing
        // zeros, so 1.5 shows "1.5" and 2.0 shows "2"; otherwise the raw value gets four decimals,
        // so 0.02 shows "0.0200". Both use the default locale's separator.
        if (PreferenceHelper.getIntSPR("key_precipitation_unit", this.activity, 0) == 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            holder.precipitationView.setText(this.activity.getString(R.string.details_weather_precipitation) + " " + decimalFormat.format(AppUtils.toMillimeters(dataHour.getPrecipIntensity())) + " " + this.activity.getString(R.string.mm_str));
        } else {
            holder.precipitationView.setText(this.activity.getString(R.string.details_weather_precipitation) + " " + String.format("%.4f", dataHour.getPrecipIntensity()) + " " + this.activity.getString(R.string.inch_str));
        }
        // getTime is in seconds and is multiplied by 1000 for the millisecond formatter, which
        // also applies timeZoneOffset.
        if (!this.use12HourFormat) {
            holder.timeView.setText(DateFormats.formatInZone(dataHour.getTime() * 1000L, this.timeZoneOffset, "HH:mm"));
        } else {
            // Removing every dot turns a locale marker such as "p.m." into "pm".
            holder.timeView.setText(DateFormats.formatInZone(dataHour.getTime() * 1000L, this.timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }
        holder.dateView.setText(DateFormats.formatLongDate(dataHour.getTime() * 1000L, this.timeZoneOffset, this.activity));
        // Cloud cover and humidity are fractions scaled to whole percents, so 0.456 shows "46%".
        holder.cloudCoverView.setText(this.activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(dataHour.getCloudCover() * 100.0d) + "%");
        holder.humidityView.setText(this.activity.getString(R.string.details_weather_humidity) + " " + Math.round(dataHour.getHumidity() * 100.0d) + "%");
        try {
            // isSnow becomes true only when precipType is "snow", ignoring case. A null or any
            // other type gets the rain label.
            if (!(dataHour.getPrecipType() == null || !dataHour.getPrecipType().toLowerCase().equals("snow"))) {
                isSnow = true;
            }
            // Both branches build the same "label: NN%" text and differ only in the static label
            // taken from HomeFragment.
            long round;
            if (isSnow) {
                StringBuilder sb = new StringBuilder();
                sb.append(HomeFragment.snowChanceLabel);
                sb.append(": ");
                round = Math.round(dataHour.getPrecipProbability() * 100.0d);
                sb.append(round);
                sb.append("%");
                holder.precipProbabilityView.setText(sb.toString());
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(HomeFragment.rainChanceLabel);
                sb.append(": ");
                round = Math.round(dataHour.getPrecipProbability() * 100.0d);
                sb.append(round);
                sb.append("%");
                holder.precipProbabilityView.setText(sb.toString());
            }
        } catch (Exception e) {
            // If the labelled text throws while being built, the row falls back to the generic
            // precipitation-probability string with the same rounded percentage.
            holder.precipProbabilityView.setText(this.activity.getText(R.string.precip_probability_str) + " " + Math.round(dataHour.getPrecipProbability() * 100.0d) + "%");
        }
        // The UV index is appended as returned, without rounding.
        holder.uvIndexView.setText(this.activity.getString(R.string.uv_index_str) + " " + dataHour.getUvIndex());
        // The pressure preference defaults to 1, rounded hPa; 0 uses mmHg, 2 uses atm, and any
        // other value uses mbar, each appending the converter's result without further rounding.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", this.activity, 1);
        if (pressureUnit == 0) {
            holder.pressureView.setText(this.activity.getString(R.string.details_weather_pressure) + " " + AppUtils.convertToMmHg(dataHour.getPressure()) + " " + this.activity.getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            holder.pressureView.setText(this.activity.getString(R.string.details_weather_pressure) + " " + Math.round(dataHour.getPressure()) + " " + this.activity.getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            holder.pressureView.setText(this.activity.getString(R.string.details_weather_pressure) + " " + AppUtils.convertToAtm(dataHour.getPressure()) + " " + this.activity.getString(R.string.atm_str));
        } else {
            holder.pressureView.setText(this.activity.getString(R.string.details_weather_pressure) + " " + AppUtils.convertToMbar(dataHour.getPressure()) + " " + this.activity.getString(R.string.mbar_str));
        }
        holder.weatherIconView.setImageResource(AppUtils.getWeatherIconResource(dataHour.getIcon()));
        // The bearing is turned into direction text by AppUtils with the activity's resources.
        holder.windDirectionView.setText(this.activity.getString(R.string.details_weather_wind_direct) + " " + AppUtils.getWindDirection(dataHour.getWindBearing(), this.activity));
        return view;
    }

    /**
     * Caches the views of one inflated row; getView fills the fields once and reads them on every
     * later bind of that row.
     */
    public class ViewHolder {
        LinearLayout minMaxTemperatureLayout;
        TextView temperatureUnitView;
        View blurView;
        TextView timeView;
        TextView dateView;
        TextView humidityView;
        TextView precipProbabilityView;
        TextView precipitationView;
        TextView windSpeedView;
        TextView windChillView;
        TextView dewPointView;
        TextView cloudCoverView;
        TextView pressureView;
        TextView uvIndexView;
        TextView temperatureView;
        TextView windDirectionView;
        ImageView weatherIconView;
        LinearLayout temperatureLayout;
        TextView dayView;
    }
}
