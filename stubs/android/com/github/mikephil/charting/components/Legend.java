package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's chart legend (see charts.PieChart): its settings are accepted, it is not drawn. */
public class Legend {

    public enum LegendPosition {
        LEFT_OF_CHART
    }

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }
}
