/*
 * Draws a filled, anti-aliased circle centred in the view, as wide as the view's shorter side, in
 * the colour last given to setColor; each setColor repaints it.
 */
package com.brimevo.browser.start_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round colour swatch of one scheme.
 */
public class ColorView extends View {
    private Paint mPaint;

    public ColorView(Context context) {
        super(context);
        init();
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Colour 0 is fully transparent, so the swatch stays invisible until setColor.
        mPaint.setColor(0);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 40 by 30 view gives radius 15, centred at (20, 15).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
