/*
 * Shows the speed-dial grid as a paged, optionally circular pager and lets the user reorder its
 * items by dragging. The inner Adapter decides how many pages exist from the settings and builds
 * one GridViewPage per position, sized by setGridSizes. Every touch goes through touch(), which
 * records the down point and, once a page's long click calls startDrag, moves a floating hover
 * cell bitmap, hit-tests the slot under it and turns pages when the finger rests at an edge. On
 * release, stopDragDrop animates the cell into place and reports the reorder to the Delegate. The
 * pager adapter is created lazily by update(), which runs on HomePageAdapter data changes, on
 * changeOrientation and on fullUpdate.
 */
package com.brimevo.browser.view.dynamic_pages;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.brimevo.browser.adapter.HomePageAdapter;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.view.CircularViewPager;
import com.brimevo.browser.view.dynamic_grid.DynamicGridLayout;
import com.calvotor.common_lib.animation.FloatAnimation;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.Utils;

public class GridViewPager extends CircularViewPager {
    /**
     * Scale applied to pages while a drag is in progress; correctCoords divides by it to map
     * touches back to unscaled page coordinates.
     */
    private static final float MIN_DRAG_SCALE = 0.9f;
    /**
     * Base page count before the optional most-visited, social and circular service pages are
     * added in Adapter.getCount.
     */
    private static final int PAGE_COUNT = 1;
    /**
     * Delay handed to DeferredRunnable before an edge-hover page turn fires.
     */
    private static final int NEXT_PAGE_INTERVAL = 1200;
    private static final int MOVE_ITEM_INTERVAL = 500;

    private static float mDragScale = 1f;

    /**
     * Pending edge page-turn flags: set when a turn is scheduled and cleared when the finger
     * leaves the edge, so a scheduled run that finds its flag false does nothing.
     */
    private boolean isNextPageLeft;
    private boolean isNextPageRight;
    /**
     * Width of the edge band, in pixels, that triggers a page turn during a drag; init sets it
     * from 40dp.
     */
    private float mNextPageTolerance;

    private HomePageAdapter mAdapter;
    private int mColCount = 4;
    private int mRowCount = 4;

    /**
     * Any change in the home page data rebuilds the pager through update().
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onInvalidated() {
            update();
        }
    };
    private Adapter mPagerAdapter;
    private Delegate mDelegate;

    // Drag and drop
    private boolean mIsAllowSwipe = true;
    private boolean mIsMove = false;
    private boolean mIsDragDrop = false;
    private float mTouchSlop;
    private TouchTimer mTouchTimer;
    /**
     * Touch coordinates of the last ACTION_DOWN, which startDrag uses as the long-press point, and
     * of the last ACTION_MOVE, which is replayed after an edge page turn; -1 means none recorded
     * yet.
     */
    private int mDownX = -1;
    private int mDownY = -1;
    private int mMoveX = -1;
    private int mMoveY = -1;
    private int mTotalOffsetY = 0;
    private int mTotalOffsetX = 0;
    /**
     * Adapter indices of the dragged item and of its current drop slot; -1 means no drag.
     */
    private int mSrcIndex = -1;
    private int mDstIndex = -1;
    private BitmapDrawable mHoverCell;
    /**
     * The original bounds stay fixed while the current bounds follow the finger, so each move
     * offsets from a stable origin instead of accumulating rounding.
     */
    private Rect mHoverCellCurrentBounds;
    private Rect mHoverCellOriginalBounds;
    /**
     * Offset from the touch point to the hover cell's center, so hit-testing uses the cell's
     * center rather than the finger position.
     */
    private int mShiftX;
    private int mShiftY;
    private OnDragDropAnimationListener mOnDragDropAnimationListener;
    private Point mMoveCoords;

    /**
     * Reused on every draw to avoid allocating a Rect per frame.
     */
    private Rect mCanvasRect;

