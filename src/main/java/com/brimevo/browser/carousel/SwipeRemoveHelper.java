/*
 * Turns vertical drags on carousel children into swipe-to-remove gestures. onTouchEvent records
 * the down point and waits until the finger has moved past a small threshold. It then either marks
 * the touch as horizontal and leaves it alone, or locks onto the child under the finger and moves
 * that child vertically with the finger. fling then uses the offset and the vertical speed to
 * decide whether the child leaves upward, leaves downward or springs back, and
 * startRemoveAnimation animates it through the AnimationMoveTab property. mGesture, mGesturedView,
 * mRemove and mRemoveAnimator carry this state between calls, and the Delegate is told of clicks,
 * each offset change and finished removals.
 */
package com.brimevo.browser.carousel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.core.view.MotionEventCompat;

import com.brimevo.browser.view.CarouselTabView;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;
import com.calvotor.common_lib.utils.Utils;

class SwipeRemoveHelper {
    /**
     * Drag threshold in dp; the constructor converts it to pixels for mMinGestureSize.
     */
    private static final int MIN_GESTURE_SIZE = 16;
    private final int mMinGestureSize;
    private final float mMinFlingVelocity;
    /**
     * Vertical fling speed, in multiples of the system minimum fling velocity, at which a fling
     * removes the child however far it has moved.
     */
    private static final float VELOCITY_REMOVE_FACTOR = 20.0f;

    private Delegate mDelegate;
    
    private Gesture mGesture = Gesture.NONE;
    /**
     * Where the touch went down, and once a vertical swipe is chosen, where it was chosen, so the
     * child's offset starts from zero.
     */
    private PointF  mDownPoint = new PointF();
    /**
     * The child currently being dragged or animated.
     */
    private View mGesturedView;
    private Remove mRemove = Remove.NONE;
    private ObjectAnimator mRemoveAnimator;
    private CarouselViewEx mCarouselView;

