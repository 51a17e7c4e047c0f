package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart legend (see charts.PieChart): drawn left of the chart, one row per slice
 * label; the entry spaces (dp) part a colour square from its label (x) and one row from the next (y).
 */
public class Legend {

    public enum LegendPosition {
        LEFT_OF_CHART
    }

    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    /**
     * Ignored, and the legend is always drawn left; the library honours this.
     */
    public void setPosition(LegendPosition position) {
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
