/*
 * A ViewPager whose swiping can be switched off, and whose touch and page-change calls catch
 * exceptions instead of letting them escape. With paging disabled, both touch methods return
 * false, so no page change starts from a swipe. setCurrentItem still moves pages from code. Touch
 * is also ignored when the pager has no children or its adapter reports zero items.
 */
package com.weather.forecast.radar.widget.accurate.pro.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {

    /**
     * Defaults to true, so the pager behaves like a plain ViewPager until setPagingEnabled(false)
     * is called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context)
    {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
        public void setCurrentItem(int item, boolean smoothScroll) {
        // Failures while switching pages are logged rather than rethrown.
        try {
                super.setCurrentItem(item, smoothScroll);
            } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean fallback = false;
        boolean result = fallback;
        if (this.pagingEnabled) {
            try {
                result = fallback;
                if (getChildCount() != 0) {
                    result = fallback;
                    // A missing adapter still reaches ViewPager's handling; only an adapter with
                    // zero items is skipped.
                    if (getAdapter() == null || getAdapter().getCount() != 0) {
                        result = super.onInterceptTouchEvent(ev);
                    }
                }
            } catch (Exception e) {
                // Any exception from ViewPager's own handling yields false, so the event is not
                // claimed.
                result = fallback;
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean fallback = false;
        boolean result = fallback;
        if (this.pagingEnabled) {
            try {
                result = fallback;
                if (getChildCount() != 0) {
                    result = fallback;
                    // The same guards as onInterceptTouchEvent, so intercepting and handling agree
                    // on when touch is ignored.
                    if (getAdapter() == null || getAdapter().getCount() != 0) {
                        result = super.onTouchEvent(ev);
                    }
                }
            } catch (Exception e) {
                result = fallback;
            }
        }
        return result;
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            // Like the two-argument overload, exceptions are only logged.
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
