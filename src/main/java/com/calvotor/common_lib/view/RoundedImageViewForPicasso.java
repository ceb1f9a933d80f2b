/*
 * Masks an ImageView on every frame: each onDraw clears an offscreen buffer, renders the image
 * into it, applies the round_mask drawable with DST_IN and draws the buffer to the screen, so
 * changes in the drawable show without any cache reset. The buffer and its canvas belong to each
 * instance and are rebuilt on a size change. The mask bitmap and mask paint are static, created
 * lazily and shared by all instances.
 */
package com.calvotor.common_lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.calvotor.common_lib.R;
import com.calvotor.common_lib.utils.Utils;

/**
 * ImageView с картинкой и бэкграундом, обрезанными по маске
 */
public class RoundedImageViewForPicasso extends ImageView {

    // Маска для картинки
    static private Bitmap mMask;
    private Bitmap mBufBitmap;
    private Canvas mCanvas;
    private static Paint mMaskPaint;
    /**
     * Set by setImageDrawable. The buffer is cleared before every frame, so no frame draws over the
     * previous masked result.
     */
    private boolean mIsNeedClear = false;
    // придется создавать постоянно, поэтому постоянный params
    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();

    public RoundedImageViewForPicasso(Context context) {
        super(context);
        init();
    }

    public RoundedImageViewForPicasso(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageViewForPicasso(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundedImageViewForPicasso(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {

            // Reallocation happens only when the view's size differs from the buffer's.
            if (mBufBitmap == null || mBufBitmap.getWidth() != getWidth() || mBufBitmap.getHeight() != getHeight()) {
                mBufBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBufBitmap);
                mIsNeedClear = false;
            }

            if (mCanvas != null) {

                if (mIsNeedClear) {
                    mIsNeedClear = false;
                }
                // Without this, any transparent area in the next image would keep pixels from the
                // frame before.
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                super.onDraw(mCanvas);

                if (mMaskPaint == null) {
                    mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mMaskPaint.setFilterBitmap(true);
                    // The paint is static and configured once, so every instance masks with the
                    // same DST_IN paint.
                    mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                }

                if (mMask == null) {
                    try {
                        // A failed decode leaves mMask null, so masking is skipped and the
                        // unmasked image is shown; the decode is retried on the next frame.
                        mMask = BitmapFactory.decodeResource(getResources(), R.drawable.round_mask);
                    } catch (Exception | OutOfMemoryError e) {
                        Utils.printStackTrace(e);
                    }
                }

                if (mMask != null) {
                    mSrcRect.set(0, 0, mMask.getWidth(), mMask.getHeight());
                    // The mask's full bounds are stretched over the view's current size, reusing
                    // the two rect fields.
                    mDstRect.set(0, 0, getWidth(), getHeight());

                    mCanvas.drawBitmap(mMask, mSrcRect, mDstRect, mMaskPaint);
                }

                canvas.drawBitmap(mBufBitmap, 0, 0, null);
            }

        } catch (Throwable mainException) {
            Utils.printStackTrace(mainException);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mIsNeedClear = true;
        super.setImageDrawable(drawable);
    }
}
