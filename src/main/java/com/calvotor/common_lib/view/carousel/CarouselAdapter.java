/*
 * Places the subclass's items between two invisible spacer views so that the first and last real
 * items can be scrolled to the centre. Adapter position 0 and the last position are spacers with
 * view type -1, and every other position p maps to subclass item p - 1. getItemCount is the
 * subclass count plus two, or zero for an empty list. setPaddingWidth sets the spacer width, which
 * is kept in sync for attached holders tracked in a set, on rebinds and on reattachment.
 */
package com.calvotor.common_lib.view.carousel;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

public abstract class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int mPaddingWidth;

    /**
     * Holders currently attached to the window, kept up to date by the attach and detach callbacks
     * so that setPaddingWidth can resize visible spacers.
     */
    private HashSet<RecyclerView.ViewHolder> mViewHolders = new HashSet<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 marks a spacer, so subclass view types must not use it.
        return viewType == -1 ? PaddingViewHolder.create(parent, mPaddingWidth) : onCreateHolder(parent, viewType);
    }

    protected abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PaddingViewHolder) {
            PaddingViewHolder viewHolder = (PaddingViewHolder) holder;
            if (viewHolder.getPaddingWidth() != mPaddingWidth) {
                viewHolder.setPaddingWidth(mPaddingWidth);
            }
        } else {
            // Shifts by one to skip the leading spacer; adapter position 3 binds subclass item 2.
            onBind(holder, position - 1);
        }
    }

    protected abstract void onBind(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        int count = getItemsCount();
        // With 3 items the adapter exposes 5 positions: spacer, items 0 to 2, spacer.
        return count == 0 ? 0 : count + 2;
    }

    protected abstract int getItemsCount();

    @Override
    public int getItemViewType(int position) {
        // With 5 positions, 0 and 4 are spacers, and position 2 asks the subclass for the type of
        // item 1.
        return position == 0 || position + 1 == getItemCount() ? -1 : getViewType(position - 1);
    }

    protected int getViewType(int position) {
        // INVALID_TYPE is -1, so every real item gets view type 0 unless a subclass overrides
        // this.
        return RecyclerView.INVALID_TYPE + 1;
    }

    /**
     * Width of one real item in pixels; CarouselView uses it to size the spacers and to centre
     * items.
     */
    protected abstract float getItemWidth(Context context);

    /**
     * Задаёт ширину блока-отступа
     */
    public void setPaddingWidth(int paddingWidth) {
        mPaddingWidth = paddingWidth;
        // Only holders currently attached are updated here; detached ones receive the width in
        // onBindViewHolder or onViewAttachedToWindow.
        for (RecyclerView.ViewHolder viewHolder : mViewHolders) {
            if (viewHolder instanceof PaddingViewHolder) {
                PaddingViewHolder paddingViewHolder = (PaddingViewHolder) viewHolder;
                if (paddingViewHolder.getPaddingWidth() != mPaddingWidth) {
                    paddingViewHolder.setPaddingWidth(mPaddingWidth);
                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        mViewHolders.add(holder);
        if (holder instanceof PaddingViewHolder
                && ((PaddingViewHolder) holder).getPaddingWidth() != mPaddingWidth) {
            ((PaddingViewHolder) holder).setPaddingWidth(mPaddingWidth);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        mViewHolders.remove(holder);
    }
}
