package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's highlight (see charts.PieChart): the type the app's selection listener names. */
public class Highlight {
}
