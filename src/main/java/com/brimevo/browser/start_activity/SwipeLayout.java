/*
 * Frame layout that turns vertical drags into a normalized value for a delegate. Each event passes
 * through touch and a VelocityTracker. A down records the start point and claims the gesture.
 * Movement past the touch slop starts a drag that reports a value and pixel offset on every move.
 * An up or cancel reports a -1, 0 or 1 outcome chosen first by fling speed and then by drag
 * distance. The tracker is kept across gestures and released when the view detaches.
 */
package com.brimevo.browser.start_activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.VelocityTrackerCompat;

import com.brimevo.browser.R;
import com.calvotor.common_lib.animation.FloatAnimation;
import com.calvotor.common_lib.utils.Utils;

public class SwipeLayout extends FrameLayout {
    public SwipeLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * NONE falls through to FrameLayout's own handling; FALSE and TRUE are returned directly from
     * onTouchEvent.
     */
    private enum TouchResult {
        NONE, FALSE, TRUE;
    }

    /**
     * value lies in -1..1 and offset is its pixel counterpart. onTouchBegin fires once per drag
     * when the slop is crossed. onTouchEnd receives 1, -1 or 0 on every up or cancel, even when no
     * drag started.
     */
    interface Delegate {
        void onMove(float value, int offset);

        void onTouchBegin();

        void onTouchEnd(int result);
    }

    /**
     * Drag fraction clamped to -1..1, positive when the finger moves down.
     */
    private float mValue;
    private int mOffset;
    private int mTouchSlop;
    private int mMaxFlingVelocity;
    private int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private boolean mIsMove = false;
    private int mInitX, mInitY;

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (touch(ev)) {
            case FALSE:
                return false;
            case TRUE:
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private TouchResult touch(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        // Recomputed on every event in pixels per second and capped at the system maximum fling
        // speed.
        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsMove = false;
                if (mDelegate != null) {
                    // Only the first pointer's velocity is used.
                    int pointerId = ev.getPointerId(0);
                    float velocityY = VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);
                    Utils.log("velocityY: " + velocityY);
                    // Speed is expressed as a multiple of the minimum fling speed. Above five
                    // times it downward gives 1, and above five times upward gives -1; for
                    // example, a minimum of 50 and a velocity of 300 give 6 and result 1. Slower
                    // releases fall back to distance, where beyond 0.2 of the range in either
                    // direction picks that side.
                    float velocityPercentY = velocityY / mMinFlingVelocity;
                    Utils.log("velocityPercentY: " + velocityPercentY);
                    if (velocityPercentY > 5f)
                        mDelegate.onTouchEnd(1);
                    else if (velocityPercentY < -5f)
                        mDelegate.onTouchEnd(-1);
                    else if (mValue > .2)
                        mDelegate.onTouchEnd(1);
                    else if (mValue < -.2)
                        mDelegate.onTouchEnd(-1);
                    else
                        mDelegate.onTouchEnd(0);
                }
                return TouchResult.NONE;
            // Returning TRUE for the down makes this view receive the rest of the gesture.
            case MotionEvent.ACTION_DOWN:
                mInitX = x;
                mInitY = y;
                mValue = 0f;
                mOffset = 0;
                return TouchResult.TRUE;
            case MotionEvent.ACTION_MOVE:
                if (mIsMove) {
                    if (mDelegate != null) {
                        calcValue(y);
                        mDelegate.onMove(mValue, mOffset);
                    }

                    return TouchResult.NONE;
                }
                // Only vertical distance counts toward the slop.
                if (Math.abs(mInitY - y) > mTouchSlop) {
                    mIsMove = true;
                    if (mDelegate != null) {
                        mDelegate.onTouchBegin();
                        calcValue(y);
                        mDelegate.onMove(mValue, mOffset);
                    }
                }
                return TouchResult.NONE;
        }
        return TouchResult.NONE;
    }

    private void calcValue(float y) {
        // The range is half the height left after one action bar height. For example, a height of
        // 1000 and a bar of 100 give 450, so a 90 pixel drag yields 0.2.
        float range = (getHeight() - getResources().getDimension(R.dimen.action_bar_height)) / 2;
        float aimY = y - mInitY;
        mValue = aimY / range;
        if (mValue > 1f)
            mValue = 1f;
        else if (mValue < -1f)
            mValue = -1f;
        mOffset = (int) FloatAnimation.setAnimationValue(mValue, 0f, range);
    }

    private Delegate mDelegate;

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }
}