    public GridViewPager(Context context) {
        super(context);
        init(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Sets the superclass's circular flag from the settings before any adapter exists, so the
        // first page layout already knows whether wrap-around pages are used.
        mIsCircularEnabled = SettingsActivity.isSpeedDialCycled(context);
        setGridSizes();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mNextPageTolerance = Utils.DPtoPixels(context, 40);
    }

    /**
     * Recomputes the grid for the new configuration and re-attaches the adapter so the pager
     * rebuilds its pages with the new column and row counts.
     */
    public void changeOrientation() {
        setGridSizes();
        update();
    }

    /**
     * Picks the columns and rows from the screen size bucket and the orientation, for example 4x4
     * on a normal portrait phone and 6x4 on a large landscape tablet. SCREENLAYOUT_SIZE_UNDEFINED
     * is 0, which is at most SIZE_SMALL, so an undefined size takes the small-screen branch.
     */
    private void setGridSizes() {
        Context context = getContext();
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (size >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (Utils.isLandscape(context)) {
                mColCount = 8;
                mRowCount = 6;
            } else {
                mColCount = 6;
                mRowCount = 8;
            }
        } else if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (Utils.isLandscape(context)) {
                mColCount = 6;
                mRowCount = 4;
            } else {
                mColCount = 4;
                mRowCount = 6;
            }
        } else {
            if (size <= Configuration.SCREENLAYOUT_SIZE_SMALL) {
                if (Utils.isLandscape(context)) {
                    mColCount = 6;
                    mRowCount = 2;
                } else {
                    mColCount = 4;
                    mRowCount = 3;
                }
            } else {
                if (Utils.isLandscape(context)) {
                    mColCount = 8;
                    mRowCount = 2;
                } else {
                    mColCount = 4;
                    mRowCount = 4;
                }
            }
        }
    }

