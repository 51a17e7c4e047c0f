package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart's colour sets (see charts.PieChart): five palettes of our own and a blue. */
public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {0xFFF48FB1, 0xFF81D4FA, 0xFFFFE082, 0xFFA5D6A7, 0xFFCE93D8};
    public static final int[] JOYFUL_COLORS = {0xFFEF5350, 0xFFFFA726, 0xFF66BB6A, 0xFF42A5F5, 0xFFAB47BC};
    public static final int[] COLORFUL_COLORS = {0xFFC62828, 0xFF1565C0, 0xFF2E7D32, 0xFFF9A825, 0xFF6A1B9A};
    public static final int[] LIBERTY_COLORS = {0xFFB2DFDB, 0xFF80CBC4, 0xFF4DB6AC, 0xFF26A69A, 0xFF00897B};
    public static final int[] PASTEL_COLORS = {0xFFFFCCBC, 0xFFD7CCC8, 0xFFCFD8DC, 0xFFDCEDC8, 0xFFFFF9C4};

    public static int getHoloBlue() {
        return 0xFF29B6F6;
    }
}
