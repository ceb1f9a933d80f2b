/*
 * Fills a given LinearLayout with one of three blocks (collapsed header, logged-in content or
 * sign-in prompt) and sizes the layout to fit. The expanded state is stored in "vk_settings"
 * preferences under "isExpand", defaulting to expanded, so every VkBlock shares it and it persists
 * across runs. The constructor registers mOnAuthorizeListener with VkHelper so login and logout
 * rebuild the content; destroy is the only step that removes that registration.
 */
package com.brimevo.browser.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public class VkBlock {
    public static final int VK_ITEMS_COUNT = 4;

    Context mContext;

    LinearLayout mRoot;

    public VkBlock(LinearLayout root) {
        mContext = root.getContext();

        this.mRoot = root;

        VkHelper.addVkAuthListener(mOnAuthorizeListener);
        buildContent();
    }

    public void destroy() {
        VkHelper.removeVkAuthListener(mOnAuthorizeListener);
    }

    /**
     * All child views are removed and a new layout is inflated on each call, so the header and
     * logo click listeners below are bound again to the fresh views.
     */
    private void buildContent() {
        int height;
        boolean isExpand = getIsExpand();

        mRoot.removeAllViews();

        if (isExpand) {
            if (VkHelper.isLoggedIn()) {
                // Expanded height is the header plus VK_ITEMS_COUNT item heights; collapsed height
                // is the header plus 4 dp.
                height = (int) (mContext.getResources().getDimension(R.dimen.vk_header_height) + mContext.getResources().getDimension(R.dimen.vk_item_height) * VK_ITEMS_COUNT);
                LayoutInflater.from(mContext).inflate(R.layout.vk_auth, mRoot, true);
            } else {
                height = (int) (mContext.getResources().getDimension(R.dimen.vk_header_height) + mContext.getResources().getDimension(R.dimen.vk_item_height) * VK_ITEMS_COUNT);
                LayoutInflater.from(mContext).inflate(R.layout.vk_non_auth, mRoot, true);
                mRoot.findViewById(R.id.account_enter_button).setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Hands this block's context to VkHelper.init; any resulting login notice
                        // reaches the block through mOnAuthorizeListener.
                        VkHelper.init(mContext, null);
                    }
                });
            }
        } else {
            // The 4 dp margin is converted to pixels for the device before being added to the
            // header height.
            height = (int) (mContext.getResources().getDimension(R.dimen.vk_header_height) + Utils.DPtoPixels(mContext, 4));
            LayoutInflater.from(mContext).inflate(R.layout.vk_collapsed, mRoot, true);
        }

        // Requires the root to already carry layout params, as it does once added to a parent; the
        // params are reapplied only when the height actually changes.
        ViewGroup.LayoutParams rootLayoutParams = mRoot.getLayoutParams();
        if (rootLayoutParams.height != height) {
            rootLayoutParams.height = height;

            mRoot.setLayoutParams(rootLayoutParams);
        }


        // Each of the three layouts must contain vk_header and vk_logo. A header click flips the
        // stored flag first, so buildContent reads the new value.
        mRoot.findViewById(R.id.vk_header).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setIsExpand(!getIsExpand());
                buildContent();
            }
        });

        mRoot.findViewById(R.id.vk_logo).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                BrimevoApplication.openUrl("http://vk.com");
            }
        });
    }

    /**
     * As a field initializer, this runs before the constructor body, so the listener exists when
     * addVkAuthListener receives it. User info is ignored.
     */
    VkHelper.OnVkAuthListener mOnAuthorizeListener = new VkHelper.OnVkAuthListener() {
        @Override
        public void onLogin() {
            buildContent();
        }

        @Override
        public void onLogout() {
            buildContent();
        }

        @Override
        public void onGetUserInfo(String name, String photoUrl) {

        }
    };


    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("vk_settings", Context.MODE_PRIVATE);
    }

    private boolean getIsExpand() {
        return getSharedPreferences().getBoolean("isExpand", true);
    }

    private void setIsExpand(boolean isExpand) {
        // apply writes asynchronously, but the in-memory preferences change at once, so the
        // buildContent call right after reads the new value.
        getSharedPreferences().edit().putBoolean("isExpand", isExpand).apply();

    }
}
