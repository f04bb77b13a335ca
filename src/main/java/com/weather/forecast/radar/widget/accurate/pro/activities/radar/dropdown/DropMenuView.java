/*
 * A drop-down panel that lists radar types in a two-column grid and keeps the chosen type in
 * preferences. init inflates the layout, loads the types and the saved choice, then builds the
 * adapter. loadRadarTypes must run before setupRecyclerView, so that the adapter gets the filled
 * list and the current type. Clicks from the adapter come back through onRadarTypeSelected, which
 * saves the new type, redraws the grid and passes the pick on to the outer listener.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities.radar.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.activities.radar.adapter.RadarTypeAdapter;
import com.weather.forecast.radar.widget.accurate.pro.base.BaseFrameLayout;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.radar.RadarType;
import com.weather.forecast.radar.widget.accurate.pro.util.radar.RadarTypeStore;

import java.util.ArrayList;
import java.util.List;

public class DropMenuView extends BaseFrameLayout implements RadarTypeListener {
    private Context context;

    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    private View rootView;
    /**
     * The outer receiver, called only after a pick has been saved; it is a different interface
     * from the dropdown RadarTypeListener this class implements.
     */
    private com.weather.forecast.radar.widget.accurate.pro.activities.radar.RadarTypeListener listener;
    /**
     * Shared with the adapter; it is refilled in place rather than replaced, so the adapter's
     * reference stays valid.
     */
    private List<RadarType> radarTypes = new ArrayList<>();
    private String radarType = "";

    public DropMenuView(Context context, com.weather.forecast.radar.widget.accurate.pro.activities.radar.RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        init();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeStore.getRadarTypes(context));
        radarType = PreferenceHelper.getRadarType(context);
        // When nothing is saved, the first type from the store becomes the default and is written
        // back, so later reads find a value.
        if (radarType.isEmpty()) {
            radarType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, radarType);
        }
    }

    protected void setupRecyclerView() {

        adapter = new RadarTypeAdapter(context, radarTypes, this, radarType);

        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        // Two columns: five types lay out as three rows, with the last row half full.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    public void init() {
        // Inflated without a parent and then added, so the layout_ attributes on the layout's root
        // are not applied by inflate.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        loadRadarTypes();
        setupRecyclerView();
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Offline, only a toast is shown: the saved type, the highlight and the outer listener are
        // all left unchanged.
        if (!UtilsLib.isNetworkConnect(context)){
            UtilsLib.showToast(context,context.getString(R.string.network_not_found));
        }else {
            this.radarType = radarType.type;
            // The type is persisted before the outer listener is called, so a preference read
            // during that call returns the new type.
            PreferenceHelper.setRadarType(context, this.radarType);
            adapter.setSelectedType(this.radarType);
            listener.onRadarTypeSelected(radarType);
        }
    }
}
