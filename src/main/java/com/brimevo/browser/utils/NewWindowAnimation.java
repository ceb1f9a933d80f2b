/*
 * Plays a two-stage transition over a content view, starting as soon as an instance is built. An
 * overlay layout is inflated and added to the root. The first stage grows it vertically from
 * nothing while the content shrinks to MIN_SCALE. The second slides it right by the width of its
 * visible part, fading it out and scaling the content back up. Each stage's animator drives the
 * FirstAnimation or SecondAnimation property through the matching getter and setter, and the
 * second stage starts from the first one's end callback.
 */
package com.brimevo.browser.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.brimevo.browser.R;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;

public class NewWindowAnimation {

    private ViewGroup mRoot;
    private View mAnimationRoot;
    private View mVisibleView;

    private View mContent;

    private OnAnimationEndListener mListener;

    private float mFirstAnimationValue = 0;

    private float mSecondAnimationValue = 0;

    private final static float MIN_SCALE = 0.85f;

    public interface OnAnimationEndListener {
        void animationEnd();
    }

    /**
     * Creating an instance adds the overlay and starts the animation, with no separate start call.
     */
    public NewWindowAnimation(final ViewGroup rootLayout, int contentId, OnAnimationEndListener listener) {
        mRoot = rootLayout;

        mListener = listener;

        mContent = mRoot.findViewById(contentId);

        mAnimationRoot = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.new_window, null);
        mVisibleView = mAnimationRoot.findViewById(R.id.visible_view);

        mRoot.addView(mAnimationRoot);

        startFirstAnimation();
    }

    private void startFirstAnimation() {
        // Resets to 0 so the overlay starts collapsed and the animator runs from 0 to 1.
        setFirstAnimation(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "FirstAnimation", 1.f);
        animator.setDuration(150);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startSecondAnimation();
            }});
        animator.start();
    }

    public float getFirstAnimation() {
        return mFirstAnimationValue;
    }

    public void setFirstAnimation(float value) {
        mFirstAnimationValue = value;
        mAnimationRoot.setScaleY(mFirstAnimationValue);

        // Content scale moves from 1 at value 0 to MIN_SCALE at 1; at 0.5 it is 0.925.
        float scale = 1.f - ((1.f - MIN_SCALE) * value);
        mContent.setScaleX(scale);
        mContent.setScaleY(scale);
    }

    private void startSecondAnimation() {
        setSecondAnimation(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "SecondAnimation", 1.f);
        animator.setDuration(350);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                NewWindowAnimation.this.onAnimationEnd();
            }});
        animator.start();
    }

    public float getSecondAnimation() {
        return mSecondAnimationValue;
    }

    public void setSecondAnimation(float value) {
        mSecondAnimationValue = value;
        mAnimationRoot.setAlpha(1 - value);
        // Width is read on each frame; if the visible view has no width yet, the overlay stays in
        // place.
        mAnimationRoot.setTranslationX(mVisibleView.getWidth() * value);

        // Reverses the first stage, from 0.85 at value 0 to 1 at value 1, so the content scale is
        // continuous between stages.
        float scale = MIN_SCALE + (value * (1.f - MIN_SCALE));
        mContent.setScaleX(scale);
        mContent.setScaleY(scale);
    }

    private void onAnimationEnd() {
        // The overlay is removed and the content restored to full size before the listener runs.
        mRoot.removeView(mAnimationRoot);
        mContent.setScaleX(1.f);
        mContent.setScaleY(1.f);
        mListener.animationEnd();
    }
}
