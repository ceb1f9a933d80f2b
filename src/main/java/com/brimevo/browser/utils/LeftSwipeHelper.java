/*
 * Drives a swipe-to-reveal effect: a LeftSwipeLayout reports drag progress, and this helper slides
 * the content view sideways while scaling and fading in a panel behind it. During a drag,
 * swiping() turns the raw distance into a fraction of the content width and applies it directly.
 * On release, doSwipe animates to 1 and endSwipe animates back to 0. The animator targets the
 * property named Animation, so getAnimation and setAnimation serve as its getter and setter, and
 * the content's current translation is the only progress state.
 */
package com.brimevo.browser.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.brimevo.browser.view.LeftSwipeLayout;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;

/**
 * It starts animation when the user stops swiping.
 */
public class LeftSwipeHelper {

    public interface OnSwipeListener {
        void onSwipe();
    }

    private OnSwipeListener mListener;

    private LeftSwipeLayout mLeftSwipeLayout;

    private View mSwipeContent;
    private View mVkPanel;

    private ObjectAnimator mAnimator;
    private static final float MIN_ALPHA = 0.2f;
    private static final float MIN_SCALE = 0.75f;

    /**
     * Views are looked up in the activity's current content, so the layout holding all three ids
     * must already be set; the swipe layout is enabled right away.
     */
    public LeftSwipeHelper(final Activity root, int swipeLayoutId, int contentId, int vkPanelId, OnSwipeListener listener) {
        mListener = listener;
        mSwipeContent = root.findViewById(contentId);
        mVkPanel = root.findViewById(vkPanelId);
        mLeftSwipeLayout = (LeftSwipeLayout) root.findViewById(swipeLayoutId);
        mLeftSwipeLayout.setIsEnabled(true);
        mLeftSwipeLayout.setLeftToRightSwipeListener(new LeftSwipeLayout.LeftToRightSwipeListener() {
            @Override
            public void swiping(float progress) {
                // Converts pixels to a fraction: 270px on 1080px-wide content gives 0.25. abs
                // drops the sign because setAnimation applies direction from the swipe type, and
                // the value is not clamped here.
                progress = Math.abs(progress) / mSwipeContent.getWidth();
                setAnimation(progress);
            }

            @Override
            public void doSwipe() {
                startAnimation(1);
            }

            @Override
            public void endSwipe() {
                startAnimation(0);
            }
        });
    }

    public void setSwipeType(LeftSwipeLayout.SwipeType type) {
        mLeftSwipeLayout.setSwipeType(type);
    }

    /**
     * Any running animator is cancelled first so two never drive the translation at once. Opening
     * uses a longer accelerating run and closing a shorter eased one.
     */
    private void startAnimation(float dest) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Only the end value is given, so the animator reads its start from getAnimation() and
        // continues from wherever the drag left the content.
        mAnimator = ObjectAnimator.ofFloat(this, "Animation", dest);
        if (dest > 0) {
            mAnimator.setDuration(250);
            mAnimator.setInterpolator(new AccelerateInterpolator());
        } else {
            mAnimator.setDuration(150);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        mAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The threshold reads the real position, not dest, so an end or cancel fires
                // onSwipe only when the content is more than 90% across. The call is posted to run
                // as a later message on this thread's looper.
                if (getAnimation() > 0.9) {
                    new Handler().post(new Runnable() {
                        public void run() {
                            mListener.onSwipe();
                        }
                    });
                }
            }
        });
        mAnimator.start();
    }

    public float getAnimation() {
        // Progress is derived from the translation, and it is 0 while the view has no width, which
        // avoids dividing by zero before layout.
        float width = mSwipeContent.getWidth();
        if (width > 0) {
            return Math.abs(mSwipeContent.getTranslationX() / width);
        }
        return 0;
    }

    private float getAlpha(float progress) {
        // Linear map of progress 0..1 onto MIN_ALPHA..1; at 0.5 this gives 0.6.
        return (progress * (1 - MIN_ALPHA) + MIN_ALPHA);
    }

    private float getScale(float progress) {
        // Same mapping onto MIN_SCALE..1; at 0.5 this gives 0.875.
        return (progress * (1 - MIN_SCALE) + MIN_SCALE);
    }

    public void setAnimation(float progress) {
        float offset = mSwipeContent.getWidth() * progress;
        // Content moves right for LEFT_TO_RIGHT and left for any other swipe type.
        if (mLeftSwipeLayout.getSwipeType() == LeftSwipeLayout.SwipeType.LEFT_TO_RIGHT) {
            mSwipeContent.setTranslationX(offset);
        } else {
            mSwipeContent.setTranslationX(-offset);
        }
        // The panel is shown only while progress is positive and set GONE at exactly 0, so the
        // closed state always hides it.
        if (progress > 0) {
            if (mVkPanel.getVisibility() == View.GONE) {
                mVkPanel.setVisibility(View.VISIBLE);
            }
            float scale = getScale(progress);
            mVkPanel.setScaleX(scale);
            mVkPanel.setScaleY(scale);
            mVkPanel.setAlpha(getAlpha(progress));
        } else {
            mVkPanel.setVisibility(View.GONE);
        }
    }

    public void resetAnimation() {
        // Snaps straight to closed without animating, and does nothing when already closed.
        if (getAnimation() > 0) {
            setAnimation(0);
        }
    }

    public void swipe() {
        // Opens programmatically by the same path as a completed drag, so onSwipe fires when it
        // ends past the threshold.
        startAnimation(1.f);
    }

    public void setIsEnabled(boolean isEnabled) {
        mLeftSwipeLayout.setIsEnabled(isEnabled);
    }

    public void setCanChildScrollListener(LeftSwipeLayout.OnCanChildScrollListener listener) {
        mLeftSwipeLayout.setCanChildScrollListener(listener);
    }

    public void setOnEnsureViewListener(LeftSwipeLayout.OnEnsureViewListener listener) {
        mLeftSwipeLayout.setOnEnsureViewListener(listener);
    }
}
