/*
 * Extends the AndroidX SwipeRefreshLayout so a gesture that starts out mostly horizontal never
 * triggers the refresh pull. touchEvent tracks the start and latest touch points from both
 * onTouchEvent and onInterceptTouchEvent. canChildScrollUp classifies the gesture from them, the
 * nested scroll overrides consult it too, and an optional delegate can override the vertical
 * decision.
 */
package com.calvotor.common_lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Кастомный SwipeRefreshLayout
 * При свайпе горизонтальной лентой не кидаем PullToRefresh, а передаем обработку нижним вью
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    private float mBeginX = 0;
    private float mBeginY = 0;
    private float mCurrentX = 0;
    private float mCurrentY = 0;
    // 0 - опрелеляем
    // 1 - вертикальная листалка (не передаем priSlide parentу)
    // 2 - горизонтальная листалка (передаем gallery)
    private int mTouchFlag = 0;

    private CanChildScrollUpDelegate mCanChildScrollUpDelegate;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {

        // Direction is fixed on the first check of a gesture that sees movement. Mostly horizontal movement reports
        // that the child can scroll, so no refresh pull starts and children keep the gesture.
        if (mTouchFlag == 2) return true;
        else if (mTouchFlag == 0) {
            // Example: a touch down at (100,100) and a move to (130,110) gives dx 30 over dy 10,
            // so the gesture is horizontal. A move to (105,140) sets vertical, and equal non-zero
            // dx and dy also count as vertical.
            if (Math.abs(mCurrentX - mBeginX) > Math.abs(mCurrentY - mBeginY)) {
                mTouchFlag = 2;
                return true;
            } else if (mCurrentX != mBeginX || mCurrentY != mBeginY) mTouchFlag = 1;
        }

        // The delegate gets the parent's own answer and may replace it.
        if (mCanChildScrollUpDelegate == null) return super.canChildScrollUp();
        else return mCanChildScrollUpDelegate.canChildScrollUp(super.canChildScrollUp());
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // While the child can still scroll up or the gesture is horizontal, the nested scroll is
        // not passed on, so the layout neither consumes it nor starts a pull.
        if (canChildScrollUp()) return;
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (canChildScrollUp()) return;
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean resp = super.onTouchEvent(ev);
        // Coordinates are recorded after super has handled the event, so decisions super makes for
        // this event see the previous point.
        touchEvent(ev);
        return resp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean resp = super.onInterceptTouchEvent(ev);
        touchEvent(ev);
        return resp;
    }

    private void touchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mBeginX = event.getX();
                mBeginY = event.getY();
                mCurrentX = mBeginX;
                mCurrentY = mBeginY;
                break;

            case MotionEvent.ACTION_MOVE:
                mCurrentX = event.getX();
                mCurrentY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchFlag = 0;
                // Setting the current point back to the start makes the stored movement zero, so
                // checks before the next ACTION_DOWN leave the flag at 0.
                mCurrentX = mBeginX;
                mCurrentY = mBeginY;
                break;
        }
    }

    public void setCanChildScrollUpDelegate(CanChildScrollUpDelegate delegate) {
        mCanChildScrollUpDelegate = delegate;
    }

    public interface CanChildScrollUpDelegate {
        boolean canChildScrollUp(boolean state);
    }
}
