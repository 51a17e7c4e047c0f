package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's pie chart (the library is not served): a view that draws one slice per entry of
 * the data set it is given, each as a canvas arc sized by its share of the total and filled with the data set's
 * colours in turn, from the rotation angle on, with the entry's value written on it in the data's value text size
 * and colour. Left of the pie the legend lists each slice label beside a square in its slice's colour. The hole,
 * animation, highlight and touch settings the app makes are accepted and not drawn.
 */
public class PieChart extends View {

    private PieData data;
    private float rotationAngle;
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * Only the Context constructor exists; the library also offers the ones layout inflation
     * needs.
     */
    public PieChart(Context context) {
        super(context);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (Entry e : set.getEntries()) total += e.getVal();
        if (total <= 0) return;
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(data.getValueTextSize() * density);
        float square = paint.getTextSize(), space = legend.getXEntrySpace() * density;
        float legendWidth = 0;
        for (int i = 0; i < data.getXVals().size(); i++) {
            float top = space + i * (square + legend.getYEntrySpace() * density);
            paint.setColor(colorOf(set, i));
            canvas.drawRect(space, top, space + square, top + square, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(data.getXVals().get(i), 2 * space + square, top + square, paint);
            legendWidth = Math.max(legendWidth, 3 * space + square + paint.measureText(data.getXVals().get(i)));
        }
        float size = Math.min(getWidth() - legendWidth, getHeight());
        float left = legendWidth + (getWidth() - legendWidth - size) / 2;
        oval.set(left, (getHeight() - size) / 2, left + size, (getHeight() + size) / 2);
        float start = rotationAngle;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float value = set.getEntries().get(i).getVal();
            float sweep = 360f * value / total;
            paint.setColor(colorOf(set, i));
            canvas.drawArc(oval, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            paint.setColor(data.getValueTextColor());
            String text = new DecimalFormat("#.##").format(value);
            canvas.drawText(text, (float) (oval.centerX() + size / 3 * Math.cos(middle)) - paint.measureText(text) / 2,
                    (float) (oval.centerY() + size / 3 * Math.sin(middle)) + paint.getTextSize() / 3, paint);
            start += sweep;
        }
    }

    private static int colorOf(PieDataSet set, int i) {
        return set.getColors().get(i % set.getColors().size());
    }

    /**
     * Ignored, so the raw value is always written; when this is enabled, the library writes each
     * slice's percentage instead.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColorTransparent(boolean enabled) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * The listener is dropped, so neither callback is ever called; the library calls them when a
     * slice is selected or the selection is cleared.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    public void highlightValues(Highlight[] highs) {
    }
}
