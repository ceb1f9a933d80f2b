/*
 * Lays out a horizontal carousel of equal-width items, scales each child by its distance from the
 * parent's centre, and snaps ("laps") to a page after a drag ends. The owning view feeds it
 * onFingerDown, onFingerUp, onScroll with each dx, and updateScrollState. These calls share
 * mScrollSpeed, mFingerUp and mLappingInProgress to decide when startLappingIfReady smooth-scrolls
 * to a page. OnLappingFinishedListener is told the page once scrolling goes idle. Parent width,
 * item width and the CarouselView must be set through their setters before layout and snapping
 * work.
 */
package com.brimevo.browser.carousel;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class CarouselLayoutManager extends LinearLayoutManager {

    /**
     * Last measured scroll speed in pixels per millisecond, signed like dx; written only by
     * onScroll.
     */
    private float mScrollSpeed;
    /**
     * Starts at 0, so the first onScroll divides dx by the whole epoch time and yields a speed of
     * effectively zero.
     */
    private long mPrevTimeStamp;

    public interface OnLappingFinishedListener {
        void onLappingFinished(int position);
    }

    /**
     * Starts true so that onScroll's speed-based branch cannot start a snap before the first
     * onFingerDown.
     */
    private boolean mLappingInProgress = true;
    private int mParentWidth;
    private int mItemWidth;
    private boolean mFingerUp;
    private OnLappingFinishedListener mOnLappingFinishedListener;

    /**
     * Horizontal pixels per inch; both speed thresholds are multiples of it, so they scale with
     * screen density.
     */
    private float mDisplayDpi;

    private CarouselView mCarouselRecyclerView;
    private OnScrollListener mOnScrollListener;

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScroll();
    }

    public CarouselLayoutManager(Context context) {
        super(context, HORIZONTAL, false);

        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        mDisplayDpi = displayMetrics.xdpi;
    }

    /**
     * Both branches compute the same child centre, from the right or from the left edge. Example:
     * parent 1080, child left 300, width 400 → centre 500, offset |540 − 500| = 40.
     */
    private int getChildCenterOffset(View child) {
        int childCenter;
        int childRight = child.getRight();
        int childWidth = child.getWidth();
        if(childRight >= 0) {
            childCenter = childRight - childWidth / 2;
        } else {
            childCenter = child.getLeft() + childWidth / 2;
        }
        return Math.abs(mParentWidth / 2 - childCenter);
    }

    private int getRawMaxPage() {
        return getItemCount() - 1;
    }

    /**
     * Cosine falloff from full size at the centre: offset 0 → 1.0, offset parentWidth/2 → 0.6 +
     * 0.4·cos(π/4) ≈ 0.88, offset parentWidth → 0.6. CarouselMoveAnimator uses the same formula,
     * so animated views match laid-out ones.
     */
    public static float getScaleValue(int viewPosition, int parentWidth) {
        float scaleOffset = (float)(0.6 + 0.4 * Math.cos((Math.PI * viewPosition / parentWidth) / 2));
        if (scaleOffset < 0 ) {
            scaleOffset = 0;
        }
        return scaleOffset;
    }

    /**
     * At xdpi 400 the threshold is 4 px/ms; below it a released scroll may be snapped.
     */
    private boolean lowEnoughSpeed() {
        return Math.abs(mScrollSpeed) < 0.01F * mDisplayDpi;
    }

    /**
     * Stricter threshold: 0.6 px/ms at xdpi 400. Below it a release counts as no fling and snaps
     * to the nearest page; above it the snap moves one page in the direction of motion.
     */
    private boolean lowEnoughSpeedForScrollToNext() {
        return Math.abs(mScrollSpeed) < 0.0015F * mDisplayDpi;
    }

    private void updateChildScale(View child) {
        int viewCenterOffset = getChildCenterOffset(child);
        float scale = getScaleValue(viewCenterOffset, mParentWidth);
        child.setScaleY(scale);
        child.setScaleX(scale);
    }

    @Override
    public void updateChildrenScale() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            updateChildScale(child);
        }
    }

    /**
     * Clamps to 1..itemCount−2, so the first and last items are never snap targets. With 5 items,
     * raw 0 → 1, raw 4 → 3, and −1 (nothing near) → 1.
     */
    public int getCurrentPage() {
        int page = getRawCurrentPage();
        if(page <= 0) {
            page = 1;
        } else if (page >= getRawMaxPage()) {
            page = getRawMaxPage() - 1;
        }
        return page;
    }

    /**
     * Children whose offset is mParentWidth or more never win, so this returns −1 when there are
     * no children or mParentWidth is still 0.
     */
    public int getRawCurrentPage() {
        int currentPage = -1;
        int childCount = getChildCount();
        int minOffset = mParentWidth;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int offset = getChildCenterOffset(child);
            if (offset < minOffset) {
                currentPage = getPosition(child);
                minOffset = offset;
            }
        }
        return currentPage;
    }

    /**
     * Works like the base fill step, but it forces every item's width to mItemWidth before
     * measuring, so all pages are the same width.
     */
    @Override
    public void layoutChunk(RecyclerView.Recycler recycler, RecyclerView.State state,
                               LayoutState layoutState, LayoutChunkResult result) {
        View view = layoutState.next(recycler);

        if (view == null) {
            result.mFinished = true;
            return;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        params.width = mItemWidth;
        view.setLayoutParams(params);

        // A non-null scrap list marks a predictive-animation pass, so views are added as
        // disappearing.
        if (layoutState.mScrapList == null) {
            // Appends when filling toward the end in normal order and prepends when filling toward
            // the start, so child order matches on-screen order.
            if (mShouldReverseLayout == (layoutState.mLayoutDirection == LayoutState.LAYOUT_START)) {
                addView(view);
            } else {
                addView(view, 0);
            }
        } else {
            if (mShouldReverseLayout == (layoutState.mLayoutDirection == LayoutState.LAYOUT_START)) {
                addDisappearingView(view);
            } else {
                addDisappearingView(view, 0);
            }
        }
        measureChildWithMargins(view, 0, 0);
        result.mConsumed = mOrientationHelper.getDecoratedMeasurement(view);

        int left, top, right, bottom;
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            if (isLayoutRTL()) {
                right = getWidth() - getPaddingRight();
                left = right - mOrientationHelper.getDecoratedMeasurementInOther(view);
            } else {
                left = getPaddingLeft();
                right = left + mOrientationHelper.getDecoratedMeasurementInOther(view);
            }
            if (layoutState.mLayoutDirection == LayoutState.LAYOUT_START) {
                bottom = layoutState.mOffset;
                top = layoutState.mOffset - result.mConsumed;
            } else {
                top = layoutState.mOffset;
                bottom = layoutState.mOffset + result.mConsumed;
            }
        } else {
            // In horizontal mode items sit at the top padding and extend backward or forward from
            // layoutState.mOffset, depending on fill direction.
            top = getPaddingTop();
            bottom = top + mOrientationHelper.getDecoratedMeasurementInOther(view);

            if (layoutState.mLayoutDirection == LayoutState.LAYOUT_START) {
                right = layoutState.mOffset;
                left = layoutState.mOffset - result.mConsumed;
            } else {
                left = layoutState.mOffset;
                right = layoutState.mOffset + result.mConsumed;
            }
        }
        // We calculate everything with View's bounding box (which includes decor and margins)
        // To calculate correct layout position, we subtract margins.
        layoutDecorated(view, left + params.leftMargin, top + params.topMargin,
                right - params.rightMargin, bottom - params.bottomMargin);


        // Removed or changed items don't count against the space left to fill.
        if (params.isItemRemoved() || params.isItemChanged()) {
            result.mIgnoreConsumed = true;
        }
        result.mFocusable = view.isFocusable();
    }

    /**
     * Clears the snap flag so a new release can snap again; startLappingIfReady does nothing until
     * the next onFingerUp.
     */
    public void onFingerDown() {
        mFingerUp = false;
        mLappingInProgress = false;
    }

    /**
     * Example at xdpi 400: a release at 3 px/ms gives direction +1 and, being under 4 px/ms, snaps
     * one page forward now. At 5 px/ms nothing starts here, and onScroll snaps once the fling
     * slows below 4 px/ms.
     */
    public void onFingerUp() {
        mFingerUp = true;
        int direction = 0;
        if (!lowEnoughSpeedForScrollToNext()) {
            if (mScrollSpeed > 0) {
                direction = 1;
            } else {
                direction = -1;
            }
        }
        startLappingIfReady(direction);
    }

    /**
     * After a release, once the speed is low, this starts a snap toward the sign of dx. Whenever
     * the nearest item is the first or last, it clears the flag and calls startLappingIfReady(0),
     * which pulls back inward only if the finger is up.
     */
    public void onScroll(int dx) {
        long currTimeStamp = System.currentTimeMillis();
        mScrollSpeed = (float) dx / (currTimeStamp - mPrevTimeStamp);
        mPrevTimeStamp = currTimeStamp;

        if(!mLappingInProgress && mFingerUp && lowEnoughSpeed()) {
            startLappingIfReady(dx);
        } else {
            int rawCurrentPage = getRawCurrentPage();
            if (rawCurrentPage == 0 || rawCurrentPage == getRawMaxPage()) {
                mLappingInProgress = false;
                this.startLappingIfReady(0);
            }
        }

        if(mOnScrollListener != null) {
            mOnScrollListener.onScroll();
        }
    }

    @Override
    public void scrollToPosition(int position) {
        // The offset centres the item: width 1080, item 600 → left edge at 240. The listener gets
        // the unclamped position at once, since no animation runs.
        super.scrollToPositionWithOffset(position, (getWidth() - mItemWidth) / 2);
        if (mOnLappingFinishedListener != null) {
            mOnLappingFinishedListener.onLappingFinished(position);
        }
    }

    public void setOnLappingFinishedListener(OnLappingFinishedListener listener) {
        mOnLappingFinishedListener = listener;
    }

    public void setParentWidth(int parentWidth) {
        mParentWidth = parentWidth;
    }

    public void setRecyclerView(CarouselView recyclerView) {
        mCarouselRecyclerView = recyclerView;
    }

    public void setViewSize(int width) {
        mItemWidth = width;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return CarouselLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    /**
     * Needs finger up, no snap running, and either low speed or a position on the first or last
     * item. The target moves one step toward the sign of dx, staying within 1..itemCount−2; with 6
     * items, page 4 and dx > 0, it stays 4. The flag is set before scrolling so onScroll calls
     * during the snap don't start another.
     */
    public boolean startLappingIfReady(int dx) {
        boolean result = false;
        if(mFingerUp) {
            boolean indentsSteady = false;
            if(getRawCurrentPage() == 0 || getRawCurrentPage() == getRawMaxPage()) {
                indentsSteady = true;
            }
            if((lowEnoughSpeed() || indentsSteady) && !mLappingInProgress){
                mLappingInProgress = true;
                int newTargetPosition = getCurrentPage();
                if(dx > 0) {
                    if (newTargetPosition < getRawMaxPage() - 1) {
                        newTargetPosition++;
                    }
                } else if(dx < 0){
                    if(newTargetPosition > 1) {
                        newTargetPosition--;
                    }
                }
                startLappingToPosition(newTargetPosition);
                result = true;
            }
        }
        return result;
    }

    public void startLappingToPosition(int position) {
        // stopScroll cancels a running fling first so it doesn't compete with the smooth scroll;
        // setRecyclerView must have been called.
        mCarouselRecyclerView.stopScroll();
        smoothScrollToPosition(mCarouselRecyclerView, null, position);
    }

    /**
     * Reports only when scrolling goes idle with the snap flag set. The flag stays set afterward
     * until onFingerDown or an edge reset in onScroll.
     */
    public void updateScrollState(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if(mLappingInProgress) {
                if(mOnLappingFinishedListener != null) {
                    mOnLappingFinishedListener.onLappingFinished(getCurrentPage());
                }
            }
        }
    }
}
