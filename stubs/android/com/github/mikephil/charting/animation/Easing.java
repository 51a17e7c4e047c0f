package com.github.mikephil.charting.animation;

/** Stand-in for MPAndroidChart's easing options (see charts.PieChart): the one the app names. */
public class Easing {

    /**
     * Only one value here; the library has many more.
     */
    public enum EasingOption {
        EaseInOutQuad
    }
}
