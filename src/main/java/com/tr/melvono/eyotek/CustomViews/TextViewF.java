/*
 * Gives every instance the font loaded from the app's assets when it is inflated; each new
 * instance loads the asset again.
 */
package com.tr.melvono.eyotek.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font (assets/open_sans_light.ttf).
 */
public class TextViewF extends TextView {

    public TextViewF(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "open_sans_light.ttf"));
    }
}
