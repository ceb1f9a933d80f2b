/*
 * Wraps an empty View used as a horizontal spacer whose layout width can change after creation;
 * create gives it the requested width and the full parent height.
 */
package com.calvotor.common_lib.view.carousel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PaddingViewHolder extends RecyclerView.ViewHolder {
    public static PaddingViewHolder create(View parent, int width) {
        Context context = parent.getContext();

        View item = new View(context);
        item.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        return new PaddingViewHolder(item);
    }

    public PaddingViewHolder(View view) {
        super(view);
    }

    public int getPaddingWidth() {
        // Returns the laid-out width, which stays 0 until a layout pass, so callers may set the
        // same width again.
        return itemView.getWidth();
    }

    public void setPaddingWidth(int value) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Relies on layout params already being present, as create sets them.
        layoutParams.width = value;

        itemView.setLayoutParams(layoutParams);
    }
}
