/*
 * Sizes itself from the pager adapter's page count and the dot radius. It stays current by
 * registering as the pager's page listener and as a data-set observer on its adapter, so a change
 * in page count remeasures and redraws it. Until setViewPager is called the count is 0, the row
 * has no width and nothing is drawn. Page events go unchanged to a single optional outer listener.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weather.forecast.radar.widget.accurate.pro.R;

/**
 * A row of dots, one per page of the ViewPager it is given, centred; the current page's dot is
 * filled, the others are rings. It listens to the pager itself and passes the pager's events on
 * to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * A change in page count alters the measured width, so the observer requests a new layout as
     * well as a redraw.
     */
    private final DataSetObserver pageCountObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3 dp and the ring stroke 1 dp; at density 2.0 that is a 6 px
        // radius with a 2 px stroke.
        radius = 3 * getResources().getDisplayMetrics().density;
        selectedPaint.setStyle(Paint.Style.FILL);
        pagePaint.setStyle(Paint.Style.STROKE);
        pagePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setDotColors(ContextCompat.getColor(context, R.color.weather_indicator_selected),
                ContextCompat.getColor(context, R.color.weather_indicator_page));
    }

    /**
     * Protected so that a subclass can recolour the dots after this constructor has set the
     * defaults.
     */
    protected void setDotColors(int selectedColor, int pageColor) {
        selectedPaint.setColor(selectedColor);
        pagePaint.setColor(pageColor);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager and adapter first means that a second call leaves neither
        // of them driving this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(pageCountObserver);
        }
        viewPager = pager;
        // The adapter is captured here. If the pager gets another adapter later, the observer
        // stays on this one, while getPageCount always reads the pager's current adapter.
        observedAdapter = pager.getAdapter();
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(pageCountObserver);
        }
        pager.addOnPageChangeListener(this);
        // Copies the page already showing, since currentPage otherwise changes only in
        // onPageSelected.
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getPageCount() {
        // A missing pager or adapter counts as zero pages.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    /**
     * Dots are 2 radii wide with one radius between them.
     */
    private float getRowWidth(int count) {
        // For example, 4 dots at radius 6 give 4*12 + 3*6 = 66 px; with 0 pages the width is 0
        // rather than a negative radius.
        return count == 0 ? 0 : count * 2 * radius + (count - 1) * radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds one stroke width as a margin on each side. With radius 6, stroke 2, 4 pages and no
        // padding, the size is 70 by 16 px, and resolveSize lets the parent's spec cap or override
        // it.
        int strokeMargin = (int) Math.ceil(pagePaint.getStrokeWidth());
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(getRowWidth(getPageCount())) + 2 * strokeMargin;
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius) + 2 * strokeMargin;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the row in the content box and starts at the first dot's centre, one radius in.
        // With width 100, no padding and radius 6, the centres fall at 23, 41, 59 and 77, each 3
        // radii apart.
        float x = getPaddingLeft() + (contentWidth - getRowWidth(count)) / 2 + radius;
        float y = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            if (i == currentPage) {
                canvas.drawCircle(x, y, radius, selectedPaint);
            } else {
                // The ring's radius is cut by half the stroke, so the outer edge of the outline
                // lines up with the edge of the filled dot and both look the same size.
                canvas.drawCircle(x, y, radius - pagePaint.getStrokeWidth() / 2, pagePaint);
            }
            x += 3 * radius;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection moves the filled dot; onPageScrolled just forwards and does not redraw
        // during a drag.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
