/*
 * Draws a half-circle arc whose geometry is worked out from the view's size and padding on every
 * onDraw. setMax and setProgress only store a value and request a redraw.
 */
package com.weather.forecast.radar.widget.accurate.pro.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.weather.forecast.radar.widget.accurate.pro.R;

/**
 * Half-circle arc from the left horizon over the top to the right one, filled up to
 * progress / max with a dot at its end: the sun's way from sunrise to sunset. Display only.
 */
public class CircularSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * The drawable area is inset by this radius on every side so the dot is not clipped at the
     * edges or at the top of the arc.
     */
    private final float dotRadius;
    private int max = 100;
    private int progress;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 5 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.weather_sun_track));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.weather_sun_progress));
        dotPaint.setColor(ContextCompat.getColor(context, R.color.weather_sun_dot));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + dotRadius;
        float top = getPaddingTop() + dotRadius;
        float width = getWidth() - getPaddingRight() - dotRadius - left;
        float height = getHeight() - getPaddingBottom() - dotRadius - top;
        // The arc must fit both half the width and the full height. For example, a width of 200
        // and a height of 80 give a radius of 80.
        float radius = Math.min(width / 2, height);
        if (radius <= 0) {
            return;
        }
        float centerX = left + width / 2;
        // The center sits radius below the top, so the arc's two ends lie on the center line and
        // the arc rises above it.
        float centerY = top + radius;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // For example, progress 50 with max 100 gives a sweep of 90 degrees, which puts the dot at
        // the top of the arc.
        float sweep = 180f * progress / max;
        // Canvas angles start at 3 o'clock and run clockwise in degrees. Starting at 180 and
        // sweeping 180 runs from the left end over the top to the right end.
        canvas.drawArc(arcBounds, 180, 180, false, trackPaint);
        canvas.drawArc(arcBounds, 180, sweep, false, progressPaint);
        double angle = Math.toRadians(180 + sweep);
        // The dot sits at the sweep's end angle. At 180 + 90 = 270 degrees, the sine is -1, so the
        // dot is radius above the center.
        canvas.drawCircle(centerX + radius * (float) Math.cos(angle), centerY + radius * (float) Math.sin(angle), dotRadius, dotPaint);
    }
}
