/*
 * A horizontal RecyclerView that snaps items to its centre, fed by a CarouselAdapter whose spacers
 * let the first and last items reach the middle. onMeasure sizes the spacers to half of the free
 * width, and the position math in getDxToPosition and getClickPosition relies on that layout of
 * spacer plus equal-width items. Touch handling tells taps from drags: a tap on a side item
 * scrolls to it, a tap on the centred item reports a click, and a drag or fling ends with a smooth
 * scroll onto a whole item. While scrolling, each visible child gets its offset from the centre in
 * item widths, and the centred child is drawn on top.
 */
package com.calvotor.common_lib.view.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.common_lib.utils.Utils;

/**
 * Компонент "Карусель"
 */
public class CarouselView extends RecyclerView {
    private int mPaddingWidth;
    /**
     * Target position requested before a scroll distance could be computed; onDraw applies it once
     * and resets it to -1.
     */
    private int mInitialPosition = -1;

    /**
     * When true, a tap on any item reports a click instead of first scrolling that item to the
     * centre.
     */
    protected boolean mIsAlwaysClick = false;

    private OnItemClickListener mOnItemClickListener;
    private OnScrollListener mOnScrollListener;

    private float mInitialX;
    private float mInitialY;
    private float mTouchSlop;

    /**
     * Set by fling so that the following ACTION_UP does not start a second, competing snap scroll.
     */
    private boolean mIsFling = false;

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

