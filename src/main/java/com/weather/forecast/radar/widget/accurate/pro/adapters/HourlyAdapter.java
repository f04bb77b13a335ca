/*
 * Binds a RecyclerView of hourly forecast cells, one per DataHour, each with a weather icon, a
 * rounded temperature and a clock time. onCreateViewHolder inflates the cell, and HourlyViewHolder
 * looks up its views once. onBindViewHolder then fills those views from the hour at that position.
 * The unit, clock format and time offset are fixed at construction. Clicks and touches on the cell
 * are forwarded to the ClickActionHandler and HourTouchListener when they are set.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.weather.ClickActionHandler;
import com.weather.forecast.radar.widget.accurate.pro.weather.HourTouchListener;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {

    /**
     * The list is kept by reference, and getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<DataHour> hours;
    private boolean useFahrenheit;
    private boolean use12Hour;
    private int timeOffset = 0;
    private HourTouchListener touchListener;
    private ClickActionHandler clickListener;
    /**
     * When true, every cell hides its temperature and degree symbol. Only the second constructor
     * can set it.
     */
    private boolean hideDetails = false;

    /**
     * This constructor leaves hideDetails false, so temperatures are shown.
     */
    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean useFahrenheit, boolean use12Hour, ClickActionHandler clickListener, HourTouchListener touchListener) {
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean useFahrenheit, boolean use12Hour, ClickActionHandler clickListener, HourTouchListener touchListener, boolean hideDetails) {
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        this.hideDetails = hideDetails;
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the cell layout params from
        // the RecyclerView without adding the view to it here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent,
                false);
        return new HourlyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, int position) {
        DataHour hour = hours.get(position);

        holder.icon.setImageResource(AppUtils.getWeatherIconResource(hour.getIcon()));
        // Hour temperatures are shown as stored for Fahrenheit and converted otherwise, then
        // rounded to whole degrees.
        if (useFahrenheit) {
            holder.temperature.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperature.setText(String.valueOf(Math.round(AppUtils.toCelsius(hour.getTemperature()))));
        }
        if (hideDetails) {
            holder.temperature.setVisibility(View.GONE);
            holder.degreeSymbol.setVisibility(View.GONE);
        } else {
            holder.temperature.setVisibility(View.VISIBLE);
            holder.degreeSymbol.setVisibility(View.VISIBLE);
        }
        // 24-hour cells use HH:mm, so 14:05 stays 14:05. 12-hour cells use hh:mm a and strip every
        // dot, so a locale's p.m. marker becomes pm.
        if (!use12Hour) {
            holder.hourTime.setText(DateFormats.formatInZone(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            holder.hourTime.setText(DateFormats.formatInZone(hour.getTime() * 1000L, timeOffset, "hh:mm a").replaceAll("\\.", ""));
        }
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are optional, and a null one just skips forwarding.
                if (clickListener != null)
                    clickListener.onActionClick(v, false);

            }
        });
        // Returning false leaves the event unconsumed, so the click listener above still fires
        // after the touch is reported. The position passed is the one this cell was bound with.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null)
                    touchListener.onHourTouch(v, position);

                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourlyViewHolder extends RecyclerView.ViewHolder {

        public TextView hourTime;
        public ImageView icon;
        public TextView temperature;
        private LinearLayout hourLayout;
        private TextView degreeSymbol;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            hourTime = itemView.findViewById(R.id.tvHourItem);
            temperature = itemView.findViewById(R.id.tvTemperature);
            icon = itemView.findViewById(R.id.ivIconHourly);
            hourLayout = itemView.findViewById(R.id.ll_hour);
            degreeSymbol = itemView.findViewById(R.id.degree_symbol);
        }
    }

}
