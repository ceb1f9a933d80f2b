/*
 * Draws a short text over the image of an ImageButton, centered with a small offset that depends
 * on screen density. The paint, text width and offsets are built lazily in onDraw and cached.
 * setText resets all of them; changeScheme resets only the paint, so the color is picked again
 * from the current scheme.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageButton;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.calvotor.common_lib.utils.Utils;

public class TabsButton extends ImageButton {
    private Paint mPaint = null;
    private Rect mBounds = null;
    private String mText = "";
    private boolean mIsAlwaysDark = false;
    private float mShiftX;
    private float mShiftY;
    private float mTextWidth;

    public TabsButton(Context context){
        super(context);
    }

    public TabsButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public TabsButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            // Parsed as (always dark or incognito tab) ? true : scheme check. White text is used
            // when any of the three holds.
            final boolean isDark = mIsAlwaysDark || (BrimevoApplication.isCurrentTabIncognito())
                    ? true : SchemeSelectDialog.isSchemeDark(getContext());
            mPaint.setColor(isDark ? 0xFFFFFFFF : 0xFF666666);
            mPaint.setFakeBoldText(true);
            // Two or more characters get the smaller size.
            float textSize = mText != null && mText.length() > 1 ? 8.5f : 10;
            mPaint.setTextSize(Utils.SPtoPixels(getContext(), textSize));
        }
        if (mBounds == null) {
            mBounds = new Rect();
            mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
            mTextWidth = mPaint.measureText(mText);
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            // Density buckets: up to about 1.0, below 1.4, and above that. Each bucket has its own
            // dp nudge.
            if (dm.density < 1.01) {
                mShiftX = 1.7f;
                mShiftY = 0.5f;
            }
            else if (dm.density < 1.4) {
                mShiftX = 1.55f;
                mShiftY = 0.3f;
            }
            else {
                mShiftX = 1.4f;
                mShiftY = 0.3f;
            }
        }
        final float x = (getWidth() - mTextWidth) / 2 + Utils.DPtoPixels(getContext(), mShiftX);
        // (height + text size) / 2 puts the baseline near the middle. Example: a 48px view and
        // 20px text give 34px, plus the dp shift.
        final float y = (getHeight() + mPaint.getTextSize()) / 2 + Utils.DPtoPixels(getContext(), mShiftY);
        canvas.drawText(mText, x, y, mPaint);
    }

    public void setText(final String text) {
        // Setting the same text again does not rebuild the paint or redraw.
        if (Utils.isStringsEquals(text, mText)) return;
        mText = text;
        mBounds = null;
        mPaint = null;
        invalidate();
    }

    public void changeScheme() {
        mPaint = null;
        invalidate();
    }

    /**
     * The flag is read only when the paint is rebuilt, so it changes the color after the next
     * setText or changeScheme unless the paint has not yet been built.
     */
    public void setIsAlwaysDark() {
        mIsAlwaysDark = true;
        invalidate();
    }
}
