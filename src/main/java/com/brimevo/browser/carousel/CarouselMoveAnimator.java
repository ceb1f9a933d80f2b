/*
 * Slides a view from (fromX, fromY) to its laid-out position (toX, toY) over the given duration.
 * It rescales the view with the carousel's centre-distance formula as it moves. The animation
 * starts as soon as the object is constructed.
 */
package com.brimevo.browser.carousel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class CarouselMoveAnimator {
    private View mView;
    private int mParentWidth;
    private int mFromX;
    private int mFromY;
    private int mToX;
    private int mToY;
    private float mAnimation;

    public float getAnimation() {
        return mAnimation;
    }

    /**
     * The animator drives t from 1 to 0. Translation starts at from − to and ends at 0, and t is
     * reused as the current left x: from 100, to 400, t 0.5 → 250.
     */
    public void setAnimation(float animation) {
        mView.setTranslationX((mFromX - mToX) * animation);
        mView.setTranslationY((mFromY - mToY) * animation);

        animation = (mFromX - mToX) * animation + mToX;

        float viewCenterOffset = Math.abs(mParentWidth / 2 - (mView.getWidth() / 2 + animation));
        float scale = CarouselLayoutManager.getScaleValue((int) viewCenterOffset, mParentWidth);

        mView.setScaleX(scale);
        mView.setScaleY(scale);
    }

    public CarouselMoveAnimator(View view, int parentWidth, int fromX, int toX, int fromY, int toY, long duration, Animator.AnimatorListener listener) {
        mView = view;
        mParentWidth = parentWidth;
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;
        mAnimation = 0;
        // ObjectAnimator finds setAnimation by reflection from the property name "Animation".
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "Animation", 1,0);
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }
}
