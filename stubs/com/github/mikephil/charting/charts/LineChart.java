package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart 3.0.x's {@code LineChart} (not served by any reachable registry):
 * a small line chart that draws its data sets in onDraw: the fill under each line, the line, the
 * circles on the points and each point's value label through the set's value formatter; then the
 * enabled axes (grid lines, axis line, labels) and the legend. Touch gestures (drag, scale, zoom,
 * highlight) are not implemented: the chart takes no touch, and their switches are only kept.
 */
public class LineChart extends View {
    /**
     * Every axis takes its labels from this fixed count, spaced evenly from minimum to maximum;
     * MPAndroidChart also defaults to 6 labels, but it rounds the step to a readable interval and
     * lets callers change the count.
     */
    private static final int LABEL_COUNT = 6;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final DecimalFormat axisFormat = new DecimalFormat("#.#");
    private LineData data;

    /**
     * These touch flags are only stored: this stub handles no touch, so the chart ignores drags,
     * zooms and taps, unlike MPAndroidChart, which pans, scales and highlights with them.
     */
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoomEnabled = true;
    private boolean dragDecelerationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean highlightPerDragEnabled = true;
    /**
     * The grid background is on by default here; in MPAndroidChart it stays off until
     * setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private boolean drawBorders = false;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Call after the data changed; the chart is drawn again. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDecelerationEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /** A light grey fill behind the data area (on by default). */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** A frame around the data area (off by default). */
    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas MPAndroidChart shows its no-data text.
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        RectF content = computeContentRect();
        float xMin = data.getXMin();
        float xRange = data.getXMax() - xMin;
        if (xRange <= 0f) {
            xMin -= 0.5f;
            xRange = 1f;
        }
        axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
        axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, content, true);
        drawYAxis(canvas, axisRight, content, false);
        drawXAxis(canvas, content, xMin, xRange);

        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            float[] points = new float[set.getEntryCount() * 2];
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                points[j * 2] = content.left + (e.getX() - xMin) / xRange * content.width();
                points[j * 2 + 1] = toPixelY(e.getY(), axis, content);
            }
            drawDataSet(canvas, set, i, points, content);
        }

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utils.convertDpToPixel(1f));
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        drawLegend(canvas);
    }

    /**
     * The data area: the view less its padding, a 15 dp margin, and the room taken by axis labels
     * and a legend drawn outside it.
     */
    private RectF computeContentRect() {
        float margin = Utils.convertDpToPixel(15f);
        float left = getPaddingLeft() + margin;
        float top = getPaddingTop() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        if (axisLeft.isEnabled()) {
            left += axisLeft.getTextSize() * 2.5f;
        }
        if (axisRight.isEnabled()) {
            right -= axisRight.getTextSize() * 2.5f;
        }
        if (xAxis.isEnabled()) {
            bottom -= xAxis.getTextSize() * 1.5f;
        }
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            bottom -= legend.getTextSize() * 1.5f;
        }
        RectF content = viewPortHandler.getContentRect();
        content.set(left, top, Math.max(left, right), Math.max(top, bottom));
        return content;
    }

    private float toPixelY(float value, YAxis axis, RectF content) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        if (range == 0f) {
            return content.centerY();
        }
        return content.bottom - (value - axis.getAxisMinimum()) / range * content.height();
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int index, float[] points, RectF content) {
        if (set.isDrawFilledEnabled()) {
            path.reset();
            path.moveTo(points[0], content.bottom);
            for (int j = 0; j < points.length; j += 2) {
                path.lineTo(points[j], points[j + 1]);
            }
            path.lineTo(points[points.length - 2], content.bottom);
            path.close();
            Drawable fill = set.getFillDrawable();
            if (fill != null) {
                canvas.save();
                canvas.clipPath(path);
                fill.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                fill.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, paint);
                paint.setAlpha(255);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth());
        paint.setColor(set.getColor());
        for (int j = 2; j < points.length; j += 2) {
            canvas.drawLine(points[j - 2], points[j - 1], points[j], points[j + 1], paint);
        }

        paint.setStyle(Paint.Style.FILL);
        float radius = set.getCircleRadius();
        if (set.isDrawCirclesEnabled()) {
            for (int j = 0; j < points.length; j += 2) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(points[j], points[j + 1], radius, paint);
                // The hole is always white here; MPAndroidChart takes the hole's colour from the
                // data set, with white as the default.
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(points[j], points[j + 1], radius / 2f, paint);
                }
            }
        }

        // Labels sit above their point, clear of the circle when circles are drawn.
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        float lift = (set.isDrawCirclesEnabled() ? radius : 0f) + Utils.convertDpToPixel(5f);
        // A label is drawn for every entry: this stub checks neither a draw-values switch nor a
        // visible-count limit, and MPAndroidChart applies both.
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            String label = set.getValueFormatter().getFormattedValue(e.getY(), e, index, viewPortHandler);
            if (label != null) {
                canvas.drawText(label, points[j * 2], points[j * 2 + 1] - lift, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF content, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float x = left ? content.left : content.right;
        float[] values = labelValues(axis, axis.getAxisMinimum(), axis.getAxisMaximum());
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float gap = Utils.convertDpToPixel(4f);
        for (float value : values) {
            float y = toPixelY(value, axis, content);
            if (axis.isDrawGridLinesEnabled()) {
                setLinePaint(Color.GRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            setTextPaint(axis);
            canvas.drawText(axisFormat.format(value), left ? x - gap : x + gap, y + axis.getTextSize() / 3f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() < 0f && axis.getAxisMaximum() > 0f) {
            setLinePaint(Color.GRAY);
            float y = toPixelY(0f, axis, content);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content, float xMin, float xRange) {
        if (!xAxis.isEnabled()) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (float value : labelValues(xAxis, xMin, xMin + xRange)) {
            float x = content.left + (value - xMin) / xRange * content.width();
            if (xAxis.isDrawGridLinesEnabled()) {
                setLinePaint(Color.GRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            setTextPaint(xAxis);
            canvas.drawText(axisFormat.format(value), x, content.bottom + xAxis.getTextSize() * 1.2f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (xAxis.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }

    /**
     * Evenly spaced label values from min to max; with granularity on, the step is a whole
     * number of at least 1, so 0..23 gives 0, 5, 10, 15, 20.
     */
    private float[] labelValues(AxisBase axis, float min, float max) {
        float step = (max - min) / (LABEL_COUNT - 1);
        if (axis.isGranularityEnabled()) {
            step = Math.max(1f, (float) Math.ceil(step));
        }
        if (step <= 0f) {
            return new float[]{min};
        }
        int count = (int) Math.floor((max - min) / step + 0.001f) + 1;
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = min + i * step;
        }
        return values;
    }

    private void setLinePaint(int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        paint.setColor(color);
    }

    private void setTextPaint(AxisBase axis) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize());
    }

    /** One row at the bottom left: a circle in the set's colour, then its label, per data set. */
    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        float formSize = Utils.convertDpToPixel(8f);
        float gap = Utils.convertDpToPixel(6f);
        float x = getPaddingLeft() + Utils.convertDpToPixel(5f);
        float baseline = getHeight() - getPaddingBottom() - Utils.convertDpToPixel(5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(legend.getTextSize());
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawCircle(x + formSize / 2f, baseline - legend.getTextSize() / 3f, formSize / 2f, paint);
            x += formSize + gap / 2f;
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + gap * 2f;
        }
    }
}
