/*
 * The application object installs multidex, tries to make HttpsURLConnection use a
 * TLSSocketFactory, and serves as a static facade that the rest of the app uses to reach the
 * browser UI. Tab and navigation calls go either through the lazily created TabManager or through
 * the MainActivity registered with setMainActivity, whose tab fragment and top bar do the actual
 * work. Most facade methods quietly do nothing, or return a fallback such as false, 0, "" or null,
 * while no activity, fragment, top bar or tab is present, so setMainActivity must run before
 * activity-backed calls have any effect. Analytics events are sent both to the common tracker and
 * to BrimevoAnalytics.
 */
package com.brimevo.browser;

import android.app.Activity;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.fragment.TabFragment;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.BrimevoAnalytics;
import com.brimevo.browser.view.AddressBarStatic;
import com.calvotor.common_lib.CommonApplication;
import com.calvotor.common_lib.utils.TLSSocketFactory;
import com.calvotor.common_lib.utils.Utils;

import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class BrimevoApplication extends CommonApplication {
    /**
     * Tabs manager.
     */
    private TabManager tabManager;

    /**
     * Static link to the registered main activity, null until setMainActivity is called; every
     * tab-fragment and top-bar call goes through it.
     */
    private static MainActivity mMainActivity;
    /**
     * Set through setAddressBar and used by getCurrentUrl when no current tab can supply a URL.
     */
    private static AddressBarStatic mAddressBar;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context already exists when multidex
        // loads its secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Any Throwable from building or installing the factory is swallowed, so startup
            // continues and HttpsURLConnection keeps its previous default factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
        }
        catch (Throwable error) {
        }
    }

    /**
     * Goes through tabManager(), which builds the TabManager the first time it is asked for.
     */
    public static TabManager getTabManager() {
        // The application object is assumed to be an BrimevoApplication.
        return ((BrimevoApplication) getInstance()).tabManager();
    }

    public static TabBrowser getCurrentTabBrowser() {
        TabManager manager = ((BrimevoApplication)getInstance()).tabManager();
        if (manager != null)
            return manager.getCurrentTab();
        return null;
    }

    public static void openUrl(String url) {
        TabManager manager = getTabManager();
        if (manager != null)
            manager.gotoUrl(url);
    }

    public static boolean openUrlInNewTab(String url, boolean foreground) {
        MainActivity activity = mMainActivity;
        if (activity != null) {
            // AppUtils.handleUrl gets the URL first; when it reports the URL as handled, no tab is
            // opened and true is returned. The result is false only when there is no activity or
            // no tab fragment.
            if (AppUtils.handleUrl(activity, url))
                return true;
            TabFragment fragment = mMainActivity.getTabFragment();
            if (fragment != null) {
                fragment.createNewTab(url, foreground);
                return true;
            }
        }
        return false;
    }

    public static TabBrowser createNewTab(boolean foreground) {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            TabFragment fragment = mainActivity.getTabFragment();
            // The new tab opens blank and copies the incognito mode of the current tab, so a tab
            // created from an incognito tab is also incognito.
            if (fragment != null)
                return fragment.createNewTab("", BrimevoApplication.isCurrentTabIncognito(), foreground);
        }
        return null;
    }

    /**
     * Walks activity, then tab fragment, then current tab; a missing link at any step counts as
     * not incognito.
     */
    public static boolean isCurrentTabIncognito() {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            TabFragment fragment = mainActivity.getTabFragment();
            if (fragment != null) {
                TabBrowser browser = fragment.getCurrentTab();
                if (browser != null)
                    return browser.isIncognitoMode();
            }
        }
        return false;
    }

    public static void applyTheme() {
        MainActivity activity = mMainActivity;
        if (activity != null) {
            activity.changeTheme();
        }
    }

    /**
     * Works like openUrlInNewTab but returns nothing and hands the caller's activity to
     * createNewTabBackground.
     */
    public static void openUrlInNewTabBackground(Activity activity, String url) {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            if (AppUtils.handleUrl(mainActivity, url))
                return;
            TabFragment fragment = mMainActivity.getTabFragment();
            if (fragment != null) {
                fragment.createNewTabBackground(activity, url);
            }
        }
    }

    public static void switchToTab(int tabNumber) {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            TabFragment fragment = mainActivity.getTabFragment();
            if (fragment != null)
                fragment.switchToTab(tabNumber);
        }
    }

    public static void removeTab(int tabNumber) {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            TabFragment fragment = mainActivity.getTabFragment();
            if (fragment != null)
                fragment.removeTab(tabNumber);
        }
    }

    public static void removeTab(TabBrowser tab) {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            // A negative index means the tab was not found and nothing is removed; otherwise
            // removal goes through the index-based removeTab.
            int index = mainActivity.getTabFragment().getIndexByTabBrowser(tab);
            if (index >= 0)
                removeTab(index);
        }
    }

    public static void removeAllTabs() {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            TabFragment fragment = mainActivity.getTabFragment();
            if (fragment != null)
                fragment.removeAllTab();
        }
    }

    public TabManager tabManager() {
        if (tabManager == null)
            tabManager = new TabManager(this);
        return tabManager;
    }

    /**
     * Reports 0 tabs while no main activity is registered.
     */
    public static int getTabsCount() {
        MainActivity activity = mMainActivity;
        if (activity != null)
            return activity.getTabFragment().getTabsCount();
        return 0;
    }

    //METHODS FROM TOP BAR
    public static AddressBarStatic getAddressBar() {
        return mAddressBar;
    }

    public static String getAddressBarUrl() {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            TopBar topBar = mainActivity.getTopBar();
            if (topBar != null)
                return topBar.getUrl();
        }
        // An empty string stands for "no URL" when the activity or top bar is missing.
        return "";
    }

    public static void setAddressBarUrl(String url) {
        if (mMainActivity != null) {
            // Any search mode on the current tab is turned off before the bar shows a page URL.
            setSearchMode(false);
            TopBar topBar = mMainActivity.getTopBar();
            if (topBar != null) {
                String path = AppUtils.getUrlPath(topBar.getUrl());
                topBar.setUrl(url);
                // Both paths are taken from what the top bar holds, before and after setUrl, so
                // the bar is made visible only when the URL path actually changes and not for each
                // URL update.
                if (!Utils.isStringsEquals(path, AppUtils.getUrlPath(topBar.getUrl())))
                    setAddressBarVisible(true, url);
            }
        }
    }

    public static void setBackButtonVisible() {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            TopBar topBar = mainActivity.getTopBar();
            if (topBar != null)
                topBar.setBackButtonVisible();
        }
    }

    public static void setForwardButtonVisible() {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            TopBar topBar = mainActivity.getTopBar();
            if (topBar != null)
                topBar.setForwardButtonVisible();
        }
    }

    public static void setHomeButtonVisible() {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            TopBar topBar = mainActivity.getTopBar();
            if (topBar != null)
                topBar.setHomeButtonVisible();
        }
    }

    /**
     * The count is not passed in; the activity recomputes and shows it itself.
     */
    public static void setTabButtonCount() {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null)
            mainActivity.changeTabsCount();
    }

    //Other

    public static void setAddressBar(AddressBarStatic addressBar) {
        mAddressBar = addressBar;
    }

    public static MainActivity getMainActivity() {
        return mMainActivity;
    }

    public static void setMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public static boolean isAddressBarShowing() {
        MainActivity mainActivity = mMainActivity;
        return (mainActivity != null && mainActivity.isAddressBarShowing());
    }

    public static void setAddressBarLayeredVisible(boolean visible) {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            mainActivity.setAddressBarLayeredVisible(visible);
        }
    }

    public static void setAddressBarVisible(boolean visible) {
        // Passes a null URL, leaving the activity's URL handling to its default.
        setAddressBarVisible(visible, null);
    }

    public static void setAddressBarVisible(boolean visible, String url) {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null) {
            mainActivity.setAddressBarVisible(visible, url);
        }
    }

    public static int getAddressBarTop() {
        MainActivity mainActivity = mMainActivity;
        // Returns 0 as the bar position while no activity is registered.
        return (mainActivity == null) ? 0 : mainActivity.getAddressBarAnimation();
    }

    public static boolean setAddressBarTop(int top) {
        MainActivity mainActivity = mMainActivity;
        // Returns false, meaning nothing was applied, while no activity is registered.
        return (mainActivity == null) ? false : mainActivity.setAddressBarAnimation(top);
    }

    public static void setFabVisible(boolean visible) {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null)
            mainActivity.setFabVisible(visible);
    }

    public static void setAddressBarAtTop(boolean top) {
        MainActivity mainActivity = mMainActivity;
        if (mainActivity != null)
            mainActivity.setAddressBarAtTop(top);
    }

    public static void setTopBarLayeredChanged(boolean layered) {
        // Calls the activity directly, so this may only be used after setMainActivity has stored
        // one.
        mMainActivity.setTopBarLayeredChanged(layered);
    }

    /**
     * The current tab's URL wins; without a tab the address bar's URL is used, and "" when neither
     * exists.
     */
    public static String getCurrentUrl() {
        TabManager manager = getTabManager();
        if (manager != null) {
            TabBrowser browser = manager.getCurrentTab();
            if (browser != null)
                return browser.getUrl();
        }
        AddressBarStatic addressBar = getAddressBar();
        return (addressBar == null) ? "" : addressBar.getUrl();
    }

    /**
     * Like isCurrentCanForward and isCurrentHome, this answers true when there is no current tab,
     * so callers see navigation as allowed by default.
     */
    public static boolean isCurrentCanBack(String url) {
        TabManager manager = getTabManager();
        if (manager != null) {
            TabBrowser browser = manager.getCurrentTab();
            if (browser != null)
                return browser.isCanBack(url);
        }
        return true;
    }

    public static boolean isCurrentCanForward() {
        TabManager manager = getTabManager();
        if (manager != null) {
            TabBrowser browser = manager.getCurrentTab();
            if (browser != null)
                return browser.isCanForward();
        }
        return true;
    }

    public static boolean isCurrentHome() {
        TabManager manager = getTabManager();
        if (manager != null) {
            TabBrowser browser = manager.getCurrentTab();
            if (browser != null)
                return browser.isHome();
        }
        return true;
    }

    public static void currentBack() {
        TabManager manager = getTabManager();
        if (manager != null) {
            TabBrowser browser = manager.getCurrentTab();
            // The argument-free isCanBack check guards the call, so a tab with no history is left
            // untouched.
            if (browser != null && browser.isCanBack())
                browser.back();
        }
    }

    public static void currentForward() {
        TabManager manager = getTabManager();
        if (manager != null) {
            TabBrowser browser = manager.getCurrentTab();
            if (browser != null && browser.isCanForward())
                browser.forward();
        }
    }

    public static void setSearchMode(boolean searchMode) {
        TabBrowser browser = getCurrentTabBrowser();
        if (browser != null) {
            browser.setSearchMode(searchMode);
            // Only switching search mode on is logged, with the tab's current URL as the label;
            // switching it off sends no event.
            if (searchMode)
                analyticsUserEvent("search_mode_on", browser.getUrl());
        }
    }

    public static void refreshAllWebViews() {
        TabManager manager = getTabManager();
        if (manager != null)
            manager.refreshAll();
    }

    public static void saveToPdf() {
        TabManager manager = getTabManager();
        if (manager != null) {
            manager.saveToPdf();
        }
    }

    @Override
    protected int getAcraResToastText() {
        // String resource shown in the toast used for crash reporting by the common application.
        return R.string.acra_toast_text;
    }

    @Override
    protected String getAcraProjectName() {
        // Project name given to the common application's crash reporting.
        return "Brimevo_Android";
    }

    @Override
    protected void acraInit() {

    }

    /**
     * Each event goes to both the common tracker and BrimevoAnalytics; this form passes no value.
     */
    public static void analyticsUserEvent(String action, String label) {
        CommonApplication.analyticsUserEvent(action, label);
        // The common tracker gets the action and label only, while BrimevoAnalytics gets an
        // explicit null value.
        BrimevoAnalytics.analyticsUserEvent(CommonApplication.getInstance(), action, label, null);
    }

    /**
     * The same value goes to both the common tracker and BrimevoAnalytics; AppSessionTracker uses
     * this form to send the paused session length in milliseconds.
     */
    public static void analyticsUserEvent(String action, String label, Long value) {
        CommonApplication.analyticsUserEvent(action, label, value);
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("label", label);
        eventMap.put("value", value);
        BrimevoAnalytics.analyticsUserEvent(CommonApplication.getInstance(), action, label, value);
    }

    @Override
    protected int getGlobalTrackerXml() {
        // XML resource handed to the common application as its global tracker configuration.
        return R.xml.global_tracker;
    }
}
