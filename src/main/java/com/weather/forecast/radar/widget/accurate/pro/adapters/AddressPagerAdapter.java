/*
 * Feeds a pager with one HomeFragment per address; with two or more addresses it adds a copy of
 * the last address before the first page and of the first after the last, so paging can wrap.
 * getCount and getRealPosition define that page-to-address mapping, getItem builds and caches
 * fragments by page position, and resetFragments empties the cache and triggers a rebuild, since
 * getItemPosition reports every page as gone. The other public methods push address data or ads
 * into pages that are already cached.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.os.Parcelable;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.weather.forecast.radar.widget.accurate.pro.fragments.HomeFragment;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;

import java.util.ArrayList;

public class AddressPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Cache keyed by page position, not address index; resetFragments fills it with null slots and
     * getItem replaces each slot on first request.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    public AddressPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        resetFragments();
    }

    /**
     * Drops every page; the pager is told so and rebuilds its pages from the current list.
     */
    public void resetFragments() {
        fragments.clear();
        int realCount = addresses.size();
        // Three addresses give five pages; with one or no address no end copies are added, so page
        // and address indexes match.
        int realSize = realCount > 1 ? realCount + 2 : realCount;
        for (int i = 0; i < realSize; i++) {
            fragments.put(i, null);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // No page survives a reset, so every page is created again through getItem.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        int pos = getRealPosition(position);
        if (fragments.get(position) == null) {
            // Page 1 holds the first real address and is the only page given false for the second
            // argument.
            HomeFragment newHomeFragment = HomeFragment.newInstance(addresses.get(pos), position == 1 ? false : true, pos);
            fragments.put(position, newHomeFragment);
        }
        return fragments.get(position);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Example with three addresses: pages 0, 1, 2, 3, 4 map to addresses 2, 0, 1, 2, 0. With one
     * address, page 0 maps to address 0 through the first branch.
     */
    public int getRealPosition(int position) {
        int pos = 0;
        if (position == 0)
            pos = addresses.size() - 1;
        else if (position == addresses.size() + 1)
            pos = 0;
        else
            pos = position - 1;
        return pos;
    }

    @Override
    public int getCount() {
        int realCount = addresses.size();
        return realCount > 1 ? realCount + 2 : realCount;
    }

    public void setPageInfo(int position) {
        //Pages 0 and size + 1 are the extra pages added at both ends, when there are two or more
        int realCount = addresses.size() > 1 && (position == 0 || position == addresses.size() + 1) ? 0 : 1;
        int pos = getRealPosition(position);
        // realCount is a flag, 0 for an end copy and 1 for a real page; only cached real pages get
        // the new address and the ads.
        if (fragments.get(position) != null && realCount == 1) {
            HomeFragment weatherFragment = (HomeFragment) fragments.get(position);
            weatherFragment.setAddress(addresses.get(pos), addresses.get(pos).isCurrentAddress);
            weatherFragment.showHomeAds();
        }
    }

    public void refreshFragment(int position) {
        int realCount = addresses.size() > 1 && (position == 0 || position == addresses.size() + 1) ? 0 : 1;
        if (fragments.get(position) != null && realCount == 1) {
            HomeFragment weatherFragment = (HomeFragment) fragments.get(position);
            weatherFragment.showHomeAds();
        }
    }

    public void updateFragmentInfo(int position) {
        int pos = getRealPosition(position);
        // Unlike setPageInfo, this also updates an end-copy page when it is cached, and it shows
        // no ads.
        if (fragments.get(position) != null) {
            HomeFragment fragment = (HomeFragment) fragments.get(position);
            fragment.setAddress(addresses.get(pos), addresses.get(pos).isCurrentAddress);
        }
    }

    /**
     * Counts addresses, not pages: three addresses give 3 here but 5 from getCount.
     */
    public int getRealCount() {
        if (addresses == null) {
            return 0;
        }
        return addresses.size();
    }
}
