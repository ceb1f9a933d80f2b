/*
 * Draws the normal ImageView content into an offscreen bitmap, cuts it with the round_mask
 * drawable using DST_IN, and draws the result, caching it until the size changes or a new image is
 * set. The mask bitmap and its source rect are static, decoded lazily by onDraw or
 * createRoundedBitmap and shared by all instances. createRoundedBitmap applies the same mask to a
 * given bitmap outside any view.
 */
package com.calvotor.common_lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
public class RoundedImageView extends ImageView {

    private Bitmap mBufBitmap;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try{

            // The buffer is rebuilt only when absent or sized differently; otherwise the cached
            // image is drawn as is, and only the three setImage overrides below clear it.
            if (mBufBitmap == null || mBufBitmap.getWidth() != getWidth() || mBufBitmap.getHeight() != getHeight()) {

                mBufBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                Canvas bitmapCanvas = new Canvas(mBufBitmap);
                // super.onDraw renders the scaled drawable into the buffer instead of the screen,
                // so the mask can then act on it.
                super.onDraw(bitmapCanvas);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(true);
                // DST_IN keeps the already drawn pixels only where the mask is opaque, scaling
                // their alpha by the mask's alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                if (mMask == null) {
                    try {
                        mMask = BitmapFactory.decodeResource(getResources(), R.drawable.round_mask);
                        mMaskRect = new Rect(0, 0, mMask.getWidth(), mMask.getHeight());
                    } catch (Exception | OutOfMemoryError e) {
                        Utils.printStackTrace(e);
                    }
                }

                if (mMask != null) {
                    Rect rect= new Rect(0, 0, getWidth(), getHeight());
                    // mMaskRect covers the full mask, so the whole mask is stretched over the view
                    // bounds.
                    bitmapCanvas.drawBitmap(mMask, mMaskRect, rect, paint);
                }
            }

            canvas.drawBitmap(mBufBitmap, 0, 0, null);

        }catch (Exception mainException){
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing the buffer makes the next onDraw render and mask the new image.
        mBufBitmap = null;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        mBufBitmap = null;
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mBufBitmap = null;
        super.setImageDrawable(drawable);
    }

    // Маска для картинки
    static private Bitmap mMask;
    static private Rect mMaskRect;

    /**
     * Создание мапы по маске
     */
    static public Bitmap createRoundedBitmap(Context context, Bitmap bitmap) {

        if (mMask == null) {
            try {
                mMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.round_mask);
                mMaskRect = new Rect(0, 0, mMask.getWidth(), mMask.getHeight());
            } catch (Exception | OutOfMemoryError e) {
                Utils.printStackTrace(e);
            }
        }

        if (mMask != null) {
            try {

                // Crops a centred square: a 300x200 bitmap gives size 200, offsetX 50 and offsetY
                // 0, so source rect (50,0)-(250,200) is copied to (0,0)-(200,200).
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

                Bitmap dstBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

                Canvas bitmapCanvas = new Canvas(dstBmp);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                int offsetX = (bitmap.getWidth() - size) / 2;
                int offsetY = (bitmap.getHeight() - size) / 2;

                bitmapCanvas.drawBitmap(bitmap, new Rect(offsetX, offsetY, offsetX + size, offsetY + size), new Rect(0, 0, size, size), paint);
                paint.setFilterBitmap(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                Rect rect= new Rect(0, 0, size, size);
                bitmapCanvas.drawBitmap(mMask, mMaskRect, rect, paint);

                return dstBmp;

            } catch (Exception | OutOfMemoryError e) {
                Utils.printStackTrace(e);
            }
        }

        // Falls back to the unmasked input when the mask can't be loaded or masking fails.
        return bitmap;
    }
}
