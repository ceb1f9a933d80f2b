/*
 * Shows one ImageView dot per ViewPager page and marks the dot at the current index with the
 * active drawable, while the rest use the inactive one. init reads the drawables and the dot
 * spacing from XML attributes. setViewPager then sizes the row from the adapter count, selects the
 * pager's current item and registers a listener. That listener moves the highlight during
 * scrolling and forwards every callback to an optional external listener. setCount adds or removes
 * child views, and setItemIndex repaints the children; setDotActive and setDotInactive also call
 * it, and it only repaints when both resource ids are positive.
 */
package com.calvotor.common_lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.calvotor.common_lib.R;

/**
 * Компонент "индикатор" для {@link ViewPager}
 */
public class ViewPagerIndicator extends LinearLayout {
    /**
     * Resource id read from XML; it stays 0 when the attribute is unset, and then setItemIndex
     * skips repainting.
     */
    private int mResIdActiveDot;
    private int mResIdInactiveDot;
    private ViewPager mViewPager;
    /**
     * Index of the highlighted dot; if it is past the last child, no dot looks active.
     */
    private int mItemIndex;
    /**
     * Pixel padding that setCount applies on all four sides of each new dot; dots that already
     * exist keep their old padding.
     */
    private int mDotMargin;

    /**
     * Optional external listener that receives every pager callback forwarded by the listener
     * installed in setViewPager.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public ViewPagerIndicator(Context context) {
        super(context);
        init(null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
            mResIdActiveDot = typedArray.getResourceId(R.styleable.ViewPagerIndicator_dotActive, 0);
            mResIdInactiveDot = typedArray.getResourceId(R.styleable.ViewPagerIndicator_dotInactive, 0);
            mDotMargin = typedArray.getDimensionPixelSize(R.styleable.ViewPagerIndicator_dotMargin, 0);
            typedArray.recycle();

            // Only repaints children that exist at this point; dots created later by setCount
            // start inactive until the next setItemIndex.
            setItemIndex(mItemIndex);
        }

        // In the layout editor, five dots with the second one active are shown as a preview.
        if (isInEditMode()) {
            setCount(5);
            setItemIndex(1);
        }
    }

    /**
     * The dot count comes from the adapter at call time, so the pager should already have its
     * adapter; otherwise setCount must be called separately.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;

        if (mViewPager.getAdapter() != null) {
            setCount(mViewPager.getAdapter().getCount());
        }
        // Runs after setCount so that the newly added dots are painted too.
        setItemIndex(mViewPager.getCurrentItem());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                // The highlight moves on once more than half of the next page is on screen; for
                // example, position 2 with offset 0.6 highlights dot 3, and with offset 0.4 it
                // stays on dot 2.
                if (positionOffset > 0.5) {
                    position++;
                }
                // Skips repainting every dot on each scroll frame while the index has not changed.
                if (getItemIndex() != position) {
                    setItemIndex(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public int getCount() {
        return getChildCount();
    }

    /**
     * Appends dots at the end or removes them from the end, without re-applying the current index;
     * a count of 0 or less removes all children.
     */
    public void setCount(int count) {
        if (count > getChildCount()) {
            for (int i = getChildCount(); i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                if (mResIdInactiveDot > 0) {
                    imageView.setImageResource(mResIdInactiveDot);
                }
                if (mDotMargin > 0) {
                    imageView.setPadding(mDotMargin, mDotMargin, mDotMargin, mDotMargin);
                }
                addView(imageView);
            }
        } else {
            // The index is recomputed from getChildCount after each removal; with 5 children and
            // count 2 it removes indices 4, 3 and 2, then stops because 1 < 2.
            for (int i = getChildCount() - 1; i >= count; i = getChildCount() - 1) {
                removeViewAt(i);
            }
        }
    }

    public int getItemIndex() {
        return mItemIndex;
    }

    public void setItemIndex(int itemIndex) {
        mItemIndex = itemIndex;

        // Both drawables must be set, or nothing is repainted.
        if (mResIdActiveDot > 0 && mResIdInactiveDot > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                // Children that are not ImageViews are skipped but still take up an index.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(i == mItemIndex ? mResIdActiveDot : mResIdInactiveDot);
                }
            }
        }
    }

    public int getDotActive() {
        return mResIdActiveDot;
    }

    /**
     * Repaints through setItemIndex so that the new drawable shows at once.
     */
    public void setDotActive(int resIdActiveDot) {
        mResIdActiveDot = resIdActiveDot;
        setItemIndex(mItemIndex);
    }

    public int getDotInactive() {
        return mResIdInactiveDot;
    }

    public void setDotInactive(int resIdInactiveDot) {
        mResIdInactiveDot = resIdInactiveDot;
        setItemIndex(mItemIndex);
    }
}
