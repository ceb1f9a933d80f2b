/*
 * First onboarding page. It wires a next button that advances the hosting StartActivity and maps
 * the vertical drags reported by its root SwipeLayout onto the search bar. During a drag the bar's
 * float-scroll value and vertical translation follow the finger. When the touch ends, the bar
 * snaps to -1, 0 or 1 with its translation reset.
 */
package com.brimevo.browser.start_activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brimevo.browser.R;
import com.brimevo.browser.activity.StartActivity;
import com.calvotor.common_lib.frame.Frame;
import com.calvotor.common_lib.listener.OnSingleClickListener;

public class StartActivityFrame1 extends Frame {
    private SearchBar mSearchBar;

    @Override
    public void instantiate(@NonNull ViewGroup root, @Nullable Bundle savedInstanceState) {
        super.instantiate(root, savedInstanceState);

        // The root must be a SwipeLayout holding a SearchBar with this id, or the casts here and
        // below throw.
        mSearchBar = (SearchBar) mRoot.findViewById(R.id.search_bar);
        // Start at the neutral position 0, the same state the result-0 snap returns to.
        mSearchBar.setFloatScrollAnimationValue(0f);
        mRoot.findViewById(R.id.next_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Context c = getContext();
                // Advances only when the host is a StartActivity; in any other context the click
                // does nothing.
                if (c != null && c instanceof StartActivity)
                    ((StartActivity) c).nextFrame();
            }
        });
        ((SwipeLayout) mRoot).setDelegate(new SwipeLayout.Delegate() {
            @Override
            public void onMove(float value, int offset) {
                mSearchBar.setFloatScrollAnimationValue(value);
                mSearchBar.setTranslationY(offset);
            }

            @Override
            public void onTouchEnd(int result) {
                // The result is -1, 0 or 1, chosen by SwipeLayout from fling speed or drag
                // distance. Any other value leaves the bar where the last move put it.
                switch (result) {
                    case -1:
                        mSearchBar.setFloatScrollAnimationValue(-1f);
                        mSearchBar.setTranslationY(0);
                        break;
                    case 0:
                        mSearchBar.setFloatScrollAnimationValue(0f);
                        mSearchBar.setTranslationY(0);
                        break;
                    case 1:
                        mSearchBar.setFloatScrollAnimationValue(1f);
                        mSearchBar.setTranslationY(0);
                        break;
                }
            }

            @Override
            public void onTouchBegin() {
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.frame_start_activity1;
    }
}
