/*
 * Leaves the animation start and cancel callbacks empty, so subclasses of this
 * ViewPropertyAnimatorListener only implement onAnimationEnd.
 */
package com.calvotor.common_lib.listener;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Класс-обертка для ViewPropertyAnimatorListener
 * Виртуально реализует на нужные обработчики
 */
public abstract class EndAnimationListener implements ViewPropertyAnimatorListener {

    @Override
    public void onAnimationCancel(View view) {
    }

    @Override
    public void onAnimationStart(View view) {
    }
}
