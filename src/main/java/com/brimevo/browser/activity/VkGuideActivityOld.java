/*
 * Shows a two-page swipe guide that opens on page 1 and closes when the user reaches page 0.
 * Reaching page 0 returns RESULT_SHOW_VK. The close button on page 1 instead finishes without
 * setting a result. showAlways starts it for a result, with no transition. For each touch, the
 * pager asks the activity's canScroll. The answer depends only on how far across the root view the
 * touch lies.
 */
package com.brimevo.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.brimevo.browser.R;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.view.ViewPager;
import com.brimevo.browser.view.VkViewPager;
import com.calvotor.common_lib.listener.OnSingleClickListener;

public class VkGuideActivityOld extends AppActivity {

    public static final int RESULT_SHOW_VK = 2;

    public static void show(Activity activity) {
    }

    public static void showAlways(Activity activity) {
        activity.startActivityForResult(new Intent(activity, VkGuideActivityOld.class), ActivityResult.VkGuideActivity);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Stays null until onCreate runs.
     */
    private View mRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vk_guide);

        // canScroll reads its width to turn the touch x into a percentage.
        mRoot = findViewById(R.id.root_layout);

        initViewPager();
    }

    private void initViewPager() {
        VkViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // getCount allows only positions 0 and 1, so view is always set before it is
                // added.
                View view = null;
                LayoutInflater inflater = LayoutInflater.from(VkGuideActivityOld.this);
                switch (position) {
                    case 0:
                        view = inflater.inflate(R.layout.fragment_vk_guide0_old, container, false);
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.fragment_vk_guide1_old, container, false);

                        // Only the second page has a close button. Finishing here sets no result,
                        // so the caller receives Android's default RESULT_CANCELED.
                        view.findViewById(R.id.close_button).setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                finish();
                            }
                        });
                        break;
                }

                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Page 0 acts as the exit: moving to it ends the guide with RESULT_SHOW_VK.
                if (position == 0) {
                    setResult(RESULT_SHOW_VK);
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Delegated to the activity because the decision needs the root view's width.
        viewPager.setOnCanScrollListener(new VkViewPager.OnCanScrollListener() {
            @Override
            public VkViewPager.ScrollResult canScroll(int dx, int x) {
                return VkGuideActivityOld.this.canScroll(dx, x);
            }
        });
        // Opening on page 1 leaves page 0 to the left, so it can only be reached by swiping back.
        // Selecting page 1 does not close the guide.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit has no animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Returns NONE until the root has a width, which also avoids dividing by zero. Otherwise x, the
     * touch position, is a truncated percentage of the width. At width 1080, an x of 86 gives 7%
     * and returns FALSE, while 87 gives 8% and returns TRUE. dx is not used.
     */
    public VkViewPager.ScrollResult canScroll(int dx, int x) {
        if (mRoot == null || mRoot.getWidth() <= 0) return VkViewPager.ScrollResult.NONE;

        if (x * 100 / mRoot.getWidth() <= 7) return VkViewPager.ScrollResult.FALSE;
        else return VkViewPager.ScrollResult.TRUE;
    }
}
