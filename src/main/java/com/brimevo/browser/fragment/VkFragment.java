/*
 * Hosts a pager page with an embedded browser that shows either the vk.com or the ok.ru site,
 * depending on which panel the settings enable. The pager calls instantiateItem to inflate the
 * view, and init then builds the browser once through load. If init arrives before the view
 * exists, the load is deferred until instantiateItem runs. The WebView state is saved to a file in
 * the app data directory by deinit, restored by loadWebView, and discarded by changeState, which
 * also makes the next init rebuild the browser. A pending push intent opens a message or friends
 * page, and while the push client is unregistered a repeating timer may offer a registration
 * dialog.
 */
package com.brimevo.browser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.component.GcmHelper;
import com.brimevo.browser.dialog.VkAuthDialog;
import com.brimevo.browser.gcm.VkNotificationIntentService;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.AnalyticsEventUtils;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.NewWindowAnimation;
import com.brimevo.browser.view.BrimevoSwipeLayout;
import com.brimevo.browser.view.BrimevoWebView;
import com.brimevo.browser.view.VkViewPager;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VkFragment {

    /**
     * Set by the first init and cleared by changeState; it decides whether init builds the browser
     * or only handles a pending push intent.
     */
    private boolean mIsLoad = false;
    /**
     * Records a load requested while mRoot was still null, so instantiateItem can run it once the
     * view exists.
     */
    private boolean mIsNeedToLoad = false;
    private View mRoot;
    private ImageView mVkImageView;
    private TabBrowser mTabBrowser;
    private BrimevoSwipeLayout mBrimevoSwipeLayout;
    private Handler mSwipeHandler;
    /**
     * Hides the pull-to-refresh spinner; stopSwipeHandler posts it 2000 ms after each refresh, so
     * the spinner ends on a fixed delay rather than when the page finishes.
     */
    private Runnable mSwipeStopRunnable = new Runnable() {
        @Override
        public void run() {
            mBrimevoSwipeLayout.setRefreshing(false);
        }
    };
    private Handler mAuthHandler = new Handler();
    /**
     * Runs 4000 ms after startSdkDialogTimer and re-arms itself through that method, so it keeps
     * polling only while the push client is unregistered.
     */
    private Runnable mAuthRunnable = new Runnable() {
        @Override
        public void run() {
            // Нужно ли показывать диалог
            if (isTimeToShowDialog()) {
                Context context = mRoot.getContext();
                String path = getPath();
                // Проверяем находится ли пользователь в разделе ВК, где ему нужно предложить зарегестрировать гугл
                if (Utils.isStringsEquals(path, "/mail") || Utils.isStringsEquals(path, "/im")) {
                    // The time is recorded whenever the user is in these sections, even if already
                    // registered, so the waiting interval restarts either way.
                    setNowTime();
                    // Не зарегестрирован
                    if (!GcmHelper.isRegister(context)) {
                        VkAuthDialog.show(context);
                    }
                }
            }
            startSdkDialogTimer();
        }
    };
    /**
     * Push intent waiting to be opened; handleGcmData consumes and clears it, and isNeedToShow
     * reports whether one is pending.
     */
    private Intent mInitIntent;

    public VkFragment() {}

    public VkFragment(Intent initIntent) {
        mInitIntent = initIntent;
    }

    /**
     * Adds the inflated page to the container and returns it as the page object. A load requested
     * earlier by init runs here, because load needs mRoot.
     */
    public Object instantiateItem(Activity activity, ViewGroup container) {
        mRoot = LayoutInflater.from(activity).inflate(R.layout.fragment_vk, container, false);
        container.addView(mRoot);
        mVkImageView = (ImageView)mRoot.findViewById(R.id.vk_image_view);
        // Only the OK panel swaps the placeholder image; otherwise the image from the layout
        // stays.
        if (SettingsActivity.isOkPanelEnabled(activity)) {
            mVkImageView.setImageResource(R.drawable.ok_bkgnd);
        }
        if (mIsNeedToLoad) {
            load();
        }
        return mRoot;
    }

    /**
     * Builds a new TabBrowser on every call, so a reload after changeState replaces the previous
     * browser object around the same WebView view.
     */
    private void load() {
        if (mRoot == null) {
            mIsNeedToLoad = true;
            return;
        }
        mIsNeedToLoad = false;
        // The listeners below check this context with instanceof MainActivity; for any other
        // context, file choosing and permission requests do nothing.
        final Context context = Utils.getBaseContext(mRoot.getContext());
        mBrimevoSwipeLayout = (BrimevoSwipeLayout) mRoot.findViewById(R.id.container);
        mBrimevoSwipeLayout.setIsIgnoreGlobalSettings(true);
        mBrimevoSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    mTabBrowser.refresh();
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                stopSwipeHandler();
            }
        });
        mTabBrowser = new TabBrowser(mBrimevoSwipeLayout, null);
        mTabBrowser.setVkMode(true);
        mTabBrowser.setWebView(context, (BrimevoWebView) mRoot.findViewById(R.id.web_view));
        mTabBrowser.setIncognitoMode(false);
        // Back on the panel's first page closes the panel instead of loading the home page in it.
        mTabBrowser.setIsHomepageInHistory(false);
        mTabBrowser.setOnPageFinishedListener(new TabBrowser.OnPageFinishedListener() {
            @Override
            public void onPageFinished(TabBrowser tabBrowser, String url) {
                // The placeholder image is hidden once a page has finished loading; changeState
                // shows it again.
                mVkImageView.setVisibility(View.GONE);
            }
        });
        mTabBrowser.setOnURLChangeListener(new TabBrowser.OnURLChangeListener() {
            @Override
            public boolean onURLChangeBefore(TabBrowser tabBrowser, String url) {
                Utils.log("onURLChangeBefore: " + url);
                if (isAllowUrl(url)) {
                    if (url.contains("away.php")) {
                        openUrlInNewWindow(url);
                        return true;
                    }
                    return false;
                } else {
                    openUrlInNewWindow(url);
                }
                return true;
            }

            @Override
            public boolean onNewWindow(TabBrowser tabBrowser, String url) {
                // Requests for a new window stay inside the panel when they target the panel's own
                // site.
                if (AppUtils.isVkAndTheme(url)) {
                    mTabBrowser.loadUrl(url);
                } else {
                    openUrlInNewWindow(url);
                }
                return true;
            }

            private void openUrlInNewWindow(final String url) {
                // The new tab is opened only after the animation on the container has ended.
                new NewWindowAnimation((ViewGroup) mRoot, R.id.container, new NewWindowAnimation.OnAnimationEndListener() {
                    @Override
                    public void animationEnd() {
                        BrimevoApplication.openUrlInNewTab(url, false);
                    }
                });
            }

            @Override
            public void onTopBarLayeredChanged(TabBrowser tabBrowser, boolean layered) {
            }

            @Override
            public void onSslError(TabBrowser tabBrowser) {
            }

            @Override
            public void onURLChange(TabBrowser tabBrowser, String url) {
            }
        });
        mTabBrowser.setOpenFileChooserListener(new TabBrowser.OnOpenFileChooserListener() {
            // < Android 5.0
            @Override
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).openFileChooser(filePathCallback);
                }
            }

            // >= Android 5.0
            @Override
            public void openFilesChooser(ValueCallback<Uri[]> filePathsCallback) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).openFilesChooser(filePathsCallback);
                }
            }
        });
        mTabBrowser.setOnPermissionRequestListener(new TabBrowser.OnPermissionRequestListener() {
            @Override
            public void onPermission(PermissionRequest request) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).onPermissionRequest(request);
                }
            }
        });

        loadWebView();

        startSdkDialogTimer();

        IntentFilter intentFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        intentFilter.setPriority(2);
    }

    private void stopSwipeHandler() {
        if (mSwipeHandler == null) {
            mSwipeHandler = new Handler();
        }
        mSwipeHandler.postDelayed(mSwipeStopRunnable, 2000);
    }

    /**
     * A pending push intent takes priority over the saved state. Saved state is restored only when
     * its stored URL passes the check for the site currently enabled, so after a switch between VK
     * and OK the site's home page is loaded instead.
     */
    private void loadWebView() {
        if (mInitIntent != null) {
            handleGcmData();
            return;
        }

        Bundle savedInstanceState = Utils.bundleFromFile(getSaveFileName());

        if (SettingsActivity.isVkPanelEnabled(mRoot.getContext())) {
            if (savedInstanceState == null) {
                mTabBrowser.loadUrl("http://vk.com");
            } else {
                String url = "";
                try {
                    url = savedInstanceState.getString("vk_panel_url");
                } catch (Throwable t) {}

                if (AppUtils.isVk(url)) {
                    mTabBrowser.getWebView().restoreState(savedInstanceState);
                } else {
                    mTabBrowser.loadUrl("http://vk.com");
                }
            }

        } else {
            if (savedInstanceState == null) {
                mTabBrowser.loadUrl("http://ok.ru");
            } else {
                String url = "";
                try {
                    url = savedInstanceState.getString("vk_panel_url");
                } catch (Throwable t) {}

                if (AppUtils.isOk(url)) {
                    mTabBrowser.getWebView().restoreState(savedInstanceState);
                } else {
                    mTabBrowser.loadUrl("http://ok.ru");
                }
            }
        }
    }

    /**
     * One file per app, written by deinit, read by loadWebView and deleted by changeState.
     */
    private String getSaveFileName() {
        return mRoot.getContext().getApplicationInfo().dataDir + "/vk_webview_state.json";
    }

    /**
     * The first call builds and loads the panel; later calls only open a pending push intent.
     * Analytics events fire on every call made once the page exists.
     */
    public void init() {
        // On the very first call the browser is still null, so only later calls resume it.
        if (mTabBrowser != null) {
            mTabBrowser.resume();
        }
        if (!mIsLoad) {
            mIsLoad = true;
            load();
            // Если load уже хоть раз вызывался
        } else {
            if (mInitIntent != null) {
                handleGcmData();
            }
        }
        // No page yet (cold start from a push tap): instantiateItem loads it and calls init again.
        if (mRoot == null) return;
        // These counters run on every init that has a view, including calls that only handle a
        // push intent.
        AnalyticsEventUtils.singleEvent(mRoot.getContext(), "vk_panel", "first_enter");
        AnalyticsEventUtils.freqEventWeek(mRoot.getContext(), "vk_panel", "10_in_a_week", 10);
        AnalyticsEventUtils.freqEventMonth(mRoot.getContext(), "vk_panel", "1_in_a_month", 1);
        AnalyticsEventUtils.freqEventMonth(mRoot.getContext(), "vk_panel", "20_in_a_month", 20);
        AnalyticsEventUtils.freqEventMonth(mRoot.getContext(), "vk_panel", "100_in_a_month", 100);
        AnalyticsEventUtils.freqEventMonth(mRoot.getContext(), "vk_panel", "300_in_a_month", 300);
    }

    /**
     * Does nothing until load has built the browser. It stores the URL under the same key that
     * loadWebView checks before restoring.
     */
    public void deinit() {
        // Если вью уже создано и хотя бы раз был вызван метод init
        if (mTabBrowser != null) {
            mTabBrowser.videoPause();
            // Сохраняем состояние веб вью ВК
            Bundle outState = new Bundle();
            outState.putString("vk_panel_url", mTabBrowser.getUrl());
            mTabBrowser.getWebView().saveState(outState);
            Utils.bundleToFile(outState, getSaveFileName());
        }
    }

    /**
     * Deleting the file makes the next load start at the home page of whichever site the setting
     * now selects. Clearing mIsLoad makes the next init call load again. This method reads mRoot
     * and mVkImageView, so it needs instantiateItem to have run first.
     */
    public void changeState() {
        File file = new File(getSaveFileName());
        if (file.exists()) {
            file.delete();
        }
        if (SettingsActivity.isOkPanelEnabled(mRoot.getContext())) {
            mVkImageView.setImageResource(R.drawable.ok_bkgnd);
        } else {
            mVkImageView.setImageResource(R.drawable.vk_bkgnd);
        }
        mVkImageView.setVisibility(View.VISIBLE);
        mIsLoad = false;
    }

    public void onDestroy() {
        mAuthHandler.removeCallbacks(mAuthRunnable);
        deinit();
    }

    /**
     * Нужно ли показывать дилог
     */
    private boolean isTimeToShowDialog() {
        // A missing key yields 0, so on the first check the difference is far above 172800000 ms
        // (48 hours) and the dialog is allowed.
        SharedPreferences pref = mRoot.getContext().getSharedPreferences("vkAuthDialog", Context.MODE_PRIVATE);
        // Время показа диалога
        long lastShowTime = pref.getLong("show_time", 0);
        return new Date().getTime() - lastShowTime > 172800000L;
    }

    /**
     * Время нового показа диалога
     */
    private void setNowTime() {
        SharedPreferences pref = mRoot.getContext().getSharedPreferences("vkAuthDialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("show_time", new Date().getTime());
        editor.apply();
    }

    /**
     * Получить текущий путь вк панели
     */
    private String getPath() {
        // Falls back to the empty string when the URL cannot be parsed, so no section matches.
        String path = "";
        try {
            path = Uri.parse(mTabBrowser.getUrl()).getPath();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return path;
    }

    /**
     * Запустить таймер отображения sdk диалога
     */
    private void startSdkDialogTimer() {
        // Removing before posting keeps at most one pending run, even though both load and the
        // runnable itself call this method.
        if (!GcmHelper.isRegister(mRoot.getContext())) {
            mAuthHandler.removeCallbacks(mAuthRunnable);
            mAuthHandler.postDelayed(mAuthRunnable, 4000L);
        }
    }

    /**
     * The OK setting takes precedence; otherwise the VK-and-theme check decides which URLs stay in
     * the panel.
     */
    private boolean isAllowUrl(String url) {
        if (SettingsActivity.isOkPanelEnabled(mRoot.getContext())) {
            return AppUtils.isOk(url);
        }
        return AppUtils.isVkAndTheme(url);
    }

    /**
     * Есть ли возможность вернуться назад
     */
    public boolean isBack() {
        // Steps back inside the panel and returns true; false leaves the back press to the caller.
        if (mTabBrowser.isCanBack()) {
            mTabBrowser.back();
            return true;
        }
        return false;
    }

    public void onPush(Context context, Intent intent) {
        String userId = VkNotificationIntentService.extractUserIdForMsgPush(intent.getExtras());
        if (Utils.isStringEmpty(userId) || !Utils.isStringsEquals(userId, getUserIdFromMailUrl())) {
            VkNotificationIntentService.handleNotification(context, intent.getExtras());
        }
    }

    /**
     * Получить id открытого диалога в вконтакте
     */
    private String getUserIdFromMailUrl() {
        String userId = "";
        try {
            String url = mTabBrowser.getUrl();
            // Group 5 is the run of digits after peer=. A URL without peer=, such as the im?sel=
            // form that handleGcmData loads, does not match and yields the empty string.
            Pattern p = Pattern.compile("^(http:|https:)(\\S*)vk\\.com/(mail|im)(\\S*)peer=(\\d*)(\\S*)$");
            Matcher m = p.matcher(url);
            if (m.find() && m.groupCount() >= 5) {
                userId = m.group(5);
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return userId;
    }

    public void handleGcmData() {
        // The intent is cleared in every case, so each push is acted on at most once, even when
        // the browser was not ready yet.
        if (mInitIntent != null && mInitIntent.getExtras() != null && mTabBrowser != null) {
            Bundle gcmData = mInitIntent.getExtras().getBundle("vk_gcm_data");
            if (gcmData != null) {
                String collapseKey = gcmData.getString("collapse_key");
                String uid = gcmData.getString("uid");
                // Only the collapse keys "msg" and "friend" load a page; any other key leaves the
                // current page unchanged.
                if (Utils.isStringsEquals(collapseKey, "msg")) {
                    mTabBrowser.loadUrl("http://vk.com/im?sel=" + uid);
                } else if (Utils.isStringsEquals(collapseKey, "friend")) {
                    mTabBrowser.loadUrl("http://vk.com/friends?section=all_requests");
                }
            }
        }
        mInitIntent = null;
    }

    public void setInitIntent(Intent intent) {
        mInitIntent = intent;
    }

    public boolean isNeedToShow() {
        return mInitIntent != null;
    }

    /**
     * Once the page has a width, the percentage decides. Width 1000 with x 920 gives 92,
     * so TRUE; 930 gives 93, so FALSE. Integer division truncates, and the URL check below is
     * reached only before layout.
     */
    public VkViewPager.ScrollResult canScroll(int dx, int x) {
        if (mRoot != null && mRoot.getWidth() > 0) {
            if ((x * 100 / mRoot.getWidth()) < 93) {
                return VkViewPager.ScrollResult.TRUE;
            }
            return VkViewPager.ScrollResult.FALSE;
        }
        // This is reached only while the width is still 0. NONE is returned when neither the
        // layout nor the URL decides.
        if (mTabBrowser != null && AppUtils.isNonSwipeUrl(mTabBrowser.getUrl())) {
            return VkViewPager.ScrollResult.TRUE;
        }
        return VkViewPager.ScrollResult.NONE;
    }

    /**
     * Returns null until load has run.
     */
    public TabBrowser getTabBrowser() {
        return mTabBrowser;
    }
}