    /**
     * Registers the observer so later data changes call update(); existing pages are refreshed
     * only if the pager adapter was already created.
     */
    public void setHomePageAdapter(HomePageAdapter homePageAdapter) {
        mAdapter = homePageAdapter;
        mAdapter.registerDataSetObserver(mDataSetObserver);
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On first use it creates the adapter and jumps to the stored last page. Afterwards it keeps
     * the current item across the re-attach. Exceptions from setCurrentItem are swallowed so that
     * a stored index the adapter cannot show does not break the rebuild.
     */
    private void update() {
        int toPage = getCurrentItem();
        if (mPagerAdapter == null) {
            mPagerAdapter = new Adapter();
            toPage = getLastPageIndex();
        }
        setAdapter(mPagerAdapter);
        try {
            setCurrentItem(toPage, false);
        } catch (Exception ignored) {

        }

        // Lets the delegate react to the rebuilt page set.
        if (mDelegate != null) {
            mDelegate.onRecreatePageAdapter();
        }
    }

    /**
     * Maps the pager's current item, which may be a circular duplicate, to the cached page.
     */
    private GridViewPage getActivePage() {
        return mPagerAdapter.getActivePageByIndex(getCurrentItem());
    }

    /**
     * Falls back to 2 when the pager is circular, because position 0 is then the wrap-around copy
     * of the last page, and to 1 otherwise.
     */
    private int getLastPageIndex() {
        SharedPreferences sp = Utils.getNonsyncPrefs(getContext());
        return sp.getInt("home_page_last_index", SettingsActivity.isSpeedDialCycled(getContext()) ? 2 : 1);
    }

    public void setLastPageIndex(int index) {
        SharedPreferences sp = Utils.getNonsyncPrefs(getContext());
        sp.edit().putInt("home_page_last_index", index).apply();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mCanvasRect == null) {
            mCanvasRect = new Rect();
        }

        // A ViewPager scrolls its content, so the local clip rect starts at the scroll offset;
        // adding its left and top keeps the hover cell in the visible area.
        canvas.getClipBounds(mCanvasRect);
        if (mHoverCell != null) {
            DynamicGridLayout dynamicGridLayout = getDynamicGridLayout();
            // Without a DynamicGridLayout ancestor the pager paints the cell itself; otherwise
            // that layout receives the cell so it can draw it above this view.
            if (dynamicGridLayout == null) {
                // get canvas shift relative parent view
                mHoverCell.setBounds(mHoverCellCurrentBounds.left + mCanvasRect.left,
                        mHoverCellCurrentBounds.top + mCanvasRect.top,
                        mHoverCellCurrentBounds.right + mCanvasRect.left,
                        mHoverCellCurrentBounds.bottom + mCanvasRect.top);
                mHoverCell.draw(canvas);
            } else {
                mHoverCell.setBounds(mHoverCellCurrentBounds);
                dynamicGridLayout.setHoverCell(this, mHoverCell);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        // touch() returns TRUE while a drag consumes the event. For NONE the pager's own swiping
        // runs, but only while swiping is allowed, and any Throwable it raises is treated as an
        // unhandled event.
        switch (touch(ev.getAction() & MotionEvent.ACTION_MASK, (int) ev.getX(), (int) ev.getY())) {
            case FALSE:
                return false;
            case TRUE:
                return true;
            default:
                try {
                    result = mIsAllowSwipe && super.onTouchEvent(ev);
                } catch (Throwable e) {
                    result = false;
                }
        }
        return result;
    }

    /**
     * Shared state machine for both touch entry points, returning NONE when the pager should
     * handle the event normally.
     */
    private TouchResult touch(int action, int x, int y) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Offsets from the last down point, used both for the slop test and to move the
                // hover cell.
                int xMoveDiff = x - mDownX;
                int yMoveDiff = y - mDownY;
                mMoveX = x;
                mMoveY = y;

                // drag and drop listener
                if (mIsDragDrop && mHoverCell != null && mHoverCellCurrentBounds != null && mHoverCellOriginalBounds != null) {
                    // Positions the cell at its original spot shifted by the finger's travel since
                    // ACTION_DOWN plus the extra offsets mTotalOffsetX and mTotalOffsetY.
                    mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left + xMoveDiff + mTotalOffsetX, mHoverCellOriginalBounds.top +
                            yMoveDiff + mTotalOffsetY);

                    // Let the listener tint the hover cell; a non-zero color blocks paging
                    int filterColor = 0;
                    if (mOnDragDropAnimationListener != null) {
                        filterColor = mOnDragDropAnimationListener.onTouchMove(mHoverCellCurrentBounds);
                        if (filterColor != 0) {
                            mHoverCell.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
                        } else {
                            // A zero color in ADD mode leaves the pixels unchanged, which removes
                            // any earlier tint.
                            mHoverCell.setColorFilter(filterColor, PorterDuff.Mode.ADD);
                        }
                    }

                    // Only item pages allow reordering. On the most-visited page the cell still
                    // follows the finger, but no slot moves or page turns happen.
                    if (isDraggable()) {
                        moveDrag(x, y);

                        // go to the next page if user is on the left or right edge
                        if (x < mNextPageTolerance && getPagerItemIndex() > 0 && filterColor == 0) {
                            if (!isNextPageLeft) {
                                isNextPageLeft = true;
                                new DeferredRunnable(NEXT_PAGE_INTERVAL) {
                                    @Override
                                    public void run() {
                                        if (isNextPageLeft) {
                                            setCurrentItem(getCurrentItem() - 1, true);
                                            isNextPageLeft = false;
                                            // Replays the last move on the new page so the hover
                                            // cell and drop slot are recomputed there. If the
                                            // finger is still at the edge, this schedules the next
                                            // turn.
                                            touch(MotionEvent.ACTION_MOVE, mMoveX, mMoveY);
                                        }
                                    }
                                };
                            }
                        } else {
                            isNextPageLeft = false;
                        }

                        // The right turn needs a later page in the non-circular numbering, so
                        // dragging never wraps from the last page to the first.
                        if (x > getWidth() - mNextPageTolerance && getPagerIndex(getCurrentItem()) < getPagerCount() - 1 && filterColor == 0) {
                            if (!isNextPageRight) {
                                isNextPageRight = true;
                                new DeferredRunnable(NEXT_PAGE_INTERVAL) {
                                    @Override
                                    public void run() {
                                        if (isNextPageRight) {
                                            setCurrentItem(getCurrentItem() + 1, true);
                                            isNextPageRight = false;
                                            touch(MotionEvent.ACTION_MOVE, mMoveX, mMoveY);
                                        }
                                    }
                                };
                            }
                        } else {
                            isNextPageRight = false;
                        }
                    }
                    invalidate();
                    return TouchResult.TRUE;
                }

                // has the finger moved beyond the touch slop?
                if (Math.abs(xMoveDiff) > mTouchSlop || Math.abs(yMoveDiff) > mTouchSlop) {
                    mIsMove = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mIsMove = false;
                mDownX = x;
                mDownY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like up, so an interrupted gesture still ends the drag and
            // restores swiping.
            case MotionEvent.ACTION_UP:
                if (mIsDragDrop) {
                    stopDragDrop();
                } else {
                    mIsDragDrop = false;
                    mIsMove = true;
                    mIsAllowSwipe = true;
                }
        }
        return TouchResult.NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        switch (touch(ev.getAction() & MotionEvent.ACTION_MASK, (int) ev.getX(), (int) ev.getY())) {
            case FALSE:
                return false;
            case TRUE:
                return true;
            default:
                // Intercepting lets the pager take over a gesture from its child pages. During a
                // drag touch() returns TRUE, so every move comes to this view.
                result = mIsAllowSwipe && super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    /**
     * Called from a page long click with the last down point. Swiping is disabled first so the
     * pager does not scroll while the drop slot is resolved.
     */
    private void startDrag(int x, int y) {
        mIsDragDrop = true;
        mIsAllowSwipe = false;
        GridViewPage page = getActivePage();
        if (page != null) {
            // A negative index means no item lies under the point.
            mSrcIndex = page.pointToPositionStartDrag(x, y);

            if (mSrcIndex < 0) {
                // no item under the touch point: exit drag&drop mode
                mIsDragDrop = false;
                mIsAllowSwipe = true;
                return;
            }
            mDstIndex = mSrcIndex;

            mHoverCell = page.startDrag(x, y);
            if (mHoverCell != null) {
                mHoverCellOriginalBounds = new Rect(mHoverCell.getBounds());

                // Example: a cell centered at (150, 300) grabbed at (130, 320) gives a shift of
                // (20, -20).
                mShiftX = mHoverCellOriginalBounds.centerX() - x;
                mShiftY = mHoverCellOriginalBounds.centerY() - y;

                mHoverCellCurrentBounds = new Rect(mHoverCellOriginalBounds);

                startDragAnimation();
            }
            // The delegate is told whether the drag began on the non-draggable most-visited page,
            // even when no hover bitmap was produced.
            if (mDelegate != null)
                mDelegate.onStartDrag(!isDraggable(), mSrcIndex);
        }
    }

    /**
     * Hit-tests the cell center on the active page and asks the page to shift items only when the
     * slot changes, so repeated moves inside one slot cost nothing.
     */
    private void moveDrag(int x, int y) {
        if (mSrcIndex < 0) return;
        GridViewPage page = getActivePage();
        if (page != null) {
            // compensate the touch offset from the item center
            if (mMoveCoords == null)
                mMoveCoords = new Point();
            mMoveCoords.set(x + mShiftX, y + mShiftY);
            correctCoords(page, mMoveCoords);

            // The current destination is passed along, so the page can keep it when the point
            // falls between slots.
            int index = page.pointToPosition(mMoveCoords.x, mMoveCoords.y, mDstIndex);

            if (index != mDstIndex) {
                mDstIndex = index;
                // move on pages
                page.moveDrag(mSrcIndex, index);
                Utils.log("srcIndex: " + mSrcIndex + "  dstIndex: " + mDstIndex);
            }
        }
    }

    /**
     * Resets the flags and cancels pending edge turns before the animation, so a scheduled turn
     * cannot fire after the drop.
     */
    private void stopDragDrop() {
        //exit drag&drop mode
        mIsDragDrop = false;
        mIsMove = true;
        mIsAllowSwipe = true;
        isNextPageLeft = false;
        isNextPageRight = false;
        // The indices are copied because the fields are reset below, while onReorder runs only
        // when the end animation finishes.
        final int srcIndex = mSrcIndex;
        final int dstIndex = mDstIndex;

        GridViewPage page = getActivePage();
        if (page != null) {
            page.stopDrag();

            // Target rectangle for the settle animation, unless the listener supplies its own.
            Rect rect = page.getItemBounds(srcIndex, dstIndex);
            stopDragAnimation(dstIndex, rect, new FloatAnimation.OnAnimationEndListener() {
                @Override
                public void onEnd() {
                    if (srcIndex >= 0 && dstIndex >= 0 && mDelegate != null) {
                        mDelegate.onReorder(srcIndex, dstIndex);
                    }
                }
            });
        }

        // Clearing the indices here makes any late moveDrag call return early.
        mSrcIndex = -1;
        mDstIndex = -1;

        if (mDelegate != null) {
            mDelegate.onStopDrag();
        }
    }

    // maps touch coordinates on the scaled-down page back to unscaled ones
    private void correctCoords(GridViewPage page, Point coords) {
        int width = page.getRight() - page.getLeft();
        int height = page.getBottom() - page.getTop();
        coords.x = (int) ((coords.x - width / 2) / MIN_DRAG_SCALE + width / 2);
        coords.y = (int) ((coords.y - height / 2) / MIN_DRAG_SCALE + height / 2);
    }

    /**
     * Circular mode adds a wrap-around copy at each end, and those two are not counted as real
     * pages.
     */
    public int getPagerCount() {
        return SettingsActivity.isSpeedDialCycled(getContext()) ? mPagerAdapter.getCount() - 2 : mPagerAdapter.getCount();
    }

    //internal position within pager adapter
    public int getPagerIndex(int position) {
        if (SettingsActivity.isSpeedDialCycled(getContext())) {
            if (position == 0) {
                return getPagerCount() - 1;
            } else {
                position--;
                position %= getPagerCount();
            }
        }
        return position;
    }

    //external position (without service pages)
    public int getPagerItemIndex() {
        // With most-visited enabled it occupies index 0, so it maps to -1 and item pages start at
        // 0.
        int index = getPagerIndex(getCurrentItem());
        return SettingsActivity.isMostVisited(getContext()) ? index - 1 : index;
    }

    /**
     * Only the active page is animated. The adapter scales the other cached pages instantly so
     * they are already shrunk when swiped in.
     */
    private void startDragAnimation() {
        GridViewPage activePage = getActivePage();
        if (activePage != null) {
            activePage.animate().scaleX(MIN_DRAG_SCALE).scaleY(MIN_DRAG_SCALE).start();
        }

        invalidate();
        mPagerAdapter.startDragAnimation(getCurrentItem());
    }

    /**
     * The listener can redirect the end of the flight, for example to a drop target, by returning
     * a rect; null falls back to the item's new bounds.
     */
    private void stopDragAnimation(int index, final Rect newBounds, final FloatAnimation.OnAnimationEndListener onAnimationEndListener) {
        Rect endAnimationRect = null;
        if (mOnDragDropAnimationListener != null) {
            endAnimationRect = mOnDragDropAnimationListener.getEndAnimationRect(!isDraggable(), mSrcIndex, index, mHoverCellCurrentBounds);
        }
        if (endAnimationRect == null) {
            endAnimationRect = newBounds;
        }

        GridViewPage activePage = getActivePage();
        if (activePage != null) {
            activePage.animate().scaleX(1f).scaleY(1f).start();

            if (endAnimationRect != null) {
                // The start rect is copied, because the animation writes into
                // mHoverCellCurrentBounds on every frame.
                final Rect startR = new Rect(mHoverCellCurrentBounds);
                final Rect endR = endAnimationRect;

                FloatAnimation floatAnimation = new FloatAnimation(0, 1) {
                    @Override
                    public void setAnimation(float value) {
                        super.setAnimation(value);
                        mHoverCellCurrentBounds.set(interpolate(startR.left, endR.left, value), interpolate(startR.top, endR.top, value),
                                interpolate(startR.right, endR.right, value), interpolate(startR.bottom, endR.bottom, value));
                        invalidate();
                    }

                    @Override
                    protected void animatorInit(ObjectAnimator animator) {
                    }

                    // Linear blend: from 10 to 110 at 0.5 gives 60.
                    int interpolate(int left, int right, float value) {
                        return (int) (left + value * (right - left));
                    }

                    @Override
                    protected void onAnimationEnd() {
                        // Dropping the bitmap stops dispatchDraw from painting it. The grid
                        // layout's copy is cleared after a short delay so it does not vanish
                        // before the final frame is shown.
                        mHoverCell = null;
                        invalidate();
                        final DynamicGridLayout dynamicGridLayout = getDynamicGridLayout();
                        if (dynamicGridLayout != null) {
                            new DeferredRunnable(200) {
                                @Override
                                public void run() {
                                    dynamicGridLayout.setHoverCell(GridViewPager.this, null);
                                }
                            };
                        }
                        onAnimationEndListener.onEnd();
                    }
                };
                floatAnimation.start();
            }
        }
        mPagerAdapter.stopDragAnimation(getCurrentItem());
    }

    /**
     * Walks up the parents to the nearest DynamicGridLayout, or null if none encloses this pager.
     */
    public DynamicGridLayout getDynamicGridLayout() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof DynamicGridLayout) {
                return (DynamicGridLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    private boolean isDraggable() {
        return getPagerItemIndex() >= 0;
    }

    /**
     * Forces a new adapter, which clears the page cache and jumps back to the stored last page.
     */
    public void fullUpdate() {
        mPagerAdapter = null;
        update();
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setOnDragDropAnimationListener(OnDragDropAnimationListener onDragDropAnimationListener) {
        mOnDragDropAnimationListener = onDragDropAnimationListener;
    }

    //region inner classes
    private class Adapter extends PagerAdapter {
        private SparseArray<GridViewPage> mPages;

        Adapter() {
            mPages = new SparseArray<>();
        }

        @Override
        public int getCount() {
            // Example: with most-visited, social and circular all enabled, the count is 1+1+1+2 =
            // 5.
            int result = PAGE_COUNT;
            Context context = getContext();
            if (SettingsActivity.isMostVisited(context)) {
                ++result;
            }
            if (SettingsActivity.isSocialNetworks(context)) {
                ++result;
            }
            if (SettingsActivity.isSpeedDialCycled(context)) {
                result += 2;
            }
            return result;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view.equals(o);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Page content index after the circular remapping, which follows the same rule as
            // getPagerIndex.
            int fakePosition = getFakePosition(position);
            GridViewPage page = mPages.get(position);

            // A position that is already cached is returned as is, without adding it to the
            // container again.
            if (page == null) {
                page = new GridViewPage(getContext());
                mPages.put(position, page);
                page.init(fakePosition, mColCount, mRowCount, mAdapter);
                container.addView(page);

                // Pages created in the middle of a drag take on the shrunken drag look so they
                // match the pages already on screen.
                if (mIsDragDrop) {
                    page.setScaleX(MIN_DRAG_SCALE);
                    page.setScaleY(MIN_DRAG_SCALE);
                    page.setPlusVisible(false);
                }

                page.setDelegate(new GridViewPage.Delegate() {
                    @Override
                    public void onPlusClick(int pageIndex, int index) {
                        if (mDelegate != null) {
                            mDelegate.onPlusClick(pageIndex, index);
                        }
                    }

                    @Override
                    public void onItemClick(boolean isMostVisited, int index) {
                        if (mDelegate != null) {
                            mDelegate.onItemClick(isMostVisited, index);
                        }
                    }

                    @Override
                    public void onItemLongClick() {
                        // Uses the down point of the current gesture, because the long click
                        // itself carries no coordinates.
                        startDrag(mDownX, mDownY);
                    }
                });
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(mPages.get(position));
            mPages.remove(position);
        }

        /**
         * In circular mode, position 0 or below resolves to the last real page's position,
         * getCount()-2, and positions past the end resolve to 1.
         */
        private GridViewPage getActivePageByIndex(int position) {
            if (SettingsActivity.isSpeedDialCycled(getContext())) {
                if (position <= 0) {
                    position = getCount() - 2;
                } else if (position > getCount() - 1) {
                    position = 1;
                }
            }
            return mPages.get(position);
        }

        /**
         * With 4 positions and 2 real pages, positions 0,1,2,3 map to 1,0,1,0; without circular
         * mode the position is taken modulo the count.
         */
        private int getFakePosition(int position) {
            int fakePosition;
            if (SettingsActivity.isSpeedDialCycled(getContext())) {
                int count = getCount() - 2;
                if (position == 0) {
                    fakePosition = count - 1;
                } else {
                    position--;
                    fakePosition = position % count;
                }
            } else {
                fakePosition = position % getCount();
            }
            return fakePosition;
        }

        void startDragAnimation(int activeIndex) {
            setScale(activeIndex, MIN_DRAG_SCALE);
        }

        void stopDragAnimation(int activeIndex) {
            setScale(activeIndex, 1);
        }

        /**
         * Skips the active page, which startDragAnimation and stopDragAnimation animate
         * separately. The plus button is shown only at full scale.
         */
        private void setScale(int activeIndex, float scale) {
            for (int i = 0; i < mPages.size(); i++) {
                int key = mPages.keyAt(i);
                if (key != activeIndex) {
                    GridViewPage gridViewPage = mPages.get(key);
                    gridViewPage.setScaleX(scale);
                    gridViewPage.setScaleY(scale);
                    gridViewPage.setPlusVisible(scale == 1);
                }
            }
        }
    }

    /**
     * NONE lets the pager's normal handling run; TRUE and FALSE are returned to the caller
     * directly.
     */
    private enum TouchResult {NONE, FALSE, TRUE}

    /**
     * DeferredRunnable whose execute() can be suppressed by calling stop() before the delay runs
     * out.
     */
    abstract static class TouchTimer extends DeferredRunnable {
        private boolean mIsStoped = false;

        TouchTimer(int msec) {
            super(msec);
        }

        public abstract void execute();

        public void stop() {
            mIsStoped = true;
        }

        @Override
        public void run() {
            if (!mIsStoped) execute();
        }
    }

    /**
     * Receives item clicks and drag lifecycle events. onReorder is called only after the settle
     * animation ends, and only with both indices non-negative.
     */
    public interface Delegate {
        void onPlusClick(int pageIndex, int index);

        void onItemClick(boolean isMostVisited, int index);

        void onStartDrag(boolean isMostVisited, int srcIndex);

        void onStopDrag();

        void onReorder(int srcIndex, int dstIndex);

        void onRecreatePageAdapter();
    }

    public interface OnDragDropAnimationListener {
        /**
         * @param hoverCellCurrentBounds current bounds of the dragged cell
         * @return color filter for the hover cell, 0 for none
         */
        int onTouchMove(Rect hoverCellCurrentBounds);

        /**
         * Returns the rect the hover cell should fly to on drop, or null to use the item's
         * computed bounds.
         */
        Rect getEndAnimationRect(boolean isMostVisited, int srcPosition, int dstPosition, Rect animationRect);
    }
    //endregion
}
