/*
 * Slide-to-unlock control built on SeekBar: onTouchEvent limits where a drag may begin, lets
 * SeekBar move the thumb, and on release either calls the one OnUnlockListener or snaps back
 * through reset. The listener is set from outside and may be absent.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Slide-to-unlock bar. A drag must start on the thumb; letting go at the far end reports
 * onUnlock, letting go anywhere else slides the thumb back to the start.
 */
public class UnlockBar extends SeekBar {
    private OnUnlockListener onUnlockListener;

    public interface OnUnlockListener {
        void onUnlock();
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        onUnlockListener = listener;
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The limit is the thumb's right edge in view coordinates: its drawable bounds, shifted
        // right by the left padding and back by the thumb offset. Returning false on ACTION_DOWN
        // means this view receives none of that gesture's later events.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() > getPaddingLeft() - getThumbOffset() + getThumb().getBounds().right) {
            // A touch beyond the thumb would make the thumb jump there: ignore it.
            return false;
        }
        // SeekBar handles the event first, so on ACTION_UP getProgress already holds the final
        // position.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only exactly getMax counts, and with no listener set even a full drag snaps back.
            if (getProgress() == getMax() && onUnlockListener != null) {
                onUnlockListener.onUnlock();
            } else {
                reset();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancel, as when a parent takes over the gesture, is treated like letting go short
            // of the end.
            reset();
        }
        return handled;
    }
}
