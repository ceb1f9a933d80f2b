/*
 * A horizontal carousel built on RecyclerView that sizes each item to 65% of the smaller view
 * dimension, centres it with side padding, and reports which item sits at the view centre. Touch
 * and fling input go first to a SwipeRemoveHelper, while onTouchEventFunc and flingFunc expose the
 * base RecyclerView handling. Touch positions and drag state are recorded in the shared
 * StateScrollStorage singleton. Scrolls flow from RecyclerView into CarouselLayoutManager, whose
 * scroll listener finds the centre child and passes its Integer tag to the OnItemScrollListener.
 * After a delete animation, child tags are renumbered, and the centre report and child scales are
 * refreshed.
 */
package com.brimevo.browser.carousel;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calvotor.common_lib.utils.Utils;

public class CarouselView extends RecyclerView {
    /**
     * Set only through setLayoutManager when a CarouselLayoutManager is given, so code here checks
     * it for null before use.
     */
    protected CarouselLayoutManager mLayoutManager;
    /**
     * Space left on each side so an item sits centred; computed in onMeasure and used as the
     * offset for every scrollToPositionWithOffset call here.
     */
    private int mPaddingWidth;
    /**
     * Position to jump to on the next measure pass, where -1 means none; onMeasure resets it to -1
     * after use, so the jump happens once.
     */
    private int mInitialPosition = -1;
    private OnItemScrollListener mOnItemScrollListener;
    /**
     * Set by remove or notifyItemRemoved when the removed position is one of the last two, then
     * read and cleared when the delete animation finishes.
     */
    private boolean isRemoveLastItem = false;
    private boolean mIsRemoved = false;
    private int mTouchSlop;
    SwipeRemoveHelper mSwipeRemoveHelper;

