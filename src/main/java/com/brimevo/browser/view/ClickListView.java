/*
 * ListView that reports taps on its empty area, outside every visible row, to the listener given
 * to setOnClickListener. A press counts when ACTION_DOWN lands outside all child bounds and
 * ACTION_UP follows within 700 ms. The click is then posted to run after the current event. All
 * events still reach the ListView's own handling.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calvotor.common_lib.utils.Utils;

public class ClickListView extends ListView {
    private long mTouchTime = 0;
    private View.OnClickListener mListener;


    public ClickListView(Context context) {
        super(context);
    }

    public ClickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A value of 0 means no empty-area press is pending, and ACTION_UP always resets
                // it to 0.
                mTouchTime = isTouchUnderVoid(event) ? event.getEventTime() : 0;
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchTime > 0) {
                    if (event.getEventTime() - mTouchTime < 700) {
                        performClickDelayed();
                    }
                }
                mTouchTime = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is kept here instead of being passed to View, so it fires only for
        // empty-area taps and not for ordinary clicks on the view.
        mListener = listener;
    }

    private boolean isTouchUnderVoid(MotionEvent event) {
        Point point = new Point(Math.round(event.getX()), Math.round(event.getY()));
        Rect rect = new Rect();


        // Child bounds are in the list's coordinates, the same space as the event's x and y. Null
        // children are skipped.
        for (int i = 0; i <= getChildCount(); i++) {
            View child = getChildAt(i);

            if (child != null) {
                rect.left = child.getLeft();
                rect.top = child.getTop();
                rect.right = child.getRight();
                rect.bottom = child.getBottom();
                if (Utils.ptInRect(point, rect)) return false;
            }
        }

        return true;
    }

    private void performClickDelayed() {
        // Posting defers the callback until touch handling returns. The Handler uses the calling
        // thread's looper, which here is the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onClick(ClickListView.this);
            }
        });
    }
}
