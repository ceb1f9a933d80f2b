/*
 * Draws a tab thumbnail scaled to fit the view, with its aspect ratio kept and centered, plus a
 * one-line caption above or below it. setRect computes the image rectangle from the view and
 * bitmap sizes. calcText caches the ellipsized caption for each view width. onDraw uses both and
 * records the image top and text bottom for callers. Static helpers find the view inside a parent
 * by id and report where the image sits, treating a rectangle that has not been computed as
 * unknown.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

public class CarouselTabView extends View {

    /**
     * Shared by all instances and created once, on first construction. It carries only
     * antialiasing and bitmap filtering.
     */
    private static Paint mPaint;
    private Bitmap mBitmap;
    private String mCaption = null;
    private RectF mRectF;
    private int mBmpWidth;
    private int mBmpHeight;
    /**
     * A single white pixel, shared by all instances, stretched over the image rectangle when no
     * bitmap is given so the tab still shows a blank page.
     */
    static private Bitmap mEmptyBitmap = null;

    private TextPaint mTextPaint;
    private int mViewWidthText;
    private String mPrintableText;
    private Rect mTextBounds;

    private boolean mIsTextAtTop = true;
    private int mImageTop = 0;
    private int mTextBottom = 0;

    public CarouselTabView(Context context) {
        super(context);
        init();
    }

    public CarouselTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarouselTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
        }
        // top == Integer.MAX_VALUE marks the rect as not yet calculated
        mRectF = new RectF(0, Integer.MAX_VALUE, 0, 0);
    }

    public void setIsTextAtTop(boolean value) {
        mIsTextAtTop = value;
        // Zeroing the cached width forces calcText to rebuild the caption on its next call.
        mViewWidthText = 0;
        calcText();
        invalidate();
    }

    public void setBitmap(Bitmap value) {
        mBitmap = value;
        if (mBitmap == null) {
            if (mEmptyBitmap == null) {
                mEmptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                mEmptyBitmap.setPixel(0, 0, Color.WHITE);
            }
            mBitmap = mEmptyBitmap;
        }
        // These sizes are kept for setRect, which does nothing while either of them or either view
        // dimension is 0.
        mBmpWidth = mBitmap.getWidth();
        mBmpHeight = mBitmap.getHeight();

        setRect();

        invalidate();
    }

    public void setCaption(String value) {
        if (!Utils.isStringsEquals(mCaption, value)) {
            mCaption = value ;
            mViewWidthText = 0;
            calcText();
            invalidate();
        }
    }

    /**
     * The image rectangle depends on the view size, so it is recomputed here; setBitmap handles
     * the other input.
     */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing, not even the caption, is drawn before the first setBitmap.
        if (mBitmap == null) return;

        canvas.drawBitmap(mBitmap, null, mRectF, mPaint);

        // Run on every draw because the width may have changed since the caption was set. The
        // width cache makes this cheap when it has not.
        calcText();

        if (mPrintableText != null) {
            int x = (getWidth() - mTextBounds.width()) / 2;
            int y;
            int margin = Utils.DPtoPixels(getContext(), 24);
            if (mIsTextAtTop) {
                // Above the image, the baseline sits one text height plus a 24 dp margin above the
                // image top. If the text's top would fall above the view, the baseline moves down
                // by that overflow. For example, with image top 50, text height 20 and a 72 px
                // margin, y is -42 and top is -62, so y becomes 20.
                y = (int) (mRectF.top - mTextBounds.height()) - margin;
                int top = (int) (mRectF.top - mTextBounds.height()) - margin - mTextBounds.height();
                if (top < 0) {
                    y -= top;
                }
            } else {
                y = (int) (mRectF.bottom) + margin;
            }
            canvas.drawText(mPrintableText, x, y, mTextPaint);

            // Saved for getImageTop and getTextBottom; both stay 0 until a caption has been drawn.
            mImageTop = (int)mRectF.top;
            mTextBottom = y + mTextBounds.height();
        }
    }

    private void calcText() {
        if (mTextPaint == null) {
            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(0xFFFFFFFF);
            mTextPaint.setTextSize(Utils.SPtoPixels(getContext(), 14));
        }

        if (mTextBounds == null) {
            mTextBounds = new Rect();
        }

        if (mViewWidthText != getWidth()) {
            mViewWidthText = getWidth();

            if (mCaption == null) {
                mPrintableText =  "";
            } else {
                CharSequence s = TextUtils.ellipsize(mCaption, mTextPaint, getWidth(), TextUtils.TruncateAt.END);
                if (s == null) {
                    mPrintableText =  "";
                } else {
                    mPrintableText = s.toString();
                    mTextPaint.getTextBounds(mPrintableText, 0, mPrintableText.length(), mTextBounds);
                }
            }
        }
    }

    private void setRect() {
        int w = getWidth();
        int h = getHeight();
        if (0 == w ||
                0 == h ||
                0 == mBmpHeight ||
                0 == mBmpWidth
        ) return;

        int left;
        int top;
        int right;
        int bottom;

        // Compares the ratios: a relatively taller bitmap fills the height and is centered
        // horizontally; otherwise it fills the width and is centered vertically. For example, a
        // 400x800 view and a 200x200 bitmap give 0.25 against 0.5, so left 0, top (800 - 400) / 2
        // = 200, right 400, bottom 600. Integer division truncates.
        if ((float) mBmpHeight / h > (float) mBmpWidth / w) {
            top = 0;
            left = (w - mBmpWidth * h / mBmpHeight) / 2;
            bottom = h;
            right = w - left;
        } else {
            left = 0;
            top = (h - mBmpHeight * w / mBmpWidth) / 2;
            right = w;
            bottom = h - top;
        }

        mRectF.set(left, top, right, bottom);
    }

    public int getTextBottom() {
        return mTextBottom;
    }

    public int getImageTop() {
        return mImageTop;
    }

    private static CarouselTabView getByParent(View parent) {
        if (parent == null) return null;
        View view = parent.findViewById(R.id.carousel_tab_view);
        if (view != null && view instanceof CarouselTabView) return (CarouselTabView) view;
        return null;
    }

    public static int getOffsetLeft(View parent) {
        CarouselTabView carouselTabView = getByParent(parent);
        if (carouselTabView == null) {
            return 0;
        }
        // A top of Integer.MAX_VALUE means setRect has not run yet, so the left offset is reported
        // as 0.
        if (carouselTabView.mRectF.top == Integer.MAX_VALUE) {
            return 0;
        }
        return (int)carouselTabView.mRectF.left;
    }

    /**
     * Returns null rather than 0 when the view is missing or the rectangle has not been computed,
     * so callers can tell this apart from a real offset. The result includes the view's current
     * vertical translation.
     */
    public static Integer getOffsetTop(View parent) {
        CarouselTabView carouselTabView = getByParent(parent);
        if (carouselTabView == null) {
            return null;
        }
        if (carouselTabView.mRectF.top == Integer.MAX_VALUE) {
            return null;
        }
        return (int)(carouselTabView.mRectF.top + carouselTabView.getExtraOffsetY());
    }

    public int getExtraOffsetY() {
        return (int) getTranslationY();
    }
}
