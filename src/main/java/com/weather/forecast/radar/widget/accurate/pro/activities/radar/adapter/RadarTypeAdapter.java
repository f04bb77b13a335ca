/*
 * Shows each radar type as a grid cell with a title and an icon, and highlights the one whose type
 * string matches the current selection. onBindViewHolder picks the active or normal icon,
 * background and text colour for each row, and wires a click that hands that row's RadarType to
 * the listener. The selection is held as a string and changed only through setSelectedType, which
 * redraws every row. A click alone never changes the highlight; the owner must call
 * setSelectedType back.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities.radar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.activities.radar.dropdown.RadarTypeListener;
import com.weather.forecast.radar.widget.accurate.pro.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.ViewHolder> {
    /**
     * Stored as the given reference, so changes the owner makes to this same list show up after
     * the next notify call.
     */
    private List<RadarType> radarTypes;
    private Context context;
    private String selectedType;
    private RadarTypeListener listener;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public int getItemViewType(int position) {
        // A single row layout is used, so every position reports the same view type.
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    public void setSelectedType(String selectedType) {
        // Redraws all rows because at least two can change look: the previously selected row and
        // the newly selected one.
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadarTypeAdapter.ViewHolder holder, int position) {

        RadarType rt = radarTypes.get(position);
        holder.title.setText(rt.title);

        // The comparison ignores case, so "Rain" and "rain" select the same row; a null
        // selectedType matches no row and every cell is drawn in its normal style.
        if (rt.type.equalsIgnoreCase(selectedType)) {
            holder.icon.setImageResource(rt.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.icon.setImageResource(rt.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The click handler is set again on each bind, so a recycled view always reports the item
        // it currently shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(rt);
            }
        });

    }

    /**
     * Looks up the three views of item_menu_drop once per holder, so binding avoids repeated
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        ViewGroup container;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_type_map_radar);
            icon = itemView.findViewById(R.id.iv_type_map_radar);
            container = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
