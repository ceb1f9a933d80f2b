/*
 * Builds the browser's main page view and controls its address bar and floating action button.
 * instantiateItem must run first: it inflates mRoot, creates the TabFragment with this object as
 * its delegate, and wires refresh, FAB clicks and size changes; almost every other method reads
 * views or fields it sets. The address bar hides by animating a negative top or bottom margin,
 * depending on whether it sits at the top or the bottom. doLayout rearranges RelativeLayout rules
 * whenever that position or the current tab's overlay mode changes.
 */
package com.brimevo.browser.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnykov.fab.FloatingActionButton;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.extra_tab.ExtraTab;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.view.BrimevoSwipeLayout;
import com.brimevo.browser.view.SizeRelativeLayout;
import com.brimevo.browser.view.TextFloatingActionButton;
import com.brimevo.browser.view.VkViewPager;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public class MainFragment implements TabFragment.TabFragmentDelegate {

    private View mActionBarLayout;
    private View mRoot;
    private View mPopupBlockLayout;
    private TopBar mTopBar;
    private TabFragment mTabFragment;
    /**
     * Created lazily and reused, so a new hide/show request can cancel one already running.
     */
    private ObjectAnimator mAddressBarAnimator;
    private final static int ADDRESS_BAR_ANIMATION_DURATION = 100;
    /**
     * Starts true to match the inflated layout; doLayout reads it together with
     * mIsAddressBarLayered.
     */
    private boolean mIsAddressBarAtTop = true;
    private boolean mIsAddressBarLayered = false;
    private BrimevoSwipeLayout mSwipeRefreshLayout;
    /**
     * Created on first use; Handler() binds to the calling thread's looper.
     */
    private Handler mSwipeHandler;

    private Runnable mSwipeStopRunnable = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Returns the root view after adding it to container. The FAB's hide-on-shrink rule and the
     * theme colours are set up here as well.
     */
    public Object instantiateItem(final Activity activity, ViewGroup container) {
        mRoot = LayoutInflater.from(activity).inflate(R.layout.fragment_main, container, false);
        // Called after inflation because doLayout needs mRoot. The top position needs no call,
        // since the flag already defaults to true.
        if (!SettingsActivity.isAddressBarAtTop(activity)) {
            setAddressBarAtTop(false);
        }

        container.addView(mRoot);

        mTopBar = new TopBar(activity, false);
        mActionBarLayout = mRoot.findViewById(R.id.action_bar_layout);

        mSwipeRefreshLayout = (BrimevoSwipeLayout) mRoot.findViewById(R.id.container);
        // Extra tabs cannot reload, so their spinner is cleared at once. Otherwise the page
        // reloads, and a delayed clear is posted even if an exception is caught, so the spinner
        // never stays on.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    stopSwipeHandler();
                    TabBrowser tabBrowser = mTabFragment.getCurrentTab();
                    if (tabBrowser.isExtra()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    } else {
                        tabBrowser.refresh();
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                stopSwipeHandler();
            }
        });

        mPopupBlockLayout = mRoot.findViewById(R.id.popup_block_layout);

        // Passing this makes MainFragment the TabFragment's delegate, which receives
        // onSwitchToTab.
        mTabFragment = TabFragment.getInstance(mSwipeRefreshLayout, mPopupBlockLayout, this);
        mTabFragment.restoreState(activity);

        // After restoring saved tabs, a homepage tab is opened if none were restored, so the pager
        // is never empty.
        if (BrimevoApplication.getTabManager().size() == 0) {
            BrimevoApplication.openUrl("brimevo://homepage");
        }

        final TextFloatingActionButton fab = (TextFloatingActionButton) mRoot.findViewById(R.id.fab);
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // In image mode, an image URL in the current tab goes to
                // AppUtils.shareToInstagram. Any other case, or any exception, falls through to
                // opening a new homepage tab with the current tab's incognito state.
                if (fab.isImageMode()) {
                    try {
                        final String url = getTabFragment().getCurrentTab().getUrl();
                        if (AppUtils.isUrlImage(url)) {
                            AppUtils.shareToInstagram(activity, url, "fab");
                            return;
                        }
                    } catch (Exception e) { }
                }
                BrimevoApplication.openUrlInNewTab("brimevo://homepage", BrimevoApplication.isCurrentTabIncognito());
                BrimevoApplication.analyticsUserEvent("create new tab", "FAB");
            }
        });

        final SizeRelativeLayout sizeLayout = (SizeRelativeLayout) mRoot.findViewById(R.id.size_layout);
        sizeLayout.setOnSizeListener(new SizeRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChange(int w, int h, int oldw, int oldh) {
                // Only shrinking acts: a height drop from 1800 to 1100 px hides the FAB, while
                // growing back does not show it.
                if (h < oldh) {
                    setFabVisible(false);
                }
            }
        });

        changeTheme();

        return mRoot;
    }

    public void init() {
        mTabFragment.resume();
    }

    public void deinit() {
        mTabFragment.allVideoPause();
    }

    public void onDestroy() {
        deinit();
        mTabFragment.onDestroy();
    }

    public TopBar getTopBar() {
        return mTopBar;
    }

    /**
     * Counts as showing while under half the bar is hidden. With a 120 px bar, margin -50 is
     * showing (50 < 60) and -70 is not.
     */
    public boolean isAddressBarShowing() {
        return Math.abs(getAddressBarAnimation()) < mActionBarLayout.getHeight() / 2;
    }

    public void setAddressBarVisible(final boolean visible) {
        setAddressBarVisible(visible, null);
    }

    /**
     * The target margin is 0 to show or -height to hide, forced to 0 when the hide setting is off.
     * The animation starts only if the target differs from the current margin. The FAB follows the
     * requested visibility either way.
     */
    public void setAddressBarVisible(final boolean visible, final String url) {
        // Cancelling first stops the old animation from fighting the new one.
        if (mAddressBarAnimator != null) {
            mAddressBarAnimator.cancel();
        }

        int newValue = 0;

        if (visible) {
            newValue = 0;
        } else {
            newValue = 0 - mActionBarLayout.getHeight();
        }

        if (!SettingsActivity.isHideAddressBar(mActionBarLayout.getContext())) {
            newValue = 0;
        }

        if (newValue != getAddressBarAnimation()) {
            if (mAddressBarAnimator == null) {
                // The property name "AddressBarAnimation" makes ObjectAnimator call
                // getAddressBarAnimation and setAddressBarAnimation by reflection. Given only the
                // end value, it reads the start from the getter.
                mAddressBarAnimator = ObjectAnimator.ofInt(this, "AddressBarAnimation", newValue);
                mAddressBarAnimator.setDuration(ADDRESS_BAR_ANIMATION_DURATION);
            } else {
                mAddressBarAnimator.setIntValues(newValue);
            }
            mAddressBarAnimator.start();
        }
        setFabVisible(visible, url);
    }

    /**
     * Moves the bar with translationY instead of margins: upward when it is at the top, downward
     * when at the bottom. The shadow moves by the same amount so it stays attached.
     */
    public void setAddressBarLayeredVisible(final boolean visible) {
        if (mActionBarLayout != null) {
            int height = SettingsActivity.isAddressBarAtTop(mRoot.getContext()) ?
                -mActionBarLayout.getHeight() : mActionBarLayout.getHeight();
            int value = visible ? 0 : height;
            mActionBarLayout.animate().translationY(value).start();
            ImageView shadowImageView  = (ImageView) mRoot.findViewById(R.id.shadow_image_view);
            if (shadowImageView != null) {
                shadowImageView.animate().translationY(value).start();
            }
        }
    }

    /**
     * Reads whichever margin holds the hide offset for the current position; this is the
     * animator's getter.
     */
    public int getAddressBarAnimation() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mActionBarLayout.getLayoutParams();
        return SettingsActivity.isAddressBarAtTop(mRoot.getContext()) ? params.topMargin : params.bottomMargin;
    }

    /**
     * Clamps to [-height, 0]; with a 120 px bar, 30 becomes 0, -200 becomes -120 and -40 stays.
     * Only the active margin is written and the other is zeroed, so switching positions leaves no
     * stale offset. Returns true only when a new layout was requested.
     */
    public boolean setAddressBarAnimation(int value) {
        if (value > 0) {
            value = 0;
        } else if (value < 0 - mActionBarLayout.getHeight()) {
            value = 0 - mActionBarLayout.getHeight();
        }

        // With hiding disabled, every value collapses to 0 and the bar stays fully visible.
        if (!SettingsActivity.isHideAddressBar(mActionBarLayout.getContext())) {
            value = 0;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mActionBarLayout.getLayoutParams();
        if (SettingsActivity.isAddressBarAtTop(mRoot.getContext())) {
            if (params.topMargin != value) {
                params.topMargin = value;
                params.bottomMargin = 0;
                mActionBarLayout.setLayoutParams(params);
                return true;
            }
        } else {
            if (params.bottomMargin != value) {
                params.bottomMargin = value;
                params.topMargin = 0;
                mActionBarLayout.setLayoutParams(params);
                return true;
            }
        }
        return false;
    }

    public void setFabVisible(boolean visible) {
        setFabVisible(visible, null);
    }

    /**
     * Settings win first: with the FAB disabled it is always hidden. A null url falls back to the
     * current tab's URL. The homepage and AppUtils.isNonFabUrl URLs hide it. An empty URL leaves
     * the requested visibility as is.
     */
    public void setFabVisible(boolean visible, String url) {
        if (visible && !SettingsActivity.isFabEnabled(mRoot.getContext())) {
            visible = false;
        } else {
            if (visible) {
                if (url == null && mTabFragment != null) {
                    TabBrowser tabBrowser = mTabFragment.getCurrentTab();
                    if (tabBrowser != null) {
                        url = tabBrowser.getUrl();
                    }
                }
                if (!Utils.isStringEmpty(url)) {
                    if (Utils.isStringsEquals(url, "brimevo://homepage")) {
                        visible = false;
                    } else {
                        if (AppUtils.isNonFabUrl(url)) {
                            visible = false;
                        }
                    }
                }
            }
        }
        // Image mode requires both the app check and an image URL; otherwise the FAB shows its
        // normal face.
        final FloatingActionButton fab = (FloatingActionButton) mRoot.findViewById(R.id.fab);
        if (visible) {
            ((TextFloatingActionButton) fab).setIsImageMode(AppUtils.isInstagramAppInstalled(fab.getContext()) && AppUtils.isUrlImage(url));
            fab.show();
        } else {
            fab.hide();
        }
    }

    /**
     * Incognito tabs get fixed colours. Other tabs take the scheme colour, with pressed and ripple
     * both using the scheme's status-bar colour. The TopBar theme is updated only when the view's
     * context is an Activity.
     */
    public void changeTheme() {
        final Context context = Utils.getContext(mRoot);
        final TextFloatingActionButton fabView = (TextFloatingActionButton) mRoot.findViewById(R.id.fab);
        if (BrimevoApplication.isCurrentTabIncognito()) {
            fabView.setColorNormal(0xFF29353C);
            fabView.setColorPressed(0xFF1B2327);
            fabView.setColorRipple(0xFF1B2327);
            fabView.changeTheme(true);
        } else {
            fabView.setColorNormal(SchemeSelectDialog.getSchemeColor(context));
            fabView.setColorPressed(SchemeSelectDialog.getSchemeStatusBarColor(context));
            fabView.setColorRipple(SchemeSelectDialog.getSchemeStatusBarColor(context));
            fabView.changeTheme(SchemeSelectDialog.isSchemeDark(context));
        }

        if (context instanceof Activity) {
            TopBar.changeTheme((Activity) context);
        }
    }

    public TabFragment getTabFragment() {
        return mTabFragment;
    }

    /**
     * Despite clearing nothing itself, it posts mSwipeStopRunnable to end the refresh spinner 2000
     * ms later.
     */
    private void stopSwipeHandler() {
        if (mSwipeHandler == null) {
            mSwipeHandler = new Handler();
        }
        mSwipeHandler.postDelayed(mSwipeStopRunnable, 2000);
    }

    /**
     * dx is not read. Once mRoot has a width, the touch x as an integer percent of that width
     * decides. Before layout, only a non-swipe URL in the current tab returns TRUE; everything
     * else returns NONE.
     */
    public VkViewPager.ScrollResult canScroll(final int dx, final int x) {
        if (mRoot != null && mRoot.getWidth() > 0) {
            // With width 1080: x 80 gives 8000/1080 = 7, which is not over 7, so FALSE; x 90 gives
            // 8, so TRUE.
            if (x * 100 / mRoot.getWidth() > 7) { //7%
                return VkViewPager.ScrollResult.TRUE;
            } else {
                return VkViewPager.ScrollResult.FALSE;
            }
        } else {
            final TabFragment tabFragment = mTabFragment;
            if (tabFragment != null) {
                TabBrowser currentTab = tabFragment.getCurrentTab();
                if (currentTab != null && AppUtils.isNonSwipeUrl(currentTab.getUrl())) {
                    return VkViewPager.ScrollResult.TRUE;
                }
            }
        }
        return VkViewPager.ScrollResult.NONE;
    }

    /**
     * Besides relaying out this view, it pushes the new position to the extra tab of every open
     * tab. Errors are logged so a bad tab does not stop the call.
     */
    public void setAddressBarAtTop(boolean atTop) {
        mIsAddressBarAtTop = atTop;
        doLayout();

        try {
            TabManager tabManager = BrimevoApplication.getTabManager();
            if (tabManager != null) {
                for (int i = 0; i < tabManager.getTabsCount(); i++) {
                    final TabBrowser tab = tabManager.getTab(i);
                    final ExtraTab extraTab = tab.getExtra();
                    if (extraTab != null) {
                        extraTab.setAddressBarAtTop(atTop);
                    }
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Shows the open-tab count on the FAB.
     */
    public void setTabsCount(int count) {
        final TextFloatingActionButton fab = (TextFloatingActionButton) mRoot.findViewById(R.id.fab);
        fab.setCount(count);
    }

    /**
     * Delegate callback from TabFragment: each tab carries its own overlay mode, so layout is
     * redone on every switch.
     */
    @Override
    public void onSwitchToTab(final TabBrowser tab) {
        setTopBarLayeredChanged(tab.isTopBarOverlayed());
    }

    public void setTopBarLayeredChanged(boolean layered) {
        mIsAddressBarLayered = layered;
        doLayout();
    }

    /**
     * Layout params persist between calls, so each rule set here comes with a clear of its
     * opposite.
     */
    private void doLayout() {
        View topBar = mRoot.findViewById(R.id.action_bar_layout);
        RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        topBarParams.addRule(mIsAddressBarAtTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        // addRule(verb, 0) removes that rule; without it the bar would keep both top and bottom
        // anchors after a switch.
        topBarParams.addRule(mIsAddressBarAtTop ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP, 0);
        topBar.setLayoutParams(topBarParams);

        View layout = mRoot.findViewById(R.id.container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();

        // Layered: the content fills the whole area and the bar is drawn on top of it. Otherwise
        // the content sits below a top bar or above a bottom bar.
        if (mIsAddressBarLayered) {
            params.addRule(RelativeLayout.ABOVE, 0);
            params.addRule(RelativeLayout.BELOW, 0);
            topBar.bringToFront();
        } else {
            params.addRule(mIsAddressBarAtTop ? RelativeLayout.BELOW : RelativeLayout.ABOVE, R.id.action_bar_layout);
            params.addRule(mIsAddressBarAtTop ? RelativeLayout.ABOVE : RelativeLayout.BELOW, 0);
        }
        layout.setLayoutParams(params);

        // The shadow sits next to the bar on the content side, with a separate drawable for each
        // position.
        final ImageView shadowImageView  = (ImageView) mRoot.findViewById(R.id.shadow_image_view);
        params = (RelativeLayout.LayoutParams) shadowImageView.getLayoutParams();
        params.addRule(mIsAddressBarAtTop ? RelativeLayout.BELOW : RelativeLayout.ABOVE, R.id.action_bar_layout);
        params.addRule(!mIsAddressBarAtTop ? RelativeLayout.BELOW : RelativeLayout.ABOVE, 0);
        shadowImageView.setLayoutParams(params);
        shadowImageView.setImageResource(mIsAddressBarAtTop ? R.drawable.button_bottom_shadow : R.drawable.button_bottom_shadow2);


        final FloatingActionButton fab = (FloatingActionButton) mRoot.findViewById(R.id.fab);
        boolean visible = fab.isVisible();
        params = (RelativeLayout.LayoutParams) fab.getLayoutParams();
        // The FAB sits 16 dp from the bottom, or 72 dp when the address bar occupies the bottom
        // edge.
        params.bottomMargin = Utils.DPtoPixels(fab.getContext(), mIsAddressBarAtTop ? 16 : 72);
        fab.setLayoutParams(params);
        // A hidden FAB is shown and hidden again without animation, so it ends hidden as it was
        // before the relayout.
        if (!visible) {
            fab.show(false);
            fab.hide(false);
        }
    }

}
