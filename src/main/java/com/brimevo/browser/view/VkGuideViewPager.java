/*
 * VkViewPager that always allows scrolling, whatever page it is on. It lets a gesture go to its
 * children when the listener's canScroll, called with dx 0 and the press X, returns TRUE.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VkGuideViewPager extends VkViewPager {
    private int mInitX;

    public VkGuideViewPager(Context context) {
        super(context);
    }

    public VkGuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mInitX = (int) ev.getX();
            // The X saved here is reused by onTouchEvent for the same press.
            if (mListener != null && mListener.canScroll(0, mInitX) == ScrollResult.TRUE) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null && mListener.canScroll(0, mInitX) == ScrollResult.TRUE) {
                    // Returning false on the press leaves the gesture to whatever else handles it.
                    return false;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean isAllowScroll() {
        return true;
    }
}
