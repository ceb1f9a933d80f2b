/*
 * Shows page dots in a horizontal row centered at the top of a FrameLayout. setPageCount adds or
 * removes dots to match a count, and setActivePage gives one dot the active image.
 */
package com.brimevo.browser.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class PagerProgress {
    private Context mContext;
    private LinearLayout mLinearLayout;
    private ArrayList<ImageView> mImages;

    public PagerProgress(FrameLayout parent) {
        mContext = parent.getContext();
        mLinearLayout = new LinearLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mLinearLayout.setLayoutParams(layoutParams);
        // Gravity is set on the same params object after setLayoutParams and still takes effect at
        // layout.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(mLinearLayout);
        mImages = new ArrayList<ImageView>();
    }

    public void setPageCount(int count) {
        while (mImages.size() < count) {
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            iv.setImageResource(R.drawable.pager_inactive_dot);
            // Each dot gets 4 dp of padding on the sides and 8 dp above and below.
            iv.setPadding(Utils.DPtoPixels(mContext, 4), Utils.DPtoPixels(mContext, 8), Utils.DPtoPixels(mContext, 4),
                    Utils.DPtoPixels(mContext, 8));
            mLinearLayout.addView(iv);
            mImages.add(iv);
        }
        // Dots are removed from the end, so earlier dots keep their indexes; a count of zero or
        // less empties the row.
        while (mImages.size() > count) {
            ImageView v = mImages.get(mImages.size() - 1);
            mLinearLayout.removeView(v);
            mImages.remove(v);
        }
    }

    /**
     * New dots start inactive, so call this after setPageCount; an index outside the range leaves
     * every dot inactive.
     */
    public void setActivePage(int index) {
        for (int i = 0; i < mImages.size(); i++) {
            if (i == index) {
                mImages.get(i).setImageResource(R.drawable.pager_active_dot);
            } else {
                mImages.get(i).setImageResource(R.drawable.pager_inactive_dot);
            }
        }
    }

    public View getView() {
        return mLinearLayout;
    }
}
