/*
 * Second onboarding page, where the user picks one of nine color schemes. On first show it chains
 * three intro animations (welcome text, then the title growing and settling while the swatches pop
 * in, then the next button) and afterwards starts a repeating pulse on the swatches. Picking a
 * swatch stores the scheme, moves the selection ring, cross-fades a freshly colored search bar
 * over the old one, and recolors the status bar and root overlay; the first pick also swaps the
 * title and button texts. mStep records progress (0 intro pending, 1 intro done, 2 color chosen)
 * and is saved, so recreation restores the end state without replaying animations.
 */
package com.brimevo.browser.start_activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.activity.StartActivity;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.preferences.SettingsActivity;
import com.calvotor.common_lib.frame.Frame;
import com.calvotor.common_lib.listener.EndAnimationListener;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.runnable.DeferredRunnable;

public class StartActivityFrame2 extends Frame {

    /**
     * Swatch containers in item0..item8 order; an array index doubles as the scheme index.
     */
    private View[] mColorViews;
    private SearchBar mSearchBar;
    /**
     * Set by the first pick, or on restore at step 2. It makes selectColorAnimation run once,
     * stops the pulse loop and suppresses the skip event.
     */
    private boolean mIsColorSelected = false;
    private int mStep = 0;
    private Interpolator mAccelerateInterpolator = new AccelerateInterpolator();

