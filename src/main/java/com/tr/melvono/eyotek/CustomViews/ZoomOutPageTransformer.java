/*
 * Scales a page down toward 85% and fades it toward half opacity as it moves away from the centre;
 * pages beyond one page width become invisible.
 */
package com.tr.melvono.eyotek.CustomViews;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade while they slide out of the ViewPager.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else {
            // Example: position 0.1 gives scale 0.9 and alpha 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67.
            // From |position| 0.15 on, both stay at their minimum.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
