/*
 * A floating action button that draws its caption as text in its center, or shows a fixed image in
 * image mode. The text paint and position are computed lazily on first draw and dropped when the
 * count or theme changes, so the next draw measures again. setIsImageMode is the only member that
 * passes a resource to the button's image.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

public class TextFloatingActionButton extends FloatingActionButton {
    private String mCaption = "23";
    private boolean mIsDarkTheme = false;
    private boolean mIsImageMode = false;
    private Paint mTextPaint;
    private int mTextX, mTextY;

    public TextFloatingActionButton(Context context) {
        super(context);
        init(context);
    }

    public TextFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Replaces the field's initial caption and clears any image the parent may have set.
        mCaption = "2";
        setImageBitmap(null);
    }

    @Override
    public void setImageResource(int resId) {
        // Ignored; the image is only set through setIsImageMode
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsImageMode) {
            createTextPaint();
            // Called on every draw, but it builds the paint only when the paint is null.
            canvas.drawText(mCaption, mTextX , mTextY , mTextPaint);
        }
    }

    private void createTextPaint() {
        // The position uses the view size at build time and is not recomputed on a size change
        // alone.
        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(mIsDarkTheme ? 0xFFFFFFFF : 0xFF000000);
            mTextPaint.setTextSize(Utils.SPtoPixels(getContext(), 20));

            Rect bounds = new Rect();
            mTextPaint.getTextBounds(mCaption, 0, mCaption.length(),bounds);
            mTextX = (getWidth() - bounds.width()) / 2;
            // The text is centered by its measured bounds. Example: a 56x56 view and 20x14 bounds
            // give x 18 and y 35, before the dp shift.
            mTextY = (getHeight() + bounds.height()) / 2;

            // Captions "1" and "10" to "19" move 2dp left; every other caption, including
            // negatives or three digits, moves 1dp left.
            switch (mCaption) {
                case "1":
                case "10":
                case "11":
                case "12":
                case "13":
                case "14":
                case "15":
                case "16":
                case "17":
                case "18":
                case "19":
                    mTextX -= Utils.DPtoPixels(getContext(), 2);
                    break;
                default:
                    mTextX -= Utils.DPtoPixels(getContext(), 1);
            }
        }
    }

    public void changeTheme(boolean darkTheme) {
        mIsDarkTheme = darkTheme;
        mTextPaint = null;
        setImageResource(darkTheme ? R.drawable.fab_icon_dark : R.drawable.fab_icon);
        invalidate();
    }

    /**
     * Any int is accepted and is shown as its decimal string.
     */
    public void setCount(int count) {
        mCaption = Integer.toString(count);
        mTextPaint = null;
        invalidate();
    }

    public boolean isImageMode() {
        return mIsImageMode;
    }

    /**
     * Text drawing is skipped in image mode; turning the mode off passes 0 as the resource.
     */
    public void setIsImageMode(boolean isImageMode) {
        mIsImageMode = isImageMode;
        super.setImageResource(isImageMode ? R.drawable.fab_image : 0);
        if (isImageMode) {
            SharedPreferences prefs = Utils.getNonsyncPrefs(getContext());
            // The toast appears only the first time image mode is turned on, because a flag in the
            // non-sync preferences is cleared before it is shown.
            if (prefs.getBoolean("isShowInstagramToast", true)) {
                prefs.edit().putBoolean("isShowInstagramToast", false).apply();
                Toast.makeText(getContext(), R.string.main_activity_instagram_toast, Toast.LENGTH_LONG).show();
            }
        }
    }
}