    @Override
    public void instantiate(@NonNull ViewGroup root, @Nullable Bundle savedInstanceState) {
        super.instantiate(root, savedInstanceState);

        int[] ids = {R.id.item0, R.id.item1, R.id.item2,
                R.id.item3, R.id.item4, R.id.item5,
                R.id.item6, R.id.item7, R.id.item8};
        // Nine items. Index i also indexes SchemeSelectDialog.mThemeIsDark, mThemeColors and
        // mThemeStatusBarColors, so those need at least nine entries.
        mColorViews = new View[9];
        for (int i = 0; i < ids.length; ++i) {
            int id = ids[i];
            View v = mRoot.findViewById(id);
            mColorViews[i] = v;
            View selL = v.findViewById(R.id.selection_view);
            selL.setBackgroundResource(SchemeSelectDialog.mThemeIsDark[i] ? R.drawable.color_selection : R.drawable.color_selection_dark);
            ((ColorView) v.findViewById(R.id.color_view)).setColor(SchemeSelectDialog.mThemeColors[i]);
        }
        for (int i = 0; i < mColorViews.length; ++i) {
            View v = mColorViews[i];
            // The tag carries the index to the click handler, which reads it back from the clicked
            // view.
            v.setTag(i);
            v.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int i = (int) v.getTag();
                    // selectColor runs on every tap, while selectColorAnimation returns early
                    // after the first, so the texts change only once.
                    selectColor(i);
                    selectColorAnimation();
                    BrimevoApplication.analyticsUserEvent("start_activity_color_select", "index: " + i);
                }
            });
        }
        mRoot.findViewById(R.id.next_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The skip event is logged only when no swatch was picked on this page instance
                // and none was restored at step 2.
                if (!mIsColorSelected)
                    BrimevoApplication.analyticsUserEvent("start_activity_color_skip", "");
                Context c = getContext();
                if (c != null && c instanceof StartActivity)
                    ((StartActivity) c).nextFrame();
            }
        });

        // Without a bundle, mStep keeps its initial 0 and the intro plays.
        if (savedInstanceState != null)
            mStep = savedInstanceState.getInt("StartActivityFrame2_step");
        if (mStep == 0) {
            animation0(new EndAnimationListener() {
                @Override
                public void onAnimationEnd(View view) {
                    animation1(new EndAnimationListener() {
                        @Override
                        public void onAnimationEnd(View view) {
                            animation2(new EndAnimationListener() {
                                @Override
                                public void onAnimationEnd(View view) {
                                    startPulse();
                                    // The step becomes 1 only after the last intro animation ends,
                                    // so a recreation mid-intro replays the intro from the start.
                                    mStep = 1;
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Recreated after the intro: every animated view jumps to its final state, and the
            // welcome text stays hidden once a color has been chosen.
            mRoot.findViewById(R.id.welcome_layout).setAlpha(mStep == 2 ? 0f : 1f);
            View v = mRoot.findViewById(R.id.select_color_layout);
            v.setScaleX(1f);
            v.setScaleY(1f);
            v.setAlpha(1f);
            if (mStep == 2)
                ((TextView) v).setText(R.string.start_activity_next_title);
            for (View view : mColorViews) {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
            }
            v = mRoot.findViewById(R.id.next_button);
            v.setScaleX(1f);
            v.setScaleY(1f);
            v.setAlpha(1f);
            if (mStep == 2)
                ((Button) v).setText(R.string.start_activity_next);
            // Step 1 resumes pulsing. Step 2 marks the pick as done and reapplies the stored
            // scheme, which also recolors the bar, status bar and overlay.
            if (mStep == 1) {
                startPulse();
            } else {
                mIsColorSelected = true;
                selectColor(SettingsActivity.getScheme(getContext()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in instantiate.
        outState.putInt("StartActivityFrame2_step", mStep);
    }

    protected int getLayout() {
        return R.layout.frame_start_activity2;
    }

    /**
     * Applies the color only when the frame's context is an Activity; otherwise nothing changes.
     */
    private void setStatusBarColor(int sbColor) {
        Context c = getContext();
        if (c != null && c instanceof Activity) {
            ((Activity) c).getWindow().setStatusBarColor(sbColor);
        }
    }

    /**
     * index must be 0..8 to address the scheme arrays. A new SearchBar is added invisible on top
     * of the old one and faded in. Only when that fade ends is the previous bar removed and the
     * field repointed.
     */
    private void selectColor(int index) {
        SettingsActivity.setScheme(getContext(), index);
        for (int i = 0; i < mColorViews.length; ++i) {
            View v = mColorViews[i];
            View selL = v.findViewById(R.id.selection_view);
            switchSelection(selL, i == index);
        }
        ViewGroup vg = (ViewGroup) mRoot.findViewById(R.id.search_bar_layout);
        final SearchBar sb = new SearchBar(getContext());
        sb.setFloatScrollAnimationValue(1f);
        sb.setAlpha(0f);
        sb.setColor(SchemeSelectDialog.mThemeColors[index], SchemeSelectDialog.mThemeIsDark[index]);
        vg.addView(sb);
        setStatusBarColor(SchemeSelectDialog.mThemeStatusBarColors[index]);
        ((ColorOverlay) mRoot).setColor(SchemeSelectDialog.mThemeColors[index]);
        ViewCompat.animate(sb).alpha(1f).setListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(View view) {
                // The previous bar is removed only after the new one is fully opaque, so the swap
                // never shows an empty slot.
                vg.removeView(mSearchBar);
                mSearchBar = sb;
            }
        }).start();
    }

    /**
     * Shows the ring at full scale or collapses it to zero. A swatch without a selection view is
     * skipped.
     */
    private void switchSelection(View selL, boolean b) {
        if (selL == null)
            return;
        if (b) {
            selL.setScaleX(1f);
            selL.setScaleY(1f);
        } else {
            selL.setScaleX(0f);
            selL.setScaleY(0f);
        }
    }

    /**
     * Shows the welcome text at once, then a DeferredRunnable of 1000 calls the listener with a
     * null view, so callers must not rely on that argument.
     */
    private void animation0(final EndAnimationListener listener) {
        View v = mRoot.findViewById(R.id.welcome_layout);
        v.setAlpha(1f);

        new DeferredRunnable(1000) {
            @Override
            public void run() {
                listener.onAnimationEnd(null);
            }
        };
    }

    private void animation1(final EndAnimationListener listener) {
        View v = mRoot.findViewById(R.id.select_color_layout);
        int nowY = (int) v.getY();
        // Centers the title vertically in the root. For example, a root 1000 tall, a title 100
        // tall and y 200 give aim 450 and a translation of 250.
        int aimY = (mRoot.getHeight() - v.getHeight()) / 2;
        int moveY = aimY - nowY;
        v.setTranslationY(moveY);
        v.setScaleX(0f);
        v.setScaleY(0f);
        // Phase one: after a start delay of 100, the title fades in and grows from 0 to double
        // size at the centered position.
        ViewCompat.animate(v).alpha(1f).scaleX(2f).scaleY(2f).setDuration(500).setListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(final View view) {
                // Phase two begins 1100 after phase one ends: the title shrinks back and slides to
                // its layout position. The passed listener fires when this ends, which can be
                // before the last swatch finishes.
                ViewCompat.animate(view).setDuration(500).setListener(listener).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(1f).scaleY(1f).translationY(0).setStartDelay(1100).start();
                // Delays grow by 100 per step along rows and columns of three. For example, item 4
                // (second row, second column) waits 200 plus the 1000 base.
                int[] d = {0, 100, 200, 100, 200, 300, 200, 300, 400};
                for (int j = 0; j < mColorViews.length; ++j) {
                    View colorView = mColorViews[j];
                    ViewCompat.animate(colorView).setDuration(500).scaleX(1f).scaleY(1f).setStartDelay(d[j] + 1000).start();
                }
            }
        }).setStartDelay(100).start();
    }

    /**
     * Pops the next button in after a 700 delay and hands its end to the listener, which completes
     * the intro chain.
     */
    private void animation2(final EndAnimationListener listener) {
        View v = mRoot.findViewById(R.id.next_button);
        v.setScaleX(0f);
        v.setScaleY(0f);
        ViewCompat.animate(v).setDuration(500).setListener(listener).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(700).start();
    }

    private void selectColorAnimation() {
        // Runs once per page instance; later picks only change the color.
        if (mIsColorSelected)
            return;
        mIsColorSelected = true;
        // Step 2 is recorded before the fades start, so a save mid-transition restores the final
        // texts.
        mStep = 2;
        View v = mRoot.findViewById(R.id.welcome_layout);
        ViewCompat.animate(v).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(null).alpha(0f).setStartDelay(0).start();
        final TextView textView = (TextView) mRoot.findViewById(R.id.select_color_layout);
        // Fades the title out, swaps its text while it is invisible, then fades it back in, so the
        // wording never changes in view.
        ViewCompat.animate(textView).alpha(0f).setInterpolator(new AccelerateInterpolator()).setListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(View view) {
                textView.setText(R.string.start_activity_next_title);
                ViewCompat.animate(view).alpha(1f).setListener(null).setInterpolator(new DecelerateInterpolator()).start();
            }
        }).setStartDelay(0).start();
        final Button button = (Button) mRoot.findViewById(R.id.next_button);
        ViewCompat.animate(button).alpha(0f).setInterpolator(new AccelerateInterpolator()).setListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(View view) {
                button.setText(R.string.start_activity_next);
                ViewCompat.animate(button).alpha(1f).setListener(null).setInterpolator(new DecelerateInterpolator()).start();
            }
        }).setStartDelay(0).start();
    }

    /**
     * Shared by every pulse animation. Instance field initializers run at construction wherever
     * they are declared, so this is set before startPulse can run.
     */
    private Interpolator mDecelerateInterpolator = new DecelerateInterpolator();

    private void startPulse() {
        // Ends the loop once a color is picked, because each rescheduled call checks this first.
        if (mIsColorSelected)
            return;
        // The same row-and-column stagger as the intro, at 200 per step.
        int[] d = {0, 200, 400, 200, 400, 600, 400, 600, 800};
        for (int j = 0; j < mColorViews.length; ++j) {
            View v = mColorViews[j];
            View pulseView = v.findViewById(R.id.pulse_view);
            pulseView.setAlpha(1f);
            pulseView.setScaleX(.7f);
            pulseView.setScaleY(.7f);
            // Each ring grows from 0.7 to full size in 500, then shrinks back in 300, with its
            // alpha held at 1.
            ViewCompat.animate(pulseView).setDuration(500).setInterpolator(mDecelerateInterpolator).scaleX(1f).scaleY(1f).setListener(new EndAnimationListener() {
                @Override
                public void onAnimationEnd(final View view) {
                    ViewCompat.animate(view).setDuration(300).setInterpolator(mAccelerateInterpolator).scaleX(.7f).scaleY(.7f).setListener(null).setStartDelay(0).start();
                }
            }).setStartDelay(d[j]).start();
        }
        // Reschedules itself through a deferred run of 3000 while the root is still attached.
        new DeferredRunnable(3000) {
            @Override
            public void run() {
                if (ViewCompat.isAttachedToWindow(mRoot))
                    startPulse();
            }
        };
    }
}
