/*
 * Detects a horizontal swipe that starts at one edge of the layout and reports it to a listener.
 * The gesture works only after setIsEnabled(true), and a left-to-right swipe also needs the side
 * panel setting. Both touch methods send each event through onSwipeTouchResult, which sorts the
 * gesture into NONE, HORZ or VERT. A touch that starts in the edge zone and moves past the touch
 * slop toward the other side becomes HORZ: the layout then consumes the events and feeds
 * swiping(dx). Any other gesture becomes VERT and is passed on. A fling, or the final release
 * distance, picks doSwipe or endSwipe.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import com.brimevo.browser.R;
import com.brimevo.browser.preferences.SettingsActivity;

public class LeftSwipeLayout extends SizeRelativeLayout
{
    public static enum SwipeType {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    /**
     * Width of the edge zone as a fraction of the layout width; at 1000 px wide the zone is 70 px
     * from the starting edge.
     */
    private static double HORZ_SWIPE_ZONE = 0.07;
    private enum SwipeState {
        NONE, HORZ, VERT
    }
    private enum TouchResult {
        TRUE, FALSE, SUPER
    }
    private SwipeType mSwipeType = SwipeType.LEFT_TO_RIGHT;
    private float mInitialDownX;
    private float mInitialDownY;
    private int mTouchSlop;

    private GestureDetector mGestureDetector;
    private SwipeState mSwipeState = SwipeState.NONE;
    /**
     * False by default, so no swipe is detected until setIsEnabled(true) is called.
     */
    private boolean mIsEnabled = false;

    public interface LeftToRightSwipeListener {
        void swiping(float dx);
        void doSwipe();
        void endSwipe();
    }

    public interface OnCanChildScrollListener {
        boolean canChildScroll();
    }

    public interface OnEnsureViewListener {
        View ensureView();
    }

    private LeftToRightSwipeListener mSwipeListener;
    private OnCanChildScrollListener mCanChildScrollListener;
    private OnEnsureViewListener mOnEnsureViewListener;

    public LeftSwipeLayout(Context context) {
        super(context);
        init(context);
    }

    public LeftSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeType getSwipeType() {
        return mSwipeType;
    }

    public void setSwipeType(SwipeType swipeType) {
        mSwipeType = swipeType;
    }

    private boolean isAllowGesture() {
        // The side panel setting gates only left-to-right swipes; right-to-left needs only the
        // enabled flag.
        return mIsEnabled && (SettingsActivity.isSidePanelEnabled(getContext()) || (mSwipeType == SwipeType.RIGHT_TO_LEFT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(isAllowGesture()){
            // TRUE and FALSE are returned as they are; SUPER lets the superclass decide.
            switch (onSwipeTouchResult(ev)){
                case TRUE:
                    return true;
                case FALSE:
                    return false;
                case SUPER: break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(isAllowGesture()){
            // Runs the same state machine as interception, so once this layout has taken the
            // events the gesture keeps being tracked here.
            switch (onSwipeTouchResult(ev)){
                case TRUE:
                    return true;
                case FALSE:
                    return false;
                case SUPER: break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private TouchResult onSwipeTouchResult(MotionEvent ev) {
        // The detector is created on the first event. A fling acts only in the HORZ state and only
        // when it is mostly horizontal. For left to right, a velocity above 1000 calls doSwipe,
        // below -100 calls endSwipe, and anything between returns false while leaving the state
        // HORZ, so the release distance decides instead. Right to left mirrors the signs.
        if (mGestureDetector == null) { mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
               @Override
               public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                   if (mSwipeState == SwipeState.HORZ && (Math.abs(velocityX) > Math.abs(velocityY))) {
                       if (mSwipeListener != null) {
                           if (mSwipeType == SwipeType.LEFT_TO_RIGHT) {
                               if (velocityX > 1000) {
                                   mSwipeListener.doSwipe();
                               } else if (velocityX < -100) {
                                   mSwipeListener.endSwipe();
                               } else {
                                   return false;
                               }
                           } else {
                               if (velocityX < -1000) {
                                   mSwipeListener.doSwipe();
                               } else if (velocityX > 100) {
                                   mSwipeListener.endSwipe();
                               } else {
                                   return false;
                               }
                           }
                       }
                       // The detector runs before the switch below, so clearing the state here
                       // makes the same up event skip the release check and not call the listener
                       // twice.
                       mSwipeState = SwipeState.NONE;
                       return true;
                   }
                   return false;
               }
           }
        );
        }
        mGestureDetector.onTouchEvent(ev);
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // VERT lasts until the gesture ends, so children keep every remaining event of
                // this gesture.
                if(mSwipeState == SwipeState.VERT){
                    return TouchResult.SUPER;
                }else if(mSwipeState == SwipeState.HORZ) {
                    float dx = ev.getX() - mInitialDownX;

                    if(mSwipeListener != null)
                        mSwipeListener.swiping(dx);
                    return TouchResult.TRUE;
                }else{
                    // Only while the state is NONE and the child cannot scroll in the swipe
                    // direction. If the move is not yet mostly horizontal, the state stays NONE
                    // and the next move is checked again.
                    if(!canChildScroll()){
                        float dx = ev.getX() - mInitialDownX;
                        float dy = ev.getY() - mInitialDownY;
                        if(Math.abs(dx)>Math.abs(dy)){
                            if (mSwipeType == SwipeType.LEFT_TO_RIGHT) {
                                // Example at 1000 px wide with a slop of 16: a touch down at x=50
                                // that has moved 20 px right becomes HORZ. A touch down at x=200
                                // becomes VERT and is never taken over.
                                if (mInitialDownX > getWidth() * HORZ_SWIPE_ZONE) {
                                    mSwipeState = SwipeState.VERT;
                                } else {
                                    if (dx > mTouchSlop) {
                                        mSwipeState = SwipeState.HORZ;
                                        if (mSwipeListener != null) {
                                            mSwipeListener.swiping(dx);
                                        }
                                        return TouchResult.TRUE;
                                    }
                                }
                            } else {
                                // Mirror of the left edge: the touch must start at or beyond 93%
                                // of the width and move left past the slop.
                                if (mInitialDownX < getWidth() * (1.0 - HORZ_SWIPE_ZONE)) {
                                    mSwipeState = SwipeState.VERT;
                                } else {
                                    if (dx < -mTouchSlop) {
                                        mSwipeState = SwipeState.HORZ;
                                        if (mSwipeListener != null) {
                                            mSwipeListener.swiping(dx);
                                        }
                                        return TouchResult.TRUE;
                                    }
                                }

                            }
                        }
                    }
                }
                return TouchResult.SUPER;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // Lifting any extra finger also ends the gesture.
            case MotionEvent.ACTION_POINTER_UP:
                if (mSwipeState == SwipeState.HORZ) {
                    if (mSwipeListener != null) {
                        // Without a handled fling, the drag distance decides: at 1000 px wide,
                        // moving 250 px, which is more than 200, calls doSwipe, and moving 150 px
                        // calls endSwipe.
                        if (Math.abs(ev.getX() - mInitialDownX) > getWidth() * 0.2) {
                            mSwipeListener.doSwipe();
                        } else {
                            mSwipeListener.endSwipe();
                        }
                    }
                }
                mSwipeState = SwipeState.NONE;
                return TouchResult.SUPER;
            case MotionEvent.ACTION_DOWN:
                // A child that can already scroll sideways owns the whole gesture. Otherwise the
                // origin is recorded for the later dx and dy.
                if(canChildScroll()){
                    mSwipeState = SwipeState.VERT;
                }else {
                    mInitialDownX = ev.getX();
                    mInitialDownY = ev.getY();
                }
                return TouchResult.SUPER;
            default:
                return TouchResult.SUPER;
        }
    }


    /**
     * A registered listener fully replaces the default check. The default asks whether the target
     * can scroll opposite to the swipe, where -1 means toward its left content. With no target it
     * returns false, so the swipe is allowed.
     */
    public boolean canChildScroll() {
        if (mCanChildScrollListener != null){
            return mCanChildScrollListener.canChildScroll();
        }
        View target = ensureTarget();
        if (target == null) {
            return false;
        }
        if (mSwipeType == SwipeType.LEFT_TO_RIGHT) {
            return ViewCompat.canScrollHorizontally(target, -1);
        } else {
            return ViewCompat.canScrollHorizontally(target, 1);
        }
    }

    /**
     * With no listener set, only the last child of the web view container is considered, or the
     * one below it if the last is an image. It is returned only if it is a web view, a scroll view
     * or an adapter view.
     */
    private View ensureTarget() {
        if(mOnEnsureViewListener != null){
            return mOnEnsureViewListener.ensureView();
        }
        ViewGroup viewGroup = (ViewGroup) this.findViewById(R.id.web_view_container);
        if (viewGroup != null) {
            int cc = viewGroup.getChildCount() - 1;
            if (cc >= 0) {
                View target = viewGroup.getChildAt(cc);
                // skip an overlay image placed above the content
                if (target instanceof ImageView && cc > 0) {
                    target = viewGroup.getChildAt(cc - 1);
                }
                if (target instanceof BrimevoWebView || target instanceof ScrollView
                        || target instanceof AdapterView) {
                    return target;
                }
            }
        }
        return null;
    }

    public void setIsEnabled(boolean enable){
        mIsEnabled = enable;
    }

    public void setLeftToRightSwipeListener(LeftToRightSwipeListener l){
        mSwipeListener = l;
    }

    public OnCanChildScrollListener getCanChildScrollListener() {
        return mCanChildScrollListener;
    }

    public void setCanChildScrollListener(OnCanChildScrollListener onCanChildScrollListener) {
        mCanChildScrollListener = onCanChildScrollListener;
    }

    public void setOnEnsureViewListener(OnEnsureViewListener onEnsureViewListener) {
        mOnEnsureViewListener = onEnsureViewListener;
    }
}
