/*
 * Builds a horizontal row of equal-width tab titles, one TextView per string resource, and keeps
 * track of the selected one. A tap selects its title with a fade and then calls the listener.
 * setIndex moves the selection without calling the listener. setIndex ignores indexes outside the
 * current titles, so it has no effect before setTitles runs.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles above a pager. Tapping a title selects it and tells the listener; the pager
 * moves the selection with setIndex. The selected title is bold and fully opaque, the others
 * faded.
 */
public class TabSwitcher extends LinearLayout {

    public interface OnChangeListener {
        void onChange(int index);
    }

    private static final float ALPHA_IDLE = 0.5f;

    private OnChangeListener mListener;
    private int mIndex = -1;

    public TabSwitcher(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the tabs with one title per string resource and selects the first.
     */
    public void setTitles(int... titleIds) {
        removeAllViews();
        // Resetting to -1 makes the closing setIndex(0) restyle the new titles; a kept old index 0
        // would return early and leave them unstyled.
        mIndex = -1;
        for (int i = 0; i < titleIds.length; i++) {
            final int index = i;
            TextView title = new TextView(getContext());
            title.setText(titleIds[i]);
            title.setGravity(Gravity.CENTER);
            title.setAllCaps(true);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated before the listener runs, so a pager that calls
                    // setIndex back with the same index changes nothing.
                    setIndex(index, true);
                    if (mListener != null) mListener.onChange(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly: three titles on a 300px row get 100px
            // each.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // With no titles this returns early and mIndex stays -1.
        setIndex(0, false);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    public void setIndex(int index, boolean isAnimated) {
        if (index == mIndex || index < 0 || index >= getChildCount()) return;
        mIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            boolean isSelected = i == index;
            title.setSelected(isSelected);
            title.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            float alpha = isSelected ? 1f : ALPHA_IDLE;
            if (isAnimated) {
                title.animate().alpha(alpha).setDuration(150).start();
            } else {
                title.setAlpha(alpha);
            }
        }
    }
}
