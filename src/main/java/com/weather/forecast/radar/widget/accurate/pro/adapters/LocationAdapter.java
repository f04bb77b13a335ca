/*
 * Lists saved addresses in two modes. In normal mode each row shows a delete icon, and a row tap
 * goes to the AddressUpdateListener. In edit mode the icon is hidden, and a row tap toggles that
 * address in a selection that is kept as formatted-address strings and shown by a highlight color.
 * Deletion always passes through a confirmation dialog: normal mode removes one row from the list
 * and from Preference storage by index, while edit mode removes every selected address from
 * Preference by string. Both deletion paths end by calling OnDataChangedListener.onDataChanged.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.weather.AddressUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private Context context;
    private AddressUpdateListener listener;
    private boolean editMode = false;
    /**
     * Assigned from the constructor argument, not copied, so removals here also change the
     * caller's list.
     */
    private ArrayList<Address> addresses = new ArrayList();
    /**
     * Selection is keyed by formatted address text, so two addresses with the same text are
     * selected and removed together.
     */
    private List<String> selectedAddresses = new ArrayList();
    private OnDataChangedListener changeListener;

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean editMode, AddressUpdateListener listener, OnDataChangedListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.listener = listener;
        this.changeListener = changeListener;
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private ImageView deleteIcon;
        private TextView addressText;
        private LinearLayout container;

        public LocationViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tvInfoLocation);
            deleteIcon = itemView.findViewById(R.id.ivDelete);
            container = itemView.findViewById(R.id.ll_my_location);
        }
    }

    @Override
    public int getItemCount() {
        return this.addresses.size();
    }

    private void removeSelectedAddresses() {
        //Remove all selected addresses from the database
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        // Cleared before onDataChanged, so the listener sees an empty selection; the adapter's own
        // list is left as it was, and no item change is notified here.
        selectedAddresses.clear();
        changeListener.onDataChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }


    @Override
    public LocationAdapter.LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_location, viewGroup, false);
        return new LocationViewHolder(itemView);
    }

    private void removeAddress(int position) {
        // The list entry and the stored entry are removed by the same index, so both must be kept
        // in the same order.
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound, because their click handlers captured positions
        // that are now one too high.
        notifyItemRangeChanged(position, addresses.size());
        changeListener.onDataChanged();
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the list object itself, so later toggles and the clear in setEditMode act on the
     * caller's list.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Switching mode in either direction drops the current selection.
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LocationAdapter.LocationViewHolder holder, final int position) {
        // Reset to transparent on every bind because holders are reused; without this, a highlight
        // would carry over to another address.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (editMode) {
            holder.deleteIcon.setVisibility(View.GONE);
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    listener.onAddressClick(v, position, false);
                }
            }
        });
    }

    private void toggleSelection(String formatted_address) {
        if (selectedAddresses.contains(formatted_address)) {
            selectedAddresses.remove(formatted_address);
        } else {
            selectedAddresses.add(formatted_address);
        }
        //Update managed list adapter
        notifyDataSetChanged();
    }

    public void showDeleteDialog(final int position) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);

        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is checked when Delete is pressed, so in edit mode the given position
                // is ignored and the whole selection is removed.
                if (editMode) {
                    removeSelectedAddresses();
                } else {
                    removeAddress(position);

                }
            }
        });
        // Cancel needs no action; the dialog closes on its own.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog = builder.create();
        dialog.show();
    }
}
