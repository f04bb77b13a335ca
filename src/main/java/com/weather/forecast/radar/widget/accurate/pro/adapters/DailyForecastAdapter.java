/*
 * Shows one row per forecast day with a short weekday name, a weather icon and the chance of
 * precipitation, choosing a snow or rain icon by precipitation type. Rows are bound from a DataDay
 * list and formatted in the given time zone. A row tap reports its position to the
 * AddressUpdateListener if one was supplied.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.weather.AddressUpdateListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyViewHolder> {

    private ArrayList<DataDay> days;
    private Context context;
    private String timeZone;
    private AddressUpdateListener listener;

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, AddressUpdateListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(DailyViewHolder viewHolder, final int position) {
        DataDay day = days.get(position);
        // getTime is scaled by 1000, as seconds to milliseconds, before it is formatted with the
        // EEE pattern.
        String dayOfWeek = AppUtils.formatDate(day.getTime() * 1000L, timeZone, "EEE");
        viewHolder.dayOfWeekText.setText(dayOfWeek);
        viewHolder.iconView.setImageResource(AppUtils.getWeatherIconResource(day.getIcon()));
        //set rain chance value
        try {
            // The probability is a fraction: 0.347 becomes 34.7, rounds to 35 and shows as 35%.
            viewHolder.rainChanceText.setText(Math.round(day.getPrecipProbability() * 100.0) + "%");
            // The type is compared ignoring case; a missing type or any type other than snow gets
            // the rain icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow"))
                viewHolder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            else
                viewHolder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            viewHolder.rainChanceContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any exception while filling the rain-chance views hides that whole block for the row
            // instead of showing partial data.
            viewHolder.rainChanceContainer.setVisibility(View.GONE);
        }

        // The listener is attached on every bind, so a recycled row reports the position of the
        // day it now shows.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAddressClick(view, position, false);
                }
            }
        });
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        View convertView = li.inflate(R.layout.item_daily, viewGroup, false);
        return new DailyViewHolder(convertView);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayOfWeekText;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public ImageView iconView;
        public RelativeLayout container;
        public LinearLayout rainChanceContainer;

        public DailyViewHolder(View view) {
            super(view);
            dayOfWeekText = view.findViewById(R.id.tv_day_of_week);
            iconView = view.findViewById(R.id.iv_summary);
            container = view.findViewById(R.id.rl_day_of_week);
            rainChanceText = view.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = view.findViewById(R.id.ivIconRainChance);
            rainChanceContainer = view.findViewById(R.id.llRainChance);
        }
    }
}
