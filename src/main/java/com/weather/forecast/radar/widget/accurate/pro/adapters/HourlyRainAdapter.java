/*
 * Binds hourly cells, one per DataHour, that show a weather icon, the precipitation chance with a
 * rain or snow marker, and the clock time. onCreateViewHolder inflates each cell,
 * RainChanceViewHolder looks up its views once, and onBindViewHolder fills them from the hour at
 * that position. The time label's width is set in dp, converted with the stored context, to fit
 * the chosen clock format. Clicks and touches are forwarded to the listeners given at
 * construction.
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

import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.weather.ClickActionHandler;
import com.weather.forecast.radar.widget.accurate.pro.weather.HourTouchListener;

import java.util.ArrayList;

public class HourlyRainAdapter extends RecyclerView.Adapter<HourlyRainAdapter.RainChanceViewHolder> {
    private ArrayList<DataHour> hours;
    private int timeOffset = 0;
    private boolean use12Hour;
    private HourTouchListener touchListener;
    private ClickActionHandler clickListener;
    /**
     * Used to turn the time label's dp widths into pixels while binding.
     */
    protected Context context;

    public HourlyRainAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean useFahrenheit, boolean use12Hour, ClickActionHandler clickListener, HourTouchListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    @Override
    public RainChanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hourly, parent,false);
        return new RainChanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RainChanceViewHolder holder, int position) {
        DataHour hour = hours.get(position);

        holder.icon.setImageResource(AppUtils.getWeatherIconResource(hour.getIcon()));
        // The probability is scaled to a rounded percent, so 0.35 shows as 35%. A snow type,
        // matched case-insensitively, gets the snow icon, and anything else, including a null
        // type, gets the rain icon. If any step throws, the whole chance block is hidden for this
        // cell, and a later successful bind makes it visible again.
        try {
            holder.rainChanceValue.setText(Math.round(hour.getPrecipProbability() * 100) + "%");
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The cast requires the time label's parent to be a LinearLayout. The width is changed on
        // the existing params object and reapplied after the text is set.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.hourTime.getLayoutParams();
        if (!use12Hour) {
            params.width = UtilsLib.convertDPtoPixel(context,50);
            holder.hourTime.setText(DateFormats.formatInZone(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            // 12-hour text is longer, so the label gets 70dp instead of 50dp. The time is
            // lower-cased and its dots removed, so PM and p.m. both show as pm.
            params.width = UtilsLib.convertDPtoPixel(context,70);
            holder.hourTime.setText(DateFormats.formatInZone(hour.getTime() * 1000L, timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        holder.hourTime.setLayoutParams(params);

        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onActionClick(v, false);

            }
        });
        // Returning false lets the click listener still receive the gesture. Unlike clickListener,
        // touchListener is called without a null check, so it must be non-null here.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onHourTouch(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class RainChanceViewHolder extends RecyclerView.ViewHolder {
        public TextView hourTime;
        public ImageView icon;
        public TextView rainChanceValue;
        public ImageView rainChanceIcon;
        private LinearLayout hourLayout;
        public LinearLayout rainChanceLayout;

        public RainChanceViewHolder(View itemView) {
            super(itemView);
            hourTime = itemView.findViewById(R.id.tvHourItem);
            icon = itemView.findViewById(R.id.ivIconHourly);
            rainChanceValue = itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = itemView.findViewById(R.id.ivIconRainChance);
            hourLayout = itemView.findViewById(R.id.ll_hour);
            rainChanceLayout = itemView.findViewById(R.id.llRainChance);
        }
    }
}
