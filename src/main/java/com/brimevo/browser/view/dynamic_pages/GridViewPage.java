/*
 * Builds one page of the home-page grid: rows×columns equal-weight FrameLayout cells filled from
 * HomePageAdapter. Non-top pages get a "plus" cell right after their last item, and a top page
 * with no items paints an empty-state message instead. Each filled cell is tagged with its index,
 * and the drag and point-lookup methods find cells only through these tags, treating the first
 * untagged cell as the end of the items. During a drag, the touched cell is snapshotted and its
 * content hidden, and the other cells slide by translation toward their new slots. Clicks go to a
 * Delegate.
 */
package com.brimevo.browser.view.dynamic_pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.brimevo.browser.R;
import com.brimevo.browser.adapter.HomePageAdapter;
import com.brimevo.browser.preferences.SettingsActivity;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class GridViewPage extends GridLayout {

    /**
     * Adapter indexes placed in this page's cells, in cell order.
     */
    private ArrayList<Integer> mAdapterIndexes;
    private View mPlusView;
    private View mDragView;
    /**
     * First adapter index of this page; used when the page has no items, so the plus cell and
     * drops still resolve to an index.
     */
    private int mFirstIndex;
    private int mPageIndex;
    /**
     * True only on a top page until the first item cell is added; dispatchDraw then paints the
     * empty-state message.
     */
    private boolean mIsShowDummy = false;
    private StaticLayout mTextStaticLayout;
    private Delegate mDelegate;

    public GridViewPage(Context context) {
        super(context);
    }

    /**
     * Must run once before the drag and lookup methods, since they work on the cells and tags
     * created here.
     */
    public void init(int viewPageIndex, int columnCount, int rowCount, HomePageAdapter adapter) {
        setColumnCount(columnCount);
        setRowCount(rowCount);

        // With the most-visited setting on, pager page 0 is the top page and later pages are
        // shifted by one. For example, pager page 2 reads adapter page 1.
        final boolean isTopPage = viewPageIndex == 0 && SettingsActivity.isMostVisited(getContext());
        mIsShowDummy = isTopPage;

        if (SettingsActivity.isMostVisited(getContext())) {
            viewPageIndex--;
        }

        mPageIndex = viewPageIndex;
        // One cell is kept back for the plus cell. Example: 4 columns × 3 rows gives pageSize 11,
        // so up to 11 items are requested while the loop still creates 12 cells.
        int pageSize = columnCount * rowCount - 1;
        mAdapterIndexes = adapter.getPageIndexes(mPageIndex, pageSize);
        mFirstIndex = mAdapterIndexes.size() == 0 ? adapter.getFirstIndex(mPageIndex) : mAdapterIndexes.get(0);

        for (int itemPosition = 0; itemPosition <= pageSize; itemPosition++) {
            FrameLayout child = new FrameLayout(getContext());
            // A zero size with weight 1 on both specs makes GridLayout share the space equally
            // among cells.
            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(0, 0));

            gridParams.columnSpec = spec(UNDEFINED, 1f);
            gridParams.rowSpec = spec(UNDEFINED, 1f);

            child.setLayoutParams(gridParams);
            child.setBackgroundResource(R.drawable.item_background);
            addView(child);

            // The top page shows positions 0..topSize()-1; other pages show their adapter indexes.
            // The remaining cells stay untagged and empty, apart from the plus cell.
            if ((isTopPage && itemPosition < adapter.topSize()) || (!isTopPage && itemPosition < mAdapterIndexes.size())) {
                final int index = isTopPage ? itemPosition : mAdapterIndexes.get(itemPosition);

                child.addView(adapter.getView(index, null, child, isTopPage));
                // This tag is how moveDrag, the pointToPosition methods and
                // maybeViewAtAdapterIndex identify the cell.
                child.setTag(index);

                child.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (mDelegate != null) {
                            mDelegate.onItemClick(isTopPage, index);
                        }
                    }
                });

                child.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (mDelegate != null) {
                            mDelegate.onItemLongClick();
                        }

                        return true;
                    }
                });

                mIsShowDummy = false;
            } else if (!isTopPage && itemPosition == mAdapterIndexes.size()) {
                mPlusView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_page, child, false);
                ((TextView) mPlusView.findViewById(R.id.text_view)).setText("");
                ((ImageView) mPlusView.findViewById(R.id.image)).setImageResource(R.drawable.home_page_newtab);
                child.addView(mPlusView);

                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDelegate != null) {
                            // Takes one past the last item, or mFirstIndex on an empty page, and
                            // reports that value plus one. Example: last index 7 reports 9.
                            int index = mAdapterIndexes.size() == 0 ?
                                    mFirstIndex : mAdapterIndexes.get(mAdapterIndexes.size() - 1) + 1;

                            mDelegate.onPlusClick(mPageIndex, index + 1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Finds the visible cell content under the point and snapshots the whole cell before hiding
     * that content, leaving the cell background in place. It also fades out the plus view. Returns
     * null when no cell content is at the point.
     */
    public BitmapDrawable startDrag(int x, int y) {
        mDragView = maybeItemViewAtPoint(x, y);

        if (mDragView != null) {
            BitmapDrawable ret = getAndAddHoverView(mDragView);
            mDragView.setVisibility(View.INVISIBLE);

            if (mPlusView != null) {
                mPlusView.animate()
                        .alpha(0f)
                        .start();
            }

            return ret;
        }

        return null;
    }

    /**
     * Sets each tagged cell's translation from its laid-out slot. When moving forward, cells
     * between mobileIndex+1 and targetIndex slide back one slot; for example, mobile 2 and target
     * 5 move cells 3, 4 and 5 into the slots of 2, 3 and 4. When moving backward, cells from
     * targetIndex to mobileIndex-1 slide forward one slot. All other cells return to offset 0.
     */
    public void moveDrag(int mobileIndex, int targetIndex) {
        int childCount = getChildCount();
        Point p1 = new Point();
        Point p2 = new Point();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();

            if (tag != null && tag instanceof Integer) {
                int itemPosition = (Integer) tag;

                int deltaX = 0;
                int deltaY = 0;

                if (itemPosition == mobileIndex) {
                    child.setVisibility(View.INVISIBLE);
                } else if (mobileIndex < targetIndex) {
                    // There is no view for the mobile view
                    if (maybeViewAtAdapterIndex(mobileIndex) == null) {
                        // When the dragged item is not on this page, it came from elsewhere, so
                        // every cell at or after the target shifts forward one slot to make room.
                        if (itemPosition >= targetIndex) {
                            getItemCoords(itemPosition, p1);
                            getItemCoords(itemPosition + 1, p2);
                            deltaX = p2.x - p1.x;
                            deltaY = p2.y - p1.y;
                        }
                    } else if (itemPosition > mobileIndex && itemPosition <= targetIndex) {
                        getItemCoords(itemPosition, p1);
                        getItemCoords(itemPosition - 1, p2);
                        deltaX = p2.x - p1.x;
                        deltaY = p2.y - p1.y;
                    }

                } else if (mobileIndex > targetIndex) {
                    if (itemPosition < mobileIndex && itemPosition >= targetIndex) {
                        getItemCoords(itemPosition, p1);
                        getItemCoords(itemPosition + 1, p2);
                        deltaX = p2.x - p1.x;
                        deltaY = p2.y - p1.y;
                    }
                }

                // Only starts an animation when the wanted offset differs from the current
                // translation, so repeated move events do not restart finished animations.
                if (child.getTranslationX() != deltaX || child.getTranslationY() != deltaY) {
                    child.animate().translationX(deltaX).translationY(deltaY)
                            .setDuration(200)
                            .start();
                }
            }
        }
    }

    /**
     * Fades the plus view back in and drops the drag view reference.
     */
    public void stopDrag() {
        if (mPlusView != null) {
            mPlusView.animate()
                    .alpha(1f)
                    .start();
        }

        if (mDragView != null) {
            mDragView = null;
        }
    }

    /**
     * Uses the cells' laid-out bounds, ignoring translation, and stops at the first cell
     * containing the point. Returns its tag, or INVALID_POSITION if that cell is untagged or no
     * cell contains the point.
     */
    public int pointToPositionStartDrag(int eventX, int eventY) {
        Rect frame = new Rect();
        final int count = getChildCount();

        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);

            frame.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());

            if (frame.contains(eventX, eventY)) {
                Object tag = child.getTag();

                if (tag != null && tag instanceof Integer) {
                    return (Integer) tag;
                }

                break;
            }
        }

        return AdapterView.INVALID_POSITION;
    }

    /**
     * Like pointToPositionStartDrag, but a hit on an untagged cell maps to the append slot: one
     * past the last item, or mFirstIndex when the page is empty. A point outside every cell
     * returns returnForDummy.
     */
    public int pointToPosition(int eventX, int eventY, int returnForDummy) {
        Rect frame = new Rect();
        final int count = getChildCount();

        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);

            frame.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());

            if (frame.contains(eventX, eventY)) {
                if (frame.contains(eventX, eventY)) {
                    Object tag = child.getTag();

                    if (tag != null && tag instanceof Integer) {
                        return (Integer) tag;
                    }
                }

                return mAdapterIndexes.size() == 0 ?
                        mFirstIndex : mAdapterIndexes.get(mAdapterIndexes.size() - 1) + 1;
            }
        }

        return returnForDummy;
    }

    /**
     * Returns the layout bounds of the cell for offsetPosition. If that index is not on this page,
     * it uses the last item cell when the dragged item is on this page, and otherwise the first
     * empty cell. The first cell is the last fallback.
     */
    public Rect getItemBounds(int originalPosition, int offsetPosition) {
        View view = maybeViewAtAdapterIndex(offsetPosition);

        if (view == null) {
            if (maybeViewAtAdapterIndex(originalPosition) == null) {
                view = getLastIndexedView(1);
            } else {
                view = getLastIndexedView(0);
            }
        }

        if (view == null) {
            view = getChildAt(0);
        }

        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Writes the layout position of the cell for an index. A missing index uses the first untagged
     * cell. If that is also missing, it uses a point one cell width left of the page; for example,
     * a first cell whose right edge is 270 gives x = -270.
     */
    private void getItemCoords(int position, Point coords) {
        View view = maybeViewAtAdapterIndex(position);

        if (view == null) {
            view = getLastIndexedView(1);
        }

        if (view == null) {
            View tmpView = getChildAt(0);
            coords.x = 0 - tmpView.getRight();
            coords.y = tmpView.getTop();

        } else {
            coords.x = view.getLeft();
            coords.y = view.getTop();
        }
    }

    /**
     * Finds the first untagged child. Offset 0 returns the cell before it, which is the last item,
     * and offset 1 returns that untagged cell itself. Returns null when every child is tagged.
     */
    private View getLastIndexedView(int offset) {
        try {
            for (int i = 0; i < getChildCount(); i++) {
                Object tag = getChildAt(i).getTag();

                if (tag == null) {
                    return getChildAt(i - 1 + offset);
                }
            }

        } catch (Exception e) {
            //no impl.
        }

        return null;
    }

    /**
     * getHitRect includes the cell's current translation. Returns the cell's first child, so empty
     * cells are skipped while the plus cell can match.
     */
    private View maybeItemViewAtPoint(int eventX, int eventY) {
        Rect frame = new Rect();
        final int count = getChildCount();

        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);

            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);

                if (frame.contains(eventX, eventY) && child instanceof FrameLayout) {
                    if (((FrameLayout) child).getChildCount() > 0) {
                        return ((FrameLayout) child).getChildAt(0);
                    }
                }
            }
        }

        return null;
    }

    private View maybeViewAtAdapterIndex(int position) {
        int childCount = getChildCount();

        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            Object tag = child.getTag();

            if (tag != null && tag instanceof Integer && (Integer) tag == position) {
                return child;
            }
        }

        return null;
    }

    /**
     * The drawable's bounds place the snapshot at the cell's position in this page's coordinates.
     */
    private BitmapDrawable getAndAddHoverView(View view) {
        View parentView = (View) view.getParent();
        int top = parentView.getTop();
        int left = parentView.getLeft();

        Bitmap b = getBitmapFromView(parentView);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
        drawable.setBounds(new Rect(left, top, left + b.getWidth(), top + b.getHeight()));

        return drawable;
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
     * height.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        return bitmap;
    }

    public void setPlusVisible(boolean visible) {
        if (mPlusView != null) {
            mPlusView.setAlpha(visible ? 1f : 0f);
        }
    }

    /**
     * The empty-state is painted after the children. In portrait, or on a tablet, the illustration
     * is centered 50dp above the middle with the text 16dp below it. In landscape on a phone, or
     * if the drawable fails, only the text is drawn, 30dp above the middle.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mIsShowDummy) {
            int imageTop;
            int textTop;

            if (!Utils.isLandscape(getContext()) || Utils.isTablet(getContext())) {
                try {
                    final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.empty_top_dummy);
                    int drawableWidth = drawable.getIntrinsicWidth();
                    int drawableHeight = drawable.getIntrinsicHeight();
                    int drawableLeft = (getWidth() - drawableWidth) / 2;
                    imageTop = (getHeight() - drawableHeight) / 2 - Utils.DPtoPixels(getContext(), 50);
                    int drawableBottom = imageTop + drawableHeight;
                    drawable.setBounds(drawableLeft, imageTop, drawableLeft + drawableWidth, drawableBottom);
                    drawable.draw(canvas);
                    textTop = drawableBottom + Utils.DPtoPixels(getContext(), 16);

                } catch (Throwable e) {
                    imageTop = getHeight() / 2;
                    textTop = imageTop - Utils.DPtoPixels(getContext(), 30);
                }

            } else {
                imageTop = getHeight() / 2;
                textTop = imageTop - Utils.DPtoPixels(getContext(), 30);
            }

            int textWidth = Utils.DPtoPixels(getContext(), 200);

            // The text layout is built on first draw and reused; its width is fixed at 200dp, so
            // it does not depend on this view's size.
            if (mTextStaticLayout == null) {
                TextPaint textPaint = new TextPaint();
                textPaint.setAntiAlias(true);
                textPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_secondary));
                textPaint.setTextSize(Utils.SPtoPixels(getContext(), 16));

                String text = getResources().getString(R.string.home_page_empty_top);

                mTextStaticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 1f, true);
            }

            // Save and restore keep the centering translation from affecting later drawing on the
            // canvas.
            canvas.save();
            canvas.translate((getWidth() - textWidth) / 2, textTop);
            mTextStaticLayout.draw(canvas);
            canvas.restore();
        }
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * onItemClick receives whether the top page was clicked, plus the top-page position or adapter
     * index. onPlusClick receives the adapter page index and the computed insert index.
     */
    interface Delegate {
        void onItemClick(boolean isTop, int index);

        void onItemLongClick();

        void onPlusClick(int pageIndex, int index);
    }
}
