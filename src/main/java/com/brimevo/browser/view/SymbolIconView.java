/*
 * Draws a letter tile: a colored square centered in the view with the caption centered on it, cut
 * to a round or square shape by a mask bitmap. onDraw renders this once into an off-screen bitmap
 * and reuses it until the size changes or a setter clears it. setCaption picks the tile's colors
 * by a key taken from the caption. The key-to-color map is static, so every instance shows the
 * same colors for the same key. A key that has no colors yet gets the next value of a counter kept
 * in SharedPreferences, so each new key steps to the next color in the palettes.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brimevo.browser.R;
import com.brimevo.browser.utils.AppUtils;
import com.calvotor.common_lib.utils.Utils;

import java.util.HashMap;

public class SymbolIconView extends View {
    /**
     * Chosen by the persisted counter modulo the array length.
     */
    private static final int[] bkgndColors  = new int[] { 0xFF4DD1E1, 0xFFB388FF, 0xFF9E9E9E,
        0xFFFF6E40, 0xFF9575CD, 0xFFF9A625, 0xFF00C853 };
    private final static int[] fontColors = new int[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF };

    private static class ColorStorage {
        int bkgndColor;
        int fontColor;
    };

    private String mCaption = "A";
    private int mTextColor = 0xFFFF0000;
    private int mColor = 0xFFFFFFFF;

    /**
     * Static cache keyed by getColorString; no code here removes entries, so a key keeps its
     * colors for the life of the process.
     */
    private static HashMap<String, ColorStorage> mColors = new HashMap<>();
    private Bitmap mBufBitmap;
    private boolean mIsRound = false;
    private static Bitmap mSquareMask;
    /**
     * Both masks are decoded on first use and then shared by all instances.
     */
    private static Bitmap mRoundMask;
    private float mFontSize = 30.f;

    public SymbolIconView(Context context){
        super(context);
    }

    public SymbolIconView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SymbolIconView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Utils.isStringEmpty(mCaption)) {
            super.onDraw(canvas);
            return;
        }
        // The cached bitmap is rebuilt when it is missing or its size no longer matches the view.
        if (mBufBitmap == null || mBufBitmap.getWidth() != getWidth() || mBufBitmap.getHeight() != getHeight() ) {
            try {
                mBufBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                final Canvas drawCanvas = new Canvas(mBufBitmap);
                drawSymbol(drawCanvas);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(true);
                // DST_IN keeps the tile's pixels only where the mask is opaque, scaled by the
                // mask's alpha, so the area outside the mask shape becomes transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                Bitmap base = null;
                if (mIsRound) {
                    if (mRoundMask == null) {
                        mRoundMask = BitmapFactory.decodeResource(getResources(), R.drawable.round_mask);
                    }
                    base = mRoundMask;
                }
                else {
                    if (mSquareMask == null) {
                        mSquareMask = BitmapFactory.decodeResource(getResources(), R.drawable.square_mask);
                    }
                    base = mSquareMask;
                }

                final int minSize = Math.min(getWidth(), getHeight());
                final int x = (getWidth() - minSize) / 2;
                final int y = (getHeight() - minSize) / 2;
                Rect baseRect = new Rect(0, 0, base.getWidth(), base.getHeight());
                // The mask is stretched over the centered square. Example: a 120x80 view gives
                // minSize 80, x 20 and y 0, so the mask covers (20,0)-(100,80).
                Rect renderRect = new Rect(x, y,  x + minSize, y + minSize);
                drawCanvas.drawBitmap(base, baseRect, renderRect, paint);
            }
            catch (Throwable e) {
            }
        }
        if (mBufBitmap != null) {
            canvas.drawBitmap(mBufBitmap, 0, 0, null);
        }
    }

    private void drawSymbol(Canvas canvas) {
        final Paint paint = new Paint();
        paint.setColor(mColor);
        final int minSize = Math.min(getWidth(), getHeight());
        final int x = (getWidth() - minSize) / 2;
        final int y = (getHeight() - minSize) / 2;
        canvas.drawRect(x, y, x + minSize, y + minSize, paint);

        paint.setColor(mTextColor);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(Utils.SPtoPixels(getContext(), mFontSize));
        paint.setTextAlign(Paint.Align.CENTER);

        final int xPos = (canvas.getWidth() / 2);
        // The baseline is lowered by half of ascent plus descent to center the glyphs. Example:
        // ascent -30 and descent 8 give -11, so the baseline sits 11px below the middle.
        final int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(mCaption, xPos, yPos, paint);
    }

    /**
     * A null argument throws when it is unboxed.
     */
    public void setIsRound(Boolean isRound) {
        if (mIsRound != isRound.booleanValue()) {
            mIsRound = isRound;
            mBufBitmap = null;
            invalidate();
        }
    }

    public void setFontSize(float fontSize) {
        if (fontSize != mFontSize) {
            mFontSize = fontSize;
            mBufBitmap = null;
            invalidate();
        }
    }

    public void setCaption(final String caption) {
        // The caption is lowercased both for the color key and for the symbol that is drawn. A
        // null caption throws here.
        final String colorCaption = caption.toLowerCase();
        ColorStorage storage = mColors.get(getColorString(colorCaption));
        if (storage == null) {
            storage = new ColorStorage();
            // The counter advances only when a key is seen for the first time.
            int currentIndex = getCurrentIndex(getContext());
            storage.bkgndColor = bkgndColors[currentIndex % bkgndColors.length];
            storage.fontColor = fontColors[currentIndex % fontColors.length];
            mColors.put(getColorString(colorCaption), storage);
        }
        mColor = storage.bkgndColor;
        mTextColor = storage.fontColor;
        mCaption = AppUtils.getFirstSymbolFromUrl(colorCaption);
        mBufBitmap = null;
        invalidate();
    }

    private static final String SYMBOLSSHAREDPREFS = "SymbolIconView";
    private static final String SP_CURRENT_INDEX = "currentIndex";

    /**
     * Returns the stored value, which starts at 1, and saves the next value with an asynchronous
     * apply. The first new key therefore gets bkgndColors[1] and fontColors[1].
     */
    private static int getCurrentIndex(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SYMBOLSSHAREDPREFS, Context.MODE_PRIVATE);
        int result = sp.getInt(SP_CURRENT_INDEX, 1);
        sp.edit().putInt(SP_CURRENT_INDEX, result + 1).apply();
        return result;
    }

    /**
     * Drops everything from the last dot when that dot is past index 1. Example: "example.com"
     * gives "example", while "a.b" has its dot at index 1 and stays whole.
     */
    private static String getColorString(final String caption) {
        int separator = caption.lastIndexOf(".");
        if (separator > 1) {
            return caption.substring(0, separator).toLowerCase();
        }
        return caption.toLowerCase();
    }
}
