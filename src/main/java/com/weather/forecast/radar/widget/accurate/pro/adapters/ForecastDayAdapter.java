/*
 * Shows one row per forecast day with a day name, a weather icon and minimum and maximum
 * temperatures, in raw units or converted by AppUtils.toCelsius depending on useFahrenheit. Two
 * listeners split the clicks: a tap on the day name goes to the AddressUpdateListener with the row
 * position, and a tap elsewhere on the row goes to the ClickActionHandler. When an
 * AddressUpdateListener is supplied, the day name is drawn underlined. Whole-degree values from 0
 * to 9 are padded with a leading zero.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.weather.AddressUpdateListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.ClickActionHandler;

import java.util.ArrayList;

public class ForecastDayAdapter extends RecyclerView.Adapter<ForecastDayAdapter.ForecastDayViewHolder> {

    protected Context context;
    private String timeZone;
    /**
     * Set only in the constructor, so the unit of an adapter never changes after it is built.
     */
    private boolean useFahrenheit;
    private ClickActionHandler listener;
    private ArrayList<DataDay> days;
    private AddressUpdateListener itemListener;

    public ForecastDayAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean useFahrenheit, ClickActionHandler listener, AddressUpdateListener itemListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.useFahrenheit = useFahrenheit;
        this.listener = listener;
        this.itemListener = itemListener;
    }

    public class ForecastDayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public ImageView iconView;
        public RelativeLayout container;

        public ForecastDayViewHolder(View view) {
            super(view);
            dayText = view.findViewById(R.id.tvDayItem);
            minTempText = view.findViewById(R.id.tvMinTemperature);
            maxTempText = view.findViewById(R.id.tvMaxTemperature);
            iconView = view.findViewById(R.id.ivIconDay);
            container = view.findViewById(R.id.rl_day);


        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(ForecastDayViewHolder forecastDayViewHolder, final int position) {
        DataDay day = days.get(position);
        String dayOfWeek = AppUtils.formatDayName(day.getTime(), timeZone, context);
        if (itemListener != null) {
            // Android N and later take a flags argument; FROM_HTML_MODE_LEGACY keeps the older
            // parsing, which the single-argument form in the else branch uses on earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                forecastDayViewHolder.dayText.setText(Html.fromHtml("<u>" + dayOfWeek + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                forecastDayViewHolder.dayText.setText(Html.fromHtml("<u>" + dayOfWeek + "</u>"));
            }
        } else {
            forecastDayViewHolder.dayText.setText(dayOfWeek);
        }
        forecastDayViewHolder.iconView.setImageResource(AppUtils.getWeatherIconResource(day.getIcon()));

        // When useFahrenheit is true, the raw values are shown rounded. When it is false, the
        // values from AppUtils.toCelsius are shown.
        long maxTempF = Math.round(day.getTemperatureMax());
        // The rounded values are used only to pick the format; the text itself rounds again from
        // the source values, which gives the same numbers.
        long minTempF = Math.round(day.getTemperatureMin());
        long maxTempC = Math.round(AppUtils.toCelsius(day.getTemperatureMax()));
        long minTempC = Math.round(AppUtils.toCelsius(day.getTemperatureMin()));

        if (useFahrenheit) {
            // Padding applies only from 0 to 9: 7.4 rounds to 7 and shows 07, 9.5 rounds to 10 and
            // shows 10, and -3 stays -3.
            if (minTempF < 10 && minTempF >= 0) {
                forecastDayViewHolder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
            } else {
                forecastDayViewHolder.minTempText.setText(Math.round(day.getTemperatureMin()) + "");
            }

            if (maxTempF < 10 && maxTempF >= 0) {
                forecastDayViewHolder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                forecastDayViewHolder.maxTempText.setText(Math.round(day.getTemperatureMax()) + "");
            }

        } else {
            // Celsius mode checks the converted values against the same 0 to 9 range, so a value
            // can be padded in one unit and not in the other.
            if (maxTempC < 10 && maxTempC >= 0) {
                forecastDayViewHolder.maxTempText.setText("0" + Math.round(AppUtils.toCelsius(day.getTemperatureMax())));
            } else {
                forecastDayViewHolder.maxTempText.setText("" + Math.round(AppUtils.toCelsius(day.getTemperatureMax())));
            }

            if (minTempC < 10 && minTempC >= 0) {
                forecastDayViewHolder.minTempText.setText("0" + Math.round(AppUtils.toCelsius(day.getTemperatureMin())));
            } else {
                forecastDayViewHolder.minTempText.setText("" + Math.round(AppUtils.toCelsius(day.getTemperatureMin())));
            }

        }

        // Taps on the row outside the day name go to the ClickActionHandler, always with false as
        // the second argument.
        forecastDayViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onActionClick(view, false);
                }
            }
        });
        // A tap on the day text is handled by its own listener rather than the row's, so it
        // reaches itemListener instead of the ClickActionHandler.
        forecastDayViewHolder.dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onAddressClick(view, position, false);
                }
            }
        });
    }


    @Override
    public ForecastDayAdapter.ForecastDayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the parent's context rather than the stored one; false leaves attaching
        // the row to the RecyclerView.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_day, viewGroup, false);
        return new ForecastDayViewHolder(itemView);
    }


}