    public CarouselView(Context context) {
        super(context);
        init(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // Layout editor previews skip all setup, leaving the helper, animator and layout manager
        // unset.
        if(isInEditMode())
        {
            return;
        }
        setHasFixedSize(true);

        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();

        mSwipeRemoveHelper = new SwipeRemoveHelper(this);
        mSwipeRemoveHelper.setOnOffsetView(new SwipeRemoveHelper.OnOffsetViewListener() {
            @Override
            public void OnOffset() {
                CarouselView.this.onScroll();
            }
        });

        // The view has no measured width during construction, so onMeasure later passes the real
        // width through setParentWidth.
        CarouselItemAnimator itemAnimator = new CarouselItemAnimator(getWidth());
        setItemAnimator(itemAnimator);
        itemAnimator.setOnDeleteFinishedListener(new CarouselItemAnimator.OnDeleteAnimationFinishedListener() {
            @Override
            public void onDeleteAnimationFinished() {
                mIsRemoved = false;
                // Tags are renumbered before the centre report because that report reads the tag
                // of the centre child.
                reindexViewHolders();
                CarouselView.this.onScroll();
                // After one of the last two items is deleted, position itemCount-2 is scrolled to
                // the padding offset; with 6 items left this targets position 4.
                if(isRemoveLastItem)
                {
                    isRemoveLastItem = false;
                    mLayoutManager.scrollToPositionWithOffset(
                            getAdapter().getItemCount() - 2,
                            mPaddingWidth
                    );
                }
                // A second report and scale update are posted to this thread's looper, so they run
                // after the current callback and anything queued before it.
                new Handler().post(new Runnable() {
                    public void run() {
                        CarouselView.this.onScroll();
                        mLayoutManager.updateChildrenScale();
                    }
                });
            }
        });

        setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This listener is registered before setLayoutManager runs, so mLayoutManager may
                // still be null here.
                if(mLayoutManager != null)
                {
                    mLayoutManager.onScroll(dx);
                }
            }
        });

        CarouselLayoutManager layoutManager = new CarouselLayoutManager(context);
        layoutManager.setOnScrollListener(new CarouselLayoutManager.OnScrollListener() {
            @Override
            public void onScroll() {
                if (mOnItemScrollListener != null) {
                    // The child covering the view's centre point is reported; if no child is there
                    // or it has no tag, the listener gets null and 0.
                    View child = getChildAtCoord(getWidth() / 2, getHeight() / 2);
                    if (child != null && child.getTag() != null) {
                        mOnItemScrollListener.onItemScroll(child, (Integer)child.getTag());
                    } else {
                        mOnItemScrollListener.onItemScroll(null, 0);
                    }
                }
            }
        });
        // Goes through the overridden setLayoutManager, which stores the manager in mLayoutManager
        // and hands it this view.
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if(isInEditMode())
        {
            return;
        }
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        // Example: measured 1080 by 1920 gives viewSize round(1080 * 0.65) = 702 and padding (1080
        // - 702) / 2 = 189 on each side.
        int viewSize = Math.round(Math.min(width, height) * 0.65f);
        RecyclerView.Adapter adapter = getAdapter();
        // The adapter must be a CarouselAdapter because of the cast; without an adapter the
        // padding keeps its previous value, initially 0.
        if (adapter != null) {
            mPaddingWidth = (MeasureSpec.getSize(widthSpec) - viewSize) / 2;
            ((CarouselAdapter) adapter).setItemWidth(viewSize, mPaddingWidth);
        }
        if (mLayoutManager != null) {
            mLayoutManager.setParentWidth(width);
            mLayoutManager.setViewSize(viewSize);

            // The pending initial position is applied here because the padding offset it needs is
            // only known after measuring.
            if (mInitialPosition >= 0) {
                mLayoutManager.scrollToPositionWithOffset(mInitialPosition, mPaddingWidth);
                mInitialPosition = -1;
            }
            mLayoutManager.updateChildrenScale();
        }

        // Only a CarouselItemAnimator receives the width; any other animator is left untouched.
        ItemAnimator itemAnimator = getItemAnimator();
        if(itemAnimator != null && itemAnimator instanceof CarouselItemAnimator)
        {
            CarouselItemAnimator carouselItemAnimator = (CarouselItemAnimator)itemAnimator;
            carouselItemAnimator.setParentWidth(width);
        }
    }

    /**
     * Negative positions are ignored. The centre report is posted rather than called at once, so
     * it runs after the current call stack returns.
     */
    public void moveToPosition(int position) {
        if (position >= 0) {
            mLayoutManager.scrollToPositionWithOffset(position, mPaddingWidth);
            new Handler().post(new Runnable() {
                public void run() {
                    LayoutManager layoutManager = getLayoutManager();
                    if (layoutManager != null && layoutManager instanceof CarouselLayoutManager)  {
                        ((CarouselLayoutManager)layoutManager).getOnScrollListener().onScroll();
                    }
                }
            });
        }
    }

    public int getPaddingWidth() {
        return mPaddingWidth;
    }

    /**
     * ACTION_MOVE also calls onFingerDown, so the manager hears "down" on every move, and only UP
     * or CANCEL lifts the finger.
     */
    private void onTouchLayoutManager(MotionEvent event) {
        if(mLayoutManager != null)
        {
            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    mLayoutManager.onFingerDown();
                    break;

                case MotionEvent.ACTION_MOVE:
                    mLayoutManager.onFingerDown();
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mLayoutManager.onFingerUp();
                    break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Touch positions and scroll state live in the shared singleton, so any code reading
        // StateScrollStorage sees the same values.
        StateScrollStorage stateScrollStorage = StateScrollStorage.getInstance();

        final int action = MotionEventCompat.getActionMasked(ev);
        final int actionIndex = MotionEventCompat.getActionIndex(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                stateScrollStorage.setScrollPointerId(MotionEventCompat.getPointerId(ev, 0));
                // Adding 0.5 before the int cast rounds a non-negative coordinate to the nearest
                // pixel, so 12.6 becomes 13.
                stateScrollStorage.setInitialTouchX((int) (ev.getX() + 0.5f));
                stateScrollStorage.setLastTouchX(stateScrollStorage.getInitialTouchX());
                stateScrollStorage.setInitialTouchY((int) (ev.getY() + 0.5f));
                stateScrollStorage.setLastTouchY(stateScrollStorage.getInitialTouchY());
                // A touch landing while the list settles switches the stored state to dragging.
                if (stateScrollStorage.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    stateScrollStorage.setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
                }
                StateScrollStorage.getInstance().setTouched(true);
            }
            break;

            // A new finger becomes the tracked pointer, and the start and last positions reset to
            // its coordinates.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                stateScrollStorage.setInitialTouchX((int) (MotionEventCompat.getX(ev, actionIndex) + 0.5f));
                stateScrollStorage.setLastTouchX(stateScrollStorage.getInitialTouchX());
                stateScrollStorage.setInitialTouchY((int) (MotionEventCompat.getY(ev, actionIndex) + 0.5f));
                stateScrollStorage.setLastTouchY(stateScrollStorage.getInitialTouchY());
                stateScrollStorage.setScrollPointerId(MotionEventCompat.getPointerId(ev, actionIndex));
                StateScrollStorage.getInstance().setTouched(true);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(
                        ev, stateScrollStorage.getScrollPointerId());
                // When the tracked pointer is missing from this event, it is not intercepted and
                // the touched flag stays as it was.
                if (index < 0) {
                    Utils.log("CarouselRecyclerView", "Error processing scroll; pointer index for id " +
                            stateScrollStorage.getScrollPointerId() + " not found. Did any MotionEvents get skipped?");
                    return false;
                }

                StateScrollStorage.getInstance().setTouched(true);
                final int x = (int) (MotionEventCompat.getX(ev, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(ev, index) + 0.5f);
                int dx = x - stateScrollStorage.getInitialTouchX();
                int dy = y - stateScrollStorage.getInitialTouchY();
                final int adx = Math.abs(dx);
                // Past the touch slop, the stored last X becomes the start X moved one pixel
                // toward the finger. With start 100, finger 140 and slop 16, dx is 40, so last X
                // is 101; moves within the slop leave it unchanged.
                if(adx > mTouchSlop)  {
                    dx = stateScrollStorage.getInitialTouchX() + ((dx < 0) ? -1 : 1) * 1;
                    stateScrollStorage.setLastTouchX(dx);
                }
                final int ady = Math.abs(dy);
                if(ady > mTouchSlop)
                {
                    dy = stateScrollStorage.getInitialTouchY() + ((dy < 0) ? -1 : 1) * 1;
                    stateScrollStorage.setLastTouchY(dy);
                }

                stateScrollStorage.setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
            }
            // the touched flag stays set while moving
            return super.onInterceptTouchEvent(ev);

            case MotionEvent.ACTION_UP:
                break;

            default:
                return super.onInterceptTouchEvent(ev);
        }
        // Only DOWN, POINTER_DOWN and UP reach here, so the touched flag set by the first two is
        // cleared again before returning.
        StateScrollStorage.getInstance().setTouched(false);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Walks children in child order and returns the first whose bounds contain the point by
     * Utils.ptInRect, or null if none does or there are no children.
     */
    public View getChildAtCoord(int x, int y) {
        Rect viewRect = new Rect();
        Point point = new Point(x, y);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            viewRect.left = child.getLeft();
            viewRect.top = child.getTop();
            viewRect.right = child.getRight();
            viewRect.bottom = child.getBottom();
            if (Utils.ptInRect(point, viewRect)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // All touches go to the swipe helper first; RecyclerView's own handling runs only through
        // onTouchEventFunc.
        return mSwipeRemoveHelper.onTouchEvent(ev);
    }

    /**
     * Runs RecyclerView's touch handling, clears the touched flag for DOWN, UP and MOVE, forwards
     * the event to the layout manager, and returns the base class result.
     */
    public boolean onTouchEventFunc(MotionEvent ev) {
        boolean handled =  super.onTouchEvent(ev);
        StateScrollStorage stateScrollStorage = StateScrollStorage.getInstance();
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                // With no layout manager, DOWN falls through to the UP case and only clears the
                // flag.
                if (mLayoutManager != null) {
                    mLayoutManager.onFingerDown();
                    stateScrollStorage.setTouched(false);
                    break;
                }
                // without a layout manager, handled like ACTION_UP

            case MotionEvent.ACTION_UP:
                stateScrollStorage.setTouched(false);
                break;

            case MotionEvent.ACTION_MOVE:
                // A move also clears the wait-for-next-touch flag in the shared storage.
                stateScrollStorage.setWaitNextTouchEvent(false);
                stateScrollStorage.setTouched(false);
                break;
        }

        onTouchLayoutManager(ev);
        return handled;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Flings go through the swipe helper; flingFunc gives the plain RecyclerView fling.
        return mSwipeRemoveHelper.fling(velocityX, velocityY);
    }

    public boolean flingFunc(int velocityX, int velocityY) {
        return super.fling(velocityX, velocityY);
    }

    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        // A manager of another type is still set on RecyclerView but leaves mLayoutManager
        // unchanged.
        if (layoutManager instanceof CarouselLayoutManager) {
            mLayoutManager = (CarouselLayoutManager) layoutManager;
            mLayoutManager.setRecyclerView(this);
        }
    }

    public SwipeRemoveHelper.OnRemoveListener getOnRemoveListener() {
        return mSwipeRemoveHelper.getOnRemoveListener();
    }

    public void setOnRemoveListener(SwipeRemoveHelper.OnRemoveListener onRemoveListener) {
        mSwipeRemoveHelper.setOnRemoveListener(onRemoveListener);
    }

    public void setInitialPosition(int initialPosition) {
        mInitialPosition = initialPosition;
    }

    public OnItemScrollListener getOnItemScrollListener() {
        return mOnItemScrollListener;
    }

    public void setOnItemScrollListener(OnItemScrollListener onItemScrollListener) {
        mOnItemScrollListener = onItemScrollListener;
    }

    public void remove(View child) {
        int position = getChildPosition(child);
        // With 7 items, removing position 5 or 6 sets the flag, since both are at least 7 - 2 = 5.
        isRemoveLastItem = position >= getAdapter().getItemCount() - 2;
        mSwipeRemoveHelper.remove(child);
    }

    public void notifyItemRemoved(int position) {
        // Only records state; both flags are cleared when the delete animation's finish callback
        // runs.
        mIsRemoved = true;
        isRemoveLastItem = position >= getAdapter().getItemCount() - 2;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if(adapter instanceof CarouselAdapter)
        {
            CarouselAdapter carouselAdapter = (CarouselAdapter)adapter;
            carouselAdapter.setOnSetBitmapListener(new CarouselAdapter.OnSetBitmapListener() {
                @Override
                public void onSetBitmap() {
                    // Each time the adapter reports a bitmap being set, the centre report is sent
                    // again.
                    CarouselView.this.onScroll();
                }
            });
        }
    }

    /**
     * Requires mLayoutManager to be set, and skips the report when the manager has no listener.
     */
    public void onScroll() {
        CarouselLayoutManager.OnScrollListener onScrollListener = mLayoutManager.getOnScrollListener();
        if(onScrollListener != null)
        {
            onScrollListener.onScroll();
        }
    }

    /**
     * Each child's tag holds the position reported to OnItemScrollListener. It is the adapter
     * position minus one between the first and last positions, and null at both ends: with 7
     * items, position 3 gets tag 2, while 0 and 6 get null. Each child's vertical translation is
     * also reset to 0.
     */
    private void reindexViewHolders() {
        for(int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            int position = getChildPosition(child);
            if(position > 0 && position < getAdapter().getItemCount() - 1)
            {
                child.setTag(position - 1);
            }
            else
            {
                child.setTag(null);
            }
            child.setTranslationY(0f);
        }
    }

    public void setOnItemClickListener(SwipeRemoveHelper.OnItemClickListener onItemClickListener) {
        // The helper is null only in edit mode, where the listener is dropped.
        if(mSwipeRemoveHelper != null)
        {
            mSwipeRemoveHelper.setOnItemClickListener(onItemClickListener);
        }
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    /**
     * Receives the centre child and its tag value, or null and 0 when no tagged child is at the
     * centre.
     */
    public interface OnItemScrollListener {

        void onItemScroll(View view, int position);
    }
}
