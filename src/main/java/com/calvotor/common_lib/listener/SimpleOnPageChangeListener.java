package com.calvotor.common_lib.listener;

import androidx.viewpager.widget.ViewPager;

/**
 * Обертка над OnPageChangeListener для View Pager, которая отправляет событие о смене страницы, когда она перелистнута больше чем наполовину
 */
public abstract class SimpleOnPageChangeListener implements ViewPager.OnPageChangeListener {


    /**
     * Starts at -1 so the first scroll callback always reports a page.
     */
    private int mPosition = -1;

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Past the halfway point the next page counts as current. Position 2 at offset 0.6 reports
        // 3.
        if (positionOffset > 0.5) {
            position++;
        }
        // Reports only when the rounded page changes, not on every scroll frame.
        if (position != mPosition) {
            mPosition = position;
            onPageSelect(position);
        }
    }

    public abstract void onPageSelect(int position);
}
