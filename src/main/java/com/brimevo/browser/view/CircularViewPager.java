/*
 * ViewPager that wraps from its last real page to its first and back, using an adapter whose first
 * and last pages are copies. Each constructor adds a page-change listener. The listener records
 * the selected position and, when scrolling settles on a copy, jumps without animation to the
 * matching real page.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CircularViewPager extends ViewPager {
    /**
     * Subclasses can clear this flag to make the pager behave as a plain ViewPager.
     */
    protected boolean mIsCircularEnabled = true;

    public CircularViewPager(Context context) {
        super(context);
        addOnPageChangeListener(new CircularViewPagerHandler(this));
    }

    public CircularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new CircularViewPagerHandler(this));
    }

    private class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
        private ViewPager mViewPager;
        private int mCurrentPosition;

        CircularViewPagerHandler(ViewPager viewPager) {
            mViewPager = viewPager;
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            handleScrollState(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // The first and last pages are copies; jump to the real page once scrolling stops
        private void handleScrollState(int state) {
            if (mIsCircularEnabled) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // An adapter must be set. For example, with count 5 the real pages are 1 to 3:
                    // settling on 0 jumps to 3, and settling on 4 jumps to 1.
                    int count = mViewPager.getAdapter().getCount();
                    if (mCurrentPosition == 0) {
                        mViewPager.setCurrentItem(count - 2, false);
                    } else if (mCurrentPosition == count - 1) {
                        mViewPager.setCurrentItem(1, false);
                    }
                }
            }
        }
    }
}
