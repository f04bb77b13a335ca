/*
 * Keeps the saved-address list as one JSON value. Every change reads the whole list, edits it and
 * writes all of it back.
 */
package com.weather.forecast.radar.widget.accurate.pro.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;

import java.util.ArrayList;

/**
 * The list of addresses the user saved, in the order they were added, stored as Gson JSON in
 * {@link PreferenceHelper}'s file. The current-location address is not part of it.
 */
public class Preference {

    /**
     * Package-private, so other classes in this package can reach the same key.
     */
    static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /**
     * Returns the saved addresses; an empty list when there are none.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        @SuppressWarnings("unchecked")
        ArrayList<Address> list = (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
        return list != null ? list : new ArrayList<Address>();
    }

    private static void saveAddressList(Context context, ArrayList<Address> list) {
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
    }

    /**
     * Appends the address to the saved list.
     */
    public static void addDataBase(Context context, Address address) {
        ArrayList<Address> list = getAddressList(context);
        list.add(address);
        saveAddressList(context, list);
    }

    /**
     * Removes every saved address whose formatted address equals the given text.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> list = getAddressList(context);
        // The loop runs backward so that removal does not skip entries. A null text removes
        // nothing, but the list is still written back.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (formattedAddress != null && formattedAddress.equals(list.get(i).getFormatted_address())) {
                list.remove(i);
            }
        }
        saveAddressList(context, list);
    }

    /**
     * Removes the saved address at the index (the order of {@link #getAddressList}).
     */
    public static void removeDataBase(Context context, int index) {
        ArrayList<Address> list = getAddressList(context);
        // An index out of range changes nothing and writes nothing.
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            saveAddressList(context, list);
        }
    }
}
