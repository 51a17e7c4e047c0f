package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's chart entry (see charts.PieChart): a slice's value (the index of its label is not kept). */
public class Entry {

    private final float val;

    public Entry(float val, int xIndex) {
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
