/*
 * Manages the user's saved locations: it loads addresses from Preference, lists them in a
 * RecyclerView through LocationAdapter, lets the user switch auto-detection of the current
 * location, add places through SearchLocationActivity (request 115), and delete selected rows in
 * edit mode. A toggle, an addition or a deletion each sets addressListChanged, refreshes the
 * widgets and restarts NotificationService when the ongoing notification is on. The adapter
 * reports back through onDataChanged after deletions and through onAddressClick for taps. Leaving
 * returns RESULT_OK with a change marker extra when something changed, and a tapped row also
 * returns its formatted address.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.AppFlags;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.adapters.LocationAdapter;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.service.NotificationService;
import com.weather.forecast.radar.widget.accurate.pro.util.AdHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DeviceUtils;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;
import com.weather.forecast.radar.widget.accurate.pro.weather.AddressUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends AppBaseActivity implements AddressUpdateListener, LocationAdapter.OnDataChangedListener {
    Toolbar toolbar;
    private LinearLayout bannerLayout;
    private LinearLayout addLocationLayout;
    private ToggleButton currentLocationToggle;
    private RecyclerView locationList;
    /**
     * Each reassignment of this list is followed by building a new LocationAdapter on it, so row
     * positions in onAddressClick index the list the adapter shows.
     */
    private ArrayList<Address> addresses = new ArrayList();
    /**
     * True while rows are selectable for deletion; passed into every LocationAdapter built here
     * and switched back off by the delete icon when nothing is selected.
     */
    private boolean editMode = false;
    private boolean currentLocationEnabled = false;
    private ImageView editIcon;
    private ImageView deleteIcon;
    private LocationAdapter adapter;
    /**
     * Set by the toggle, by a successful search and by any adapter data change; read only on exit,
     * to attach the KEY_ADDRESS_LIST_BE_CHANGED extra to the result.
     */
    private boolean addressListChanged = false;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Assigned in onCreate before initViews runs, because the toggle listener passes it to
     * saveKeyWeatherDataCurAllChange.
     */
    private Context context;

    public MyLocationActivity() {
    }

    /**
     * Shared exit for the toolbar arrow, the system back key and finishOnce. Leaving is refused
     * only when no address is stored and auto-detection is off; otherwise the result is always
     * RESULT_OK.
     */
    private void onBack() {
        boolean isAutodetectLocation = this.preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this.getActivityContext());
        // Without any saved address and without auto-detection there is no location to return to
        if ((Preference.getAddressList(this.getActivityContext()) == null || this.addresses != null && this.addresses.size() == 0) && !isAutodetectLocation) {
            Toast.makeText(this.getActivityContext(), this.getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        } else {
            Intent backIntent = new Intent();
            this.setResult(RESULT_OK, backIntent);
            if (this.addressListChanged) {
                backIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }

            this.finish();
            // Replaces the default exit transition with a slide.
            this.overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        }
    }

    /**
     * Does nothing if already in edit mode. Otherwise it swaps the edit icon for the delete icon
     * and puts the adapter into selection mode, creating it first if needed, then redraws every
     * row.
     */
    private void enterEditMode() {
        if (!this.editMode) {
            this.editMode = true;
            this.editIcon.setVisibility(View.GONE);
            this.deleteIcon.setVisibility(View.VISIBLE);
            UtilsLib.showToast(this, this.getString(R.string.lbl_select_addresses_to_delete));
            if (this.adapter == null) {
                this.adapter = new LocationAdapter(this, this.addresses, this.editMode, this, this);
                this.locationList.setAdapter(this.adapter);
            } else {
                this.adapter.setEditMode(this.editMode);
            }

            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Must run after setContentView, since it looks up every view. A null or empty stored list
     * becomes a new empty list, so the later size() calls and the adapter always get a list.
     */
    private void initViews() {
        this.addresses = Preference.getAddressList(this);
        if (this.addresses == null || this.addresses != null && this.addresses.size() == 0) {
            this.addresses = new ArrayList();
        }

        this.toolbar = this.findViewById(R.id.toolbar_edit);
        this.bannerLayout = this.findViewById(R.id.ll_banner_edit);
        this.addLocationLayout = this.findViewById(R.id.ll_add_location);
        this.currentLocationToggle = this.findViewById(R.id.tg_current_location);
        this.editIcon = this.findViewById(R.id.iv_edit_location);
        this.deleteIcon = this.findViewById(R.id.iv_delete_location);
        this.locationList = this.findViewById(R.id.rv_my_location);
        this.adapter = new LocationAdapter(this, this.addresses, this.editMode, this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getActivityContext(), RecyclerView.VERTICAL, false);
        this.locationList.setLayoutManager(mLayoutManager);
        this.locationList.setItemAnimator(new DefaultItemAnimator());
        this.locationList.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.deleteIcon.setVisibility(View.GONE);
        this.toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toggle is set from the stored flag before its listener is attached below, so this
        // initial setChecked does not save anything, refresh widgets or restart the service.
        this.currentLocationEnabled = this.preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this.getActivityContext());
        this.currentLocationToggle.setChecked(this.currentLocationEnabled);
        // White text marks auto-detection as on and black marks it as off; the listener keeps the
        // colour in step with the toggle.
        final TextView autoDetectionText = this.findViewById(R.id.auto_detection_text);
        if (this.currentLocationEnabled) {
            autoDetectionText.setTextColor(Color.WHITE);
        } else {
            autoDetectionText.setTextColor(Color.BLACK);
        }

        this.currentLocationToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching auto-detection counts as a list change for the result returned on
                // exit.
                MyLocationActivity.this.addressListChanged = true;
                if (isChecked) {
                    MyLocationActivity.this.preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, MyLocationActivity.this.getActivityContext());
                    MyLocationActivity.this.currentLocationEnabled = true;
                    autoDetectionText.setTextColor(Color.WHITE);
                } else {
                    MyLocationActivity.this.preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, MyLocationActivity.this.getActivityContext());
                    MyLocationActivity.this.currentLocationEnabled = false;
                    autoDetectionText.setTextColor(Color.BLACK);
                }

                PreferenceHelper.saveKeyWeatherDataCurAllChange(MyLocationActivity.this.context, 3);
                AppUtils.updateWidgets(MyLocationActivity.this.getActivityContext());
                MyLocationActivity.this.restartNotificationService();
            }
        });
        this.toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLocationActivity.this.onBack();
            }
        });
        this.editIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLocationActivity.this.enterEditMode();
            }
        });
        // With nothing selected, this leaves edit mode, hides the icon and shows the edit icon
        // again. Otherwise the adapter's confirmation dialog handles the deletion.
        this.deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyLocationActivity.this.adapter != null) {
                    if (MyLocationActivity.this.adapter.isSelectionEmpty()) {
                        MyLocationActivity.this.editMode = false;
                        MyLocationActivity.this.deleteIcon.setVisibility(View.GONE);
                        MyLocationActivity.this.editIcon.setVisibility(View.VISIBLE);
                        MyLocationActivity.this.adapter.setEditMode(MyLocationActivity.this.editMode);
                    } else {
                        MyLocationActivity.this.adapter.showDeleteDialog(0);
                    }
                }

            }
        });
        // The search result comes back in onActivityResult under request code 115.
        this.addLocationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                MyLocationActivity.this.startActivityForResult(intent, 115);
            }
        });
        // The edit icon appears only when there is at least one address to delete.
        this.editIcon.setVisibility(this.addresses.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called only from onCreate, and only when network checking is enabled and a connection is
     * present.
     */
    private void loadBanner() {
        AdHelper.attachAdView(this.bannerLayout, AdConfig.mainBanner);
    }

    /**
     * Starts the service again only when KEY_NOTIFICATION_ONGOING is true; calling startService on
     * a running service delivers a new start command, so the notification is rebuilt with the
     * changed locations.
     */
    private void restartNotificationService() {
        if (this.preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent in = new Intent(this, NotificationService.class);
            this.startService(in);
        }

    }

    /**
     * Routes to onBack, so the same guard against leaving with no location applies.
     */
    @Override
    public synchronized void finishOnce() {
        this.onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search on request 115 triggers a reload.
        if (resultCode == RESULT_OK && requestCode == 115) {
            this.addressListChanged = true;
            this.addresses = Preference.getAddressList(this);
            if (this.addresses == null || this.addresses != null && this.addresses.size() == 0) {
                this.addresses = new ArrayList();
            }

            // The current selection is read from the old adapter before it is replaced, so rows
            // picked in edit mode stay picked after the reload.
            List selectedAddresses = new ArrayList();
            if (this.adapter != null) {
                selectedAddresses = this.adapter.getSelectedAddresses();
            }

            // The new adapter keeps the current edit mode, so a search started while editing
            // returns to the same mode.
            this.adapter = new LocationAdapter(this, this.addresses, this.editMode, this, this);
            this.adapter.setSelectedAddresses(selectedAddresses);
            this.locationList.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
            // This only hides the icons; when addresses are added their visibility is left as it
            // was.
            if (this.addresses == null || this.addresses.size() == 0) {
                this.editIcon.setVisibility(View.GONE);
                this.deleteIcon.setVisibility(View.GONE);
            }

            AppUtils.updateWidgets(this.getActivityContext());
            this.restartNotificationService();
        }

    }

    @Override
    public void onBackPressed() {
        this.onBack();
    }

    /**
     * The context field is set first because initViews wires a listener that reads it.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.context = this;
        this.setContentView(R.layout.activity_history_location);

        try {
            // From Lollipop on, the status bar is made transparent and main_view is padded by the
            // status bar height so the toolbar is not drawn under it. A failure here is printed
            // and skipped, and initViews still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window mWindow = this.getWindow();
                // Draw system bar backgrounds with a translucent status bar
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                mWindow.setStatusBarColor(Color.TRANSPARENT);
                ((RelativeLayout) this.findViewById(R.id.main_view)).setPadding(0, DeviceUtils.getStatusBarHeight(this), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.initViews();
        // The banner loads only when the flag is on and a network connection is present at
        // creation; it is not retried later.
        if (AppFlags.NETWORK_CHECK_ENABLED && UtilsLib.isNetworkConnect(this.getActivityContext())) {
            this.loadBanner();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called by the adapter after its data changes. Outside edit mode the list is not reloaded,
     * but the change is still recorded and widgets and the notification are refreshed.
     */
    @Override
    public void onDataChanged() {
        // In edit mode the adapter is rebuilt on the stored list, which the deletion has changed.
        // The list is reset to empty when the stored list is gone or empty.
        if (this.editMode) {
            List<Address> savedAddresses = Preference.getAddressList(this.getActivityContext());
            if (savedAddresses == null || savedAddresses != null && savedAddresses.size() == 0) {
                this.addresses = new ArrayList();
            } else {
                // The stored list is copied into a new ArrayList, which the new adapter then
                // holds.
                this.addresses = new ArrayList(savedAddresses);
            }

            this.adapter = new LocationAdapter(this, this.addresses, this.editMode, this, this);
            this.locationList.setAdapter(this.adapter);
        }

        this.addressListChanged = true;
        // Once the last address is deleted, both icons are hidden, since there is nothing left to
        // edit.
        if (this.addresses.size() == 0) {
            this.editIcon.setVisibility(View.GONE);
            this.deleteIcon.setVisibility(View.GONE);
        }

        AppUtils.updateWidgets(this.getActivityContext());
        this.restartNotificationService();
    }

    /**
     * Only clicks on the row view ll_my_location select a location; other views pass through. The
     * tapped position indexes addresses, which is the list the adapter was built on. Unlike
     * onBack, this exit has no check and no slide animation.
     */
    @Override
    public void onAddressClick(View view, int position, boolean isLongItemClick) {
        if (view.getId() == R.id.ll_my_location) {
            Intent backIntent = new Intent();
            if (this.addressListChanged) {
                backIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }

            backIntent.putExtra("KEY_FORMATTED_ADDRESS", this.addresses.get(position).getFormatted_address());
            this.setResult(RESULT_OK, backIntent);
            this.finish();
        }

    }
}
