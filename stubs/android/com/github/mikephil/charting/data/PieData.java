package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's pie data (see charts.PieChart): the data set (the slice labels are not drawn). */
public class PieData {

    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }
}
