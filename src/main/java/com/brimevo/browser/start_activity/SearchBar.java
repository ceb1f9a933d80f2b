package com.brimevo.browser.start_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brimevo.browser.R;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.calvotor.common_lib.animation.FloatAnimation;
import com.calvotor.common_lib.utils.Utils;

/**
 * Drawn model of the address bar for the welcome screen. At a float scroll value of 0 it is a
 * rounded search field floating over the page; towards -1 or 1 it widens into the full-width bar
 * docked at the top or bottom. The colours follow the scheme given to setColor.
 */
public class SearchBar extends View {
    private float mValue = 0f;
    private int mColor;
    private boolean mIsDark;
    private Paint mPaint;
    private Paint mTextPaint;
    private RectF mRect = new RectF();
    private String mHint;

    public SearchBar(Context context) {
        super(context);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(Utils.SPtoPixels(context, 16));
        mHint = context.getString(R.string.start_activity_search_hint);
        // Until setColor is called the bar shows the scheme chosen so far.
        mColor = SchemeSelectDialog.getSchemeColor(context);
        mIsDark = SchemeSelectDialog.isSchemeDark(context);
    }

    /**
     * @param value -1..1: 0 is the floating field, -1 and 1 the docked bar. Values outside are
     *              clamped.
     */
    public void setFloatScrollAnimationValue(float value) {
        mValue = FloatAnimation.normalizeAlpha(Math.abs(value));
        invalidate();
    }

    /**
     * @param isDark true when the colour is dark, so the field and the hint are drawn light on it.
     */
    public void setColor(int color, boolean isDark) {
        mColor = color;
        mIsDark = isDark;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) getResources().getDimension(R.dimen.action_bar_height);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // Example: with a 16 dp margin at value 0, value 0.5 leaves 8 dp on each side.
        float margin = FloatAnimation.setAnimationValue(mValue, Utils.DPtoPixels(getContext(), 16f), 0f);
        float marginV = FloatAnimation.setAnimationValue(mValue, Utils.DPtoPixels(getContext(), 4f), 0f);
        float radius = FloatAnimation.setAnimationValue(mValue, Utils.DPtoPixels(getContext(), 8f), 0f);

        mPaint.setColor(mColor);
        mRect.set(margin, marginV, w - margin, h - marginV);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // The input field inside the bar.
        float inset = Utils.DPtoPixels(getContext(), 8f);
        float fieldRadius = Utils.DPtoPixels(getContext(), 4f);
        mPaint.setColor(mIsDark ? 0x33FFFFFF : 0x14000000);
        mRect.set(margin + inset, marginV + inset, w - margin - inset, h - marginV - inset);
        canvas.drawRoundRect(mRect, fieldRadius, fieldRadius, mPaint);

        mTextPaint.setColor(mIsDark ? 0xCCFFFFFF : 0x99000000);
        float textY = h / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mHint, mRect.left + inset, textY, mTextPaint);
    }
}