    protected void init(Context context) {
        //Изменяем порядок отрисовки элементов RecyclerView
        setChildrenDrawingOrderEnabled(true);

        // Smallest movement, in pixels, that turns a tap into a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);

        // The scroll-effect listener is not attached in the layout editor.
        if (isInEditMode()) {
            return;
        }

        addOnScrollListener(new RecyclerView.OnScrollListener() {

            //Методы для эффекта
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int itemWidth = getItemWidth();
                if (itemWidth > 0) {
                    //Для всех отображаемых элементов
                    for (int i = 0; i < getChildCount(); i++) {
                        //ВЫчисляем позицию в относительных единицах
                        View view = getChildAt(i);
                        // Offset of the child's centre from the view's centre, in pixels;
                        // getWidth() / 2 uses integer division.
                        float x = view.getLeft() + itemWidth / 2f - getWidth() / 2;
                        // With itemWidth 200, view width 1000 and child left 500: x = 500 + 100 -
                        // 500 = 100, so position is 0.5, half an item to the right of centre.
                        float position = x / itemWidth;

                        onScroll(view, position);
                        //выводим позицию итема
                        if (mOnScrollListener != null) {
                            mOnScrollListener.onScroll(view, position);
                        }
                    }
                }
            }
        });
    }

    /**
     * Возвращает индекс дочернего элемента, находящегося в центре контрола
     */
    protected int getCurrentItemIndex() {
        // Returns child 0 when no child spans the horizontal midpoint; the result is a child
        // index, not an adapter position.
        int position = 0;
        int x = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLeft() <= x && child.getRight() >= x) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Исправляет порядок отрисовки, чтобы {@link #getCurrentItemIndex() активный элемент} рисовался поверх всех остальных
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The centred child is drawn last and every later child moves one slot earlier. For
        // example, with 5 children and current 2 the draw slots map 0→0, 1→1, 2→3, 3→4, 4→2.
        int currentItem = getCurrentItemIndex();
        if (i < currentItem) {
            return i;
        } else if (i == childCount - 1) {
            return currentItem;
        } else {
            return i + 1;
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (isHorzList()) {
            return false;
        } else {

            mIsFling = true;

            // Converts velocity into a number of items to skip: velocityX 3000 with itemWidth 200
            // gives 3000 / 200 / 3 = 5. Integer division truncates toward zero, so a velocity
            // below 3 × itemWidth snaps back to the current item.
            int inertionX = velocityX / getItemWidth() / 3;
            int newPosition = getCurrentPosition() + inertionX;

            // A smooth scroll to a whole item replaces the default fling.
            setCurrentPositionSmooth(newPosition);

            return true;
        }
    }

    /**
     * Рассчитывает ширину отступа, равное половине размера контрола - ширина итема
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof CarouselAdapter) {

            CarouselAdapter carouselAdapter = (CarouselAdapter) adapter;
            int itemWidth = (int)carouselAdapter.getItemWidth(getContext());

            if (isHorzList()) {
                mPaddingWidth = 0;
            } else {
                // The spacer width lets an end item sit in the centre; a width of 1000 with
                // itemWidth 200 gives 400 px spacers.
                mPaddingWidth = (MeasureSpec.getSize(widthSpec) - itemWidth) / 2;
            }
            // Pushes the width into the attached spacer holders on every measure pass.
            carouselAdapter.setPaddingWidth(mPaddingWidth);
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        // Applies a jump that getDxToPosition deferred; the field is cleared before the call so
        // that a new deferral inside setCurrentPosition can store it again.
        if (mInitialPosition >= 0) {
            int position = mInitialPosition;
            mInitialPosition = -1;
            setCurrentPosition(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A disabled carousel consumes every touch without scrolling or clicking.
        if (!isEnabled()) {
            return true;
        }

        boolean result = super.onTouchEvent(e);
        // Runs after super, so RecyclerView has already handled ACTION_UP, including any call to
        // fling, before the tap and snap logic reads mIsFling.
        touchEvent(e);
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Intercepting while disabled keeps the children from receiving touches.
        if (!isEnabled()) {
            return true;
        }

        return super.onInterceptTouchEvent(e);
    }

    /**
     * Отслеживает событие завершения движения
     */
    public void touchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                mInitialX = event.getX();
                mInitialY = event.getY();
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float x = event.getX();
                float y = event.getY();

                // The item under the horizontal midpoint, read before this handler starts any
                // scroll.
                int currentPosition = getCurrentPosition();

                //Щелчок
                if (Math.abs(x - mInitialX) < mTouchSlop && Math.abs(y - mInitialY) < mTouchSlop) {
                    // Movement under the touch slop on both axes since ACTION_DOWN counts as a
                    // tap, on ACTION_CANCEL as well; clickPosition is an item index, or -1 when
                    // the tap hit no visible child.
                    int clickPosition = getClickPosition((int)x);
                    if (clickPosition >= 0) {
                        // A first tap on a side item only centres it; the click listener fires for
                        // the centred item or, when mIsAlwaysClick is set, for any item.
                        if (currentPosition != clickPosition && !mIsAlwaysClick) {
                            setCurrentPositionSmooth(clickPosition);
                        } else {
                            //По активному итему
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onClick(clickPosition);
                            }
                        }
                    }
                } else {

                    // After a fling the smooth scroll is already running, so only the flag is
                    // cleared; otherwise a drag ends by snapping to the item at the centre.
                    if (mIsFling) {
                        mIsFling = false;
                    } else if(!isHorzList()) {
                        //Перемотка
                        setCurrentPositionSmooth(currentPosition);
                    }
                }
                break;
            }
        }
    }

    /**
     * Возвращает позицию итема по координате х
     */
    private int getClickPosition(int x) {
        // Expects the LinearLayoutManager set in init and a CarouselAdapter.
        LinearLayoutManager llm = (LinearLayoutManager)getLayoutManager();
        int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = llm.findLastVisibleItemPosition();

        // Walks the visible adapter positions, which include the spacers.
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View child = llm.findViewByPosition(i);

            if (child == null) {
                return -1;
            } else {
                int left = child.getLeft();
                int right = child.getRight();

                if (x >= left && x <= right) {
                    // Converts the adapter position to an item index: a hit on the leading spacer
                    // gives -1, and a hit on the trailing spacer is clamped to the last item. With
                    // 4 items, adapter position 5 gives 4, which is clamped to 3.
                    int position = i - 1;
                    CarouselAdapter adapter = (CarouselAdapter)getAdapter();
                    if (position >= adapter.getItemsCount()) {
                        position = adapter.getItemsCount() - 1;
                    }
                    return position;
                }
            }
        }

        // -1 when x falls between children or beyond them.
        return -1;
    }

    public int getCurrentPosition() {
        // -1 when nothing is laid out at the midpoint or the leading spacer covers it.
        return getClickPosition(getWidth() / 2);
    }

    private int getDxToPosition(int position) {
        return getDxToPosition(getWidth(), position);
    }

    /**
     * Вычисляет, сколько пикселов нужно смерстить, чтобы активным стал итем с позицией position
     */
    private int getDxToPosition(int width, int position) {
        // Without a width or a laid-out child the distance cannot be computed, so the target is
        // stored for onDraw and this call does not scroll.
        if (width == 0) {
            mInitialPosition = position;
            return 0;
        }

        LinearLayoutManager llm = (LinearLayoutManager)getLayoutManager();

        int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
        View firstVisibleItem = llm.findViewByPosition(firstVisibleItemPosition);
        if (firstVisibleItem == null) {
            mInitialPosition = position;
            return 0;
        }

        int itemWidth = getItemWidth();
        int firstScroll;

        // firstScroll is how far the content is already scrolled: the spacer plus the whole items
        // before the first visible view, minus that view's left edge.
        if (firstVisibleItemPosition < 1) {
            firstScroll = -firstVisibleItem.getLeft();
        } else {
            firstScroll =  (firstVisibleItemPosition - 1) * itemWidth + mPaddingWidth - firstVisibleItem.getLeft();
        }

        // Scroll offset at which the item is centred; with width 1000, itemWidth 200, spacer 400
        // and position 2: 400 + 400 - 400 = 400, so from a scroll of 100 the result is dx = 300.
        int position2Center = position * itemWidth + mPaddingWidth - (width - itemWidth) / 2;

        return position2Center - firstScroll;
    }

    /**
     * Прокручивает список к элементу с индексом позиция
     */
    public void setCurrentPosition(int position) {
        int dx = getDxToPosition(position);
        // An exception from scrollBy is printed through Utils.printStackTrace and not rethrown.
        try {
            scrollBy(dx, 0);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Плавно прокручивает список к элементу с индексом позиция
     */
    public void setCurrentPositionSmooth(int position) {
        int dx = getDxToPosition(position);
        smoothScrollBy(dx, 0);
    }

    protected int getItemWidth() {
        if (isInEditMode()) {
            // The layout editor has no adapter, so a fixed 100 dp is converted to pixels.
            return Utils.DPtoPixels(getContext(), 100);
        }
        // Truncates the adapter's float width the same way onMeasure does, so spacer sizes and
        // position math agree.
        return (int)((CarouselAdapter)getAdapter()).getItemWidth(getContext());
    }

    public View getCurrentView() {
        final int currentPosition = getCurrentPosition();
        final LinearLayoutManager llm = (LinearLayoutManager)getLayoutManager();
        // Adds 1 to skip the leading spacer; returns null when that item is not laid out.
        return llm.findViewByPosition(currentPosition + 1);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    protected boolean isHorzList() {
        // Subclasses return true for a plain list: no centre spacers, no custom fling and no snap
        // after a drag.
        return false;
    }

    /**
     * Subclass hook, called for each visible child on every scroll with its offset from the centre
     * in item widths, where 0 means centred.
     */
    protected void onScroll(View item, float position) {
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnScrollListener {
        /**
         * Обработка эффектов
         * @param view итем для вывода
         * @param position позиция отсносительно центра в единицах ширины итема
         */
        void onScroll(View view, float position);
    }
}
