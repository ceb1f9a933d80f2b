package com.calvotor.common_lib.listener;

import android.animation.Animator;

/**
 * Класс-обертка для Animator.AnimatorListener
 * All callbacks are no-ops, so subclasses override only the ones they need.
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
