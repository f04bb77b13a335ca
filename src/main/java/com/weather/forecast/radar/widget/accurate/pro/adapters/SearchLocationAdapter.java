/*
 * Adapts a list of address search results for a list view, showing each formatted address and
 * reporting a row tap with its position to the AddressUpdateListener. getView inflates a row only
 * when no recycled view is offered, and it keeps the row's views in a holder stored as the row's
 * tag for reuse.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.weather.AddressUpdateListener;

import java.util.ArrayList;

public class SearchLocationAdapter extends BaseAdapter {
    private Context context;
    private AddressUpdateListener listener;
    private ArrayList<Address> addresses;

    public SearchLocationAdapter(Context context, ArrayList<Address> addresses, AddressUpdateListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    public class SearchLocationViewHolder {
        TextView addressText;
        LinearLayout container;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchLocationAdapter.SearchLocationViewHolder holder;
        View row = convertView;

        // A null convertView means no row can be reused; otherwise the holder saved in the tag
        // avoids repeated view lookups.
        if (convertView == null) {
            holder = new SearchLocationAdapter.SearchLocationViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the root layout params from the XML are not applied.
            row = inflater.inflate(R.layout.item_search_location, null);
            holder.addressText = row
                    .findViewById(R.id.tv_info_location_search);
            holder.container = row.findViewById(R.id.ll_item_search);
            row.setTag(holder);
        } else {
            holder = (SearchLocationAdapter.SearchLocationViewHolder) row.getTag();
        }

        final Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());
        // Reset on every call, so a reused row reports the position it now shows, not the one it
        // was built for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddressClick(view, position, false);
            }
        });

        return row;
    }
}