    SwipeRemoveHelper(CarouselViewEx carouselView) {
        mCarouselView = carouselView;
        Context context = mCarouselView.getContext();
        mMinGestureSize = Utils.DPtoPixels(context, MIN_GESTURE_SIZE);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Returns false while a vertical swipe is being chosen or followed, and true otherwise.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // Handle events
        final int evAction = MotionEventCompat.getActionMasked(ev);
        boolean retVal = true;
        switch (evAction) {
            case MotionEvent.ACTION_DOWN:
                mDownPoint = new PointF(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A new gesture can begin only when no child is still held from an earlier swipe
                // or animation.
                if (mGesture == Gesture.NONE && mGesturedView == null) {
                    float xDif = Math.abs(mDownPoint.x - ev.getX());
                    float yDif = Math.abs(mDownPoint.y - ev.getY());
                    // Vertical wins only if the finger moved further down than across, past the
                    // threshold, and less than the threshold sideways. With a 48 px threshold, 10
                    // px across and 60 px down is vertical, while 50 px across and 60 px down is
                    // horizontal.
                    if (yDif > xDif && yDif > mMinGestureSize && xDif < mMinGestureSize) {
                        mGesture = Gesture.VERT;
                        // Re-basing the down point here makes the child start moving from its
                        // place instead of jumping by the threshold distance.
                        mDownPoint = new PointF(ev.getX(), ev.getY());
                        mGesturedView = mCarouselView.getChildAtCoord((int) ev.getX(), (int) ev.getY());
                        retVal = false;
                    } else if (xDif > mMinGestureSize) {
                        mGesture = Gesture.HORZ;
                    }
                } else if (mGesture == Gesture.VERT) {
                    retVal = false;
                    if (mGesturedView != null) {
                        mGesturedView.setTranslationY(ev.getY() - mDownPoint.y);
                        if (mDelegate != null) {
                            mDelegate.onOffset();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A touch lifted without crossing the threshold counts as a click on the child
                // under the finger, if there is one. A cancelled touch is never a click.
                if (evAction == MotionEvent.ACTION_UP && mGesture == Gesture.NONE && mDelegate != null) {
                    View view = mCarouselView.getChildAtCoord((int) ev.getX(), (int) ev.getY());
                    if (view != null) {
                        mDelegate.onClick(view, mCarouselView.getChildAdapterPosition(view));
                    }
                }
                // Only the gesture kind is reset; the child reference stays for fling and the
                // animation to use.
                mGesture = Gesture.NONE;
                break;
        }
        return retVal;
    }

    void fling(int velocityX, int velocityY) {
        // Velocity is scaled to multiples of the system minimum: with a minimum of 50 px/s, 1200
        // px/s becomes 24, which passes the factor of 20.
        final float yVelocity = velocityY / mMinFlingVelocity;
        // Acts only while the gesture is still vertical, so this must come before the touch-up or
        // cancel that resets mGesture.
        if (mGesture == Gesture.VERT && mGesturedView != null) {
            if (mRemoveAnimator != null) {
                // If a removal animation is already running, the reference is cleared instead of
                // starting a second one.
                mGesturedView = null;
            } else {
                mRemove = Remove.NONE;
                final float yTranslation = mGesturedView.getTranslationY();
                // A downward removal needs the child already below its place, no upward speed, and
                // either an offset over a fifth of the carousel height (200 px for a 1000 px
                // carousel, integer division) or a fast enough fling. The upward case mirrors
                // this. Otherwise mRemove stays NONE and the animation returns the child to zero.
                if (yTranslation > 0 && yVelocity >= 0 &&
                        (yTranslation > mCarouselView.getHeight() / 5 ||
                        yVelocity >= VELOCITY_REMOVE_FACTOR)) {
                    mRemove = Remove.DOWN;
                }
                if (yTranslation < 0 && yVelocity <= 0 &&
                        (Math.abs(yTranslation) > mCarouselView.getHeight() / 5 ||
                        yVelocity <= -VELOCITY_REMOVE_FACTOR)) {
                    mRemove = Remove.UP;
                }
                startRemoveAnimation();
            }
        }
    }

    /**
     * Removes a child upward without a gesture, replacing any child reference currently held.
     */
    public void remove(View view) {
        mGesturedView = view;
        mRemove = Remove.UP;
        startRemoveAnimation();
    }

    private void startRemoveAnimation() {
        float endValue = 0;
        switch (mRemove) {
            case DOWN:
                endValue = getViewTranslation(true);
                break;
            case UP:
                endValue = getViewTranslation(false);
                break;
        }
        // ObjectAnimator calls setAnimationMoveTab by name and, given one value, reads the start
        // from getAnimationMoveTab, so those two methods must keep their names.
        mRemoveAnimator = ObjectAnimator.ofFloat(this, "AnimationMoveTab", endValue);
        mRemoveAnimator.setInterpolator(new AccelerateInterpolator());
        mRemoveAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRemoveAnimator = null;
                // onRemove runs only after the child has fully left; the reference is cleared
                // afterwards so new gestures can start.
                if (mRemove != Remove.NONE && mDelegate != null) {
                    mDelegate.onRemove(mGesturedView);
                }
                mGesturedView = null;
            }
        });
        mRemoveAnimator.setDuration(250);
        mRemoveAnimator.start();
    }

    /**
     * With a CarouselTabView as first child, a downward removal travels just far enough for the
     * image top to end 20 dp below the carousel: height 1000, image top 300 and 20 dp at 60 px
     * give 760. Upward, it moves by the text bottom when that exceeds 1 px. Other cases use the
     * full carousel height.
     */
    private float getViewTranslation(boolean down) {
        if (mGesturedView != null && mGesturedView instanceof ViewGroup &&
                ((ViewGroup) mGesturedView).getChildCount() > 0) {
            View child = ((ViewGroup) mGesturedView).getChildAt(0);
            if (child != null && child instanceof CarouselTabView) {
                CarouselTabView tabView = (CarouselTabView) child;
                if (down) {
                    return mCarouselView.getHeight() - tabView.getImageTop() +
                            Utils.DPtoPixels(tabView.getContext(), 20);
                } else {
                    float activeTextBottom = tabView.getTextBottom();
                    if (activeTextBottom > 1) {
                        return -activeTextBottom;
                    }
                }
            }
        }
        return down ? mCarouselView.getHeight() : -mCarouselView.getHeight();
    }

    public float getAnimationMoveTab() {
        return mGesturedView == null ? 0 : mGesturedView.getTranslationY();
    }

    /**
     * Each animation frame updates the offset and tells the delegate, just as a drag does.
     */
    public void setAnimationMoveTab(float translation) {
        if (mGesturedView != null) {
            mGesturedView.setTranslationY(translation);
            if (mDelegate != null) {
                mDelegate.onOffset();
            }
        }
    }

    private enum Gesture {
        NONE,
        VERT,
        HORZ
    }

    private enum Remove {
        NONE,
        UP,
        DOWN
    }

    interface Delegate {
        /**
         * position is the adapter position of the tapped child.
         */
        void onClick(View view, int position);
        void onOffset();
        void onRemove(View view);
    }

    void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

}
