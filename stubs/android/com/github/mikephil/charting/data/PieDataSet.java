package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart's pie data set (see charts.PieChart): the entries, one slice each, and their colours. */
public class PieDataSet {

    private final List<Entry> entries;
    private List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /**
     * Ignored, so slices touch; the library leaves this gap between them.
     */
    public void setSliceSpace(float degrees) {
    }

    public void setSelectionShift(float shift) {
    }
}
