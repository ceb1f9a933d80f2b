/*
 * A pager whose child-scroll check can be overridden by a listener returning TRUE or FALSE, with
 * NONE falling back to the default check. On page 1, touches are not handled unless the side panel
 * setting is on. Drags that start at the gutter count only from the right edge on page 0 and from
 * the left edge on page 1.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brimevo.browser.preferences.SettingsActivity;

public class VkViewPager extends ViewPager {
    public enum ScrollResult { NONE, TRUE, FALSE }
    public interface OnCanScrollListener {
        ScrollResult canScroll(int dx, int x);
    }

    protected OnCanScrollListener mListener;

    public VkViewPager(Context context) {
        super(context);
    }

    public VkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (mListener != null) {
            // The listener receives only dx and x; NONE, or no listener, falls through to the
            // parent's check.
            switch (mListener.canScroll(dx, x)) {
                case FALSE:
                    return false;
                case TRUE:
                    return true;
                case NONE:
                    break;
            }
        }
        return  super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is not allowed, the parent handler is never called and the event stays
        // unhandled.
        return isAllowScroll() && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isAllowScroll() && super.onInterceptTouchEvent(ev);
    }

    protected boolean isAllowScroll() {
        return getCurrentItem() != 1 || SettingsActivity.isSidePanelEnabled(getContext());
    }

    public OnCanScrollListener getOnCanScrollListener() {
        return mListener;
    }

    public void setOnCanScrollListener(final OnCanScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected boolean isGutterDrag(float x, float dx) {
        switch (getCurrentItem()) {
            case 0:
                // On page 0, only a leftward drag starting within mGutterSize of the right edge
                // counts. On page 1, only a rightward drag from the left edge counts.
                return (x > getWidth() - mGutterSize && dx < 0);
            case 1:
                return (x < mGutterSize && dx > 0);
            default:
                return super.isGutterDrag(x, dx);
        }
    }
}
