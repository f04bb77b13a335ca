/*
 * Keeps the home pager's loaded address in step with the selected page and wraps the pager round
 * at its ends. onPageSelected hands each position to AddressPagerAdapter.setPageInfo, and
 * onPageScrollStateChanged waits for the idle state before moving off an end page. The address
 * list is read at each settle, so its current size sets where the ends are.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather.customview;

import androidx.viewpager.widget.ViewPager;

import com.weather.forecast.radar.widget.accurate.pro.adapters.AddressPagerAdapter;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;

import java.util.ArrayList;

/**
 * Page listener of the home pager. A selected page loads its address. With two or more
 * addresses the pager has an extra page at each end (AddressPagerAdapter); once a swipe settles
 * on one of them, the pager jumps without animation to the real page of the same address, so
 * swiping goes round.
 */
public class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    private final ViewPager pager;
    private final AddressPagerAdapter pagerAdapter;
    private final ArrayList<Address> addresses;

    public PageIndicatorListener(ViewPager pager, AddressPagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The wrap jump below also selects the real page, so setPageInfo runs a second time with
        // that page's position.
        pagerAdapter.setPageInfo(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int count = addresses.size();
        // Waiting for idle keeps the jump from cutting into a swipe that is still moving; with
        // fewer than two addresses no wrap applies.
        if (state != ViewPager.SCROLL_STATE_IDLE || count < 2) {
            return;
        }
        int current = pager.getCurrentItem();
        // With three addresses the items are 0 to 4: item 0 jumps to 3, the last real page, and
        // item 4 (count + 1) jumps to 1, the first.
        if (current == 0) {
            // Passing false turns off smooth scrolling, so the change is instant and cannot be
            // seen.
            pager.setCurrentItem(count, false);
        } else if (current == count + 1) {
            pager.setCurrentItem(1, false);
        }
    }
}
