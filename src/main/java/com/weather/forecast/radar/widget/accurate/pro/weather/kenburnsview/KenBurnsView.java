/*
 * Animates the image matrix from onDraw. Each frame computes a position t from the time since the
 * first valid draw, scales the picture to at least cover the view, shifts it toward its
 * bottom-right by t, and requests the next frame. The matrix object is reused across frames, and
 * it takes effect only because the scale type is MATRIX.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Background image that slowly zooms in while panning from its top-left to its bottom-right
 * corner, then goes back the same way, over and over. The image always covers the whole view.
 */
public class KenBurnsView extends ImageView {
    /**
     * One leg of the motion; a full out-and-back cycle takes twice this, 40 s.
     */
    private static final long ONE_WAY_MS = 20000;
    /**
     * At the far end the image is 1.2 times the size that just covers the view.
     */
    private static final float MAX_ZOOM = 1.2f;
    private final Matrix imageMatrix = new Matrix();
    /**
     * Holds -1 until the first drawable frame; the cycle starts at that frame, not when the view
     * is created.
     */
    private long startTime = -1;

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // With no image, a zero-sized image or a view not yet laid out, the matrix is left
        // unchanged and no next frame is requested, so the motion pauses until something else
        // redraws the view.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            long now = SystemClock.uptimeMillis();
            if (startTime < 0) {
                startTime = now;
            }
            // t runs 0 -> 1 -> 0 over two legs.
            float phase = ((now - startTime) % (2 * ONE_WAY_MS)) / (float) ONE_WAY_MS;
            // Example: 30 s after the start, 30000 mod 40000 is 30000, phase is 1.5, and t is 2 -
            // 1.5 = 0.5, halfway back.
            float t = phase <= 1 ? phase : 2 - phase;
            int imageWidth = drawable.getIntrinsicWidth();
            int imageHeight = drawable.getIntrinsicHeight();
            // The larger ratio makes the image fill both dimensions: a 1000 by 1000 image in a
            // 1080 by 1920 view gets 1.92.
            float coverScale = Math.max(viewWidth / (float) imageWidth, viewHeight / (float) imageHeight);
            float scale = coverScale * (1 + (MAX_ZOOM - 1) * t);
            imageMatrix.setScale(scale, scale);
            // At t 0 there is no shift, so the top-left corners meet. At t 1 in that example the
            // scale is 2.304 and the image is 2304 px square, so the shift is 1080 - 2304 = -1224
            // px in x and 1920 - 2304 = -384 px in y, and the bottom-right corners meet.
            imageMatrix.postTranslate((viewWidth - imageWidth * scale) * t, (viewHeight - imageHeight * scale) * t);
            setImageMatrix(imageMatrix);
            // Requests the next frame, so the view keeps redrawing for as long as it is drawn with
            // a valid image.
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }
}
