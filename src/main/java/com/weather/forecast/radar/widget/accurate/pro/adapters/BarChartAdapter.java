/*
 * Binds bar-chart columns, each with a minimum and a maximum temperature label and a bar view
 * whose height is scaled from the item's progress against its progressMax. onCreateViewHolder
 * inflates item_chart_daily, and the holder looks up the three views once. onBindViewHolder fills
 * the labels and then sizes the bar through setBarHeight.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.models.BarChartItem;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarChartViewHolder> {

    private List<BarChartItem> items;
    private Context context;

    public BarChartAdapter(Context context, List<BarChartItem> barChartItems) {
        this.context = context;
        this.items = barChartItems;
    }

    @Override
    public void onBindViewHolder(BarChartViewHolder holder, final int position) {
        StringBuilder minText = new StringBuilder();
        StringBuilder maxText = new StringBuilder();
        // Each value gets a leading space that the trim calls below remove again, so the label is
        // just the number plus any mark.
        minText.append(" ").append(items.get(position).min);
        maxText.append(" ").append(items.get(position).max);
        // The degree-style mark is added only on Lollipop and later; older versions show the bare
        // number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minText.append("ᵒ");
            maxText.append("ᵒ");
        }
        holder.minTempText.setText(minText.toString().trim());
        holder.maxTempText.setText(maxText.toString().trim());
        setBarHeight(holder.iconView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BarChartViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        View convertView = li.inflate(R.layout.item_chart_daily, viewGroup, false);
        return new BarChartViewHolder(convertView);
    }

    public class BarChartViewHolder extends RecyclerView.ViewHolder {
        public TextView maxTempText;
        public TextView minTempText;
        public ImageView iconView;

        public BarChartViewHolder(View view) {
            super(view);
            maxTempText = view.findViewById(R.id.tv_temp_max);
            minTempText = view.findViewById(R.id.tv_temp_min);
            iconView = view.findViewById(R.id.iv_chart_item_daily);
        }
    }

    private void setBarHeight(View iconView, BarChartItem dataItem) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            // The full bar is 165 dp. If that is 330 px, progressMax is 10 and progress is 4, the
            // bar is 330 / 10 * 4 = 132 px.
            params.height = UtilsLib.convertDPtoPixel(context, 165) / dataItem.progressMax * dataItem.progress;
            iconView.setLayoutParams(params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
