/*
 * Draws a theme-coloured disc that fills the shorter side of the view, centred, with the text from
 * setTitleText drawn white and centred on it. setTitleText calls invalidate, so a new text is
 * drawn on the next pass.
 */
package com.tr.melvono.eyotek.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tr.melvono.eyotek.R;

/**
 * A filled circle with a letter in it: the avatar of an account that has no photo.
 */
public class RoundedLetterView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String titleText = "";

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(getResources().getColor(R.color.theme_color));
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text size equals the radius. A 100×60 view gives radius 30 and text size 30.
        // Subtracting half of descent plus ascent (ascent is negative) lowers the baseline so the
        // middle of the glyphs sits on the centre line.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        textPaint.setTextSize(radius);
        canvas.drawText(titleText, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
