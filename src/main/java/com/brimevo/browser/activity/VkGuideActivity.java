/*
 * Shows a two-page guide over the browser: a pager above a bottom bar whose two button sets
 * crossfade as the pages change. showAlways makes the address bar visible and starts the guide for
 * a result, with no transition. onCreate arranges the screen by where the address bar sits, and
 * the adapter inflates matching page layouts. The next buttons toggle between pages 0 and 1, and
 * the close buttons finish the activity.
 */
package com.brimevo.browser.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.view.ViewPager;
import com.brimevo.browser.view.VkViewPager;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;
import com.calvotor.common_lib.utils.Utils;

public class VkGuideActivity extends AppActivity {

    public static final int RESULT_SHOW_VK = 2;

    public static void show(Activity activity) {
    }

    public static void showAlways(Activity activity) {
        BrimevoApplication.setAddressBarVisible(true);
        // Request code ActivityResult.VkGuideActivity is what the caller receives in
        // onActivityResult when this guide closes.
        activity.startActivityForResult(new Intent(activity, VkGuideActivity.class), ActivityResult.VkGuideActivity);
        // Passing 0 for both animations opens the guide with no transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Set once in onCreate; the next-button listener reads and sets its current item.
     */
    private VkViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vk_guide);
        mViewPager = findViewById(R.id.view_pager);

        // With the address bar at the bottom, the bar is pinned to the top of its FrameLayout
        // parent. The pager is raised above the other children so it is not covered.
        if (!SettingsActivity.isAddressBarAtTop(this)) {
            mViewPager.bringToFront();
            View bottomLayout = findViewById(R.id.bottom_layout);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
            layoutParams.gravity = Gravity.TOP;
            bottomLayout.setLayoutParams(layoutParams);
        }

        // initViewPager looks up the same pager again by id and gives it its two-page adapter.
        initViewPager();

        findViewById(R.id.next_button).setOnClickListener(mOnNextClick);
        findViewById(R.id.next_button2).setOnClickListener(mOnNextClick);
        findViewById(R.id.close_button).setOnClickListener(mOnCloseClick);
        findViewById(R.id.close_button2).setOnClickListener(mOnCloseClick);

        // Tracks which page covers more than half the screen and crossfades the button sets only
        // when that page changes.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Starts at 0 to match the first page, so callbacks while still on page 0 do nothing.
            int mPosition = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Rounds to the nearer page: at position 0, an offset of 0.6 counts as page 1,
                // while 0.4 stays page 0.
                if (positionOffset > 0.5) position++;
                // Returning here keeps the fade from restarting on every scroll frame.
                if (mPosition == position) return;

                mPosition = position;
                final View shownView;
                final View hiddenView;

                // Page 0 shows bottom_layout1; any other page shows bottom_layout2.
                if (position == 0) {
                    shownView = findViewById(R.id.bottom_layout1);
                    hiddenView = findViewById(R.id.bottom_layout2);
                } else {
                    shownView = findViewById(R.id.bottom_layout2);
                    hiddenView = findViewById(R.id.bottom_layout1);
                }

                shownView.setVisibility(View.VISIBLE);
                // Both are made visible first so the outgoing layout can be seen while its alpha
                // drops, even if it was GONE.
                hiddenView.setVisibility(View.VISIBLE);

                shownView.animate().alpha(1).start();
                // When the fade ends, the faded layout becomes GONE so it takes no space or
                // touches.
                hiddenView.animate().alpha(0).setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shownView.setVisibility(View.VISIBLE);
                        hiddenView.setVisibility(View.GONE);
                    }
                }).start();
            }
        });
    }

    private OnSingleClickListener mOnNextClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Toggles: page 0 goes to 1, and any other page goes back to 0.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() == 0 ? 1 : 0);
        }
    };

    private OnSingleClickListener mOnCloseClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            finish();
        }
    };

    private void initViewPager() {
        VkViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the inflated view itself, so identity is a plain view
                // comparison.
                return view.equals(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // getCount allows only positions 0 and 1, so one of the cases below always sets
                // resId.
                int resId = 0;
                switch (position) {
                    case 0:
                        // The _reverse layouts are used when the address bar is at the bottom,
                        // matching the arrangement made in onCreate.
                        resId = SettingsActivity.isAddressBarAtTop(VkGuideActivity.this) ? R.layout.fragment_vk_guide0 : R.layout.fragment_vk_guide0_reverse;
                        break;
                    case 1:
                        resId = SettingsActivity.isAddressBarAtTop(VkGuideActivity.this) ? R.layout.fragment_vk_guide1 : R.layout.fragment_vk_guide1_reverse;
                        break;
                }

                View view = LayoutInflater.from(VkGuideActivity.this).inflate(resId, container, false);

                // Caps the image at half the display height. On a 1920-pixel display, a 1200-pixel
                // drawable gets a layout height of 960, while an 800-pixel one keeps its size. If
                // the page has no image view or drawable, the exception is swallowed and the page
                // is left as inflated.
                try {
                    ImageView imageView = view.findViewById(R.id.image_view);
                    int drawableHeight = imageView.getDrawable().getIntrinsicHeight();
                    int height = Utils.getDisplayHeight(VkGuideActivity.this) / 2;
                    if (drawableHeight > height) {
                        imageView.getLayoutParams().height = height;
                    }
                } catch (Exception ignored) {
                }

                // A PagerAdapter adds the page to the container itself before returning it.
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
