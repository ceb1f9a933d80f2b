package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvotor.common_lib.utils.Utils;

import java.lang.reflect.Field;

/**
 * androidx ViewPager whose edge ("gutter") check can be overridden. The library keeps its gutter
 * size and check private; before each move of a drag that is not decided yet, its gutter is set
 * so that its own check gives the answer of isGutterDrag here. A drag that starts in the gutter
 * belongs to the pager, otherwise a child that can scroll takes it.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    private static final int DEFAULT_GUTTER_SIZE = 16; // dips, as in the library

    private static Field sLibraryGutterSize;

    /**
     * Width in pixels of the band along each side edge: the smaller of a tenth of the width and
     * 16dp. Set on every measure.
     */
    protected int mGutterSize;
    private int mDefaultGutterSize;
    private float mInitialMotionX;

    public ViewPager(Context context) {
        super(context);
        init(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mDefaultGutterSize = (int) (DEFAULT_GUTTER_SIZE * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mGutterSize = Math.min(getMeasuredWidth() / 10, mDefaultGutterSize);
    }

    /**
     * x is where the drag started and dx how far it has moved since. The default takes a drag
     * inward from either edge.
     */
    protected boolean isGutterDrag(float x, float dx) {
        return (x < mGutterSize && dx > 0) || (x > getWidth() - mGutterSize && dx < 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Until a drag is decided the library tests its gutter with the down x. A gutter
                // wider than the view makes its test true for any move, 0 makes it false.
                float dx = ev.getX() - mInitialMotionX;
                setLibraryGutterSize(isGutterDrag(mInitialMotionX, dx) ? getWidth() + 1 : 0);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void setLibraryGutterSize(int size) {
        try {
            if (sLibraryGutterSize == null) {
                Field field = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mGutterSize");
                field.setAccessible(true);
                sLibraryGutterSize = field;
            }
            sLibraryGutterSize.setInt(this, size);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }
}
